import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This program demonstrates percolation using random bitmaps.
 * A bitmap consists of 2048-by-2048 pixels.  Each pixel is either
 * black (empty) or white (part of a blob).  Clicking on a white pixel
 * will "mark" that pixel, as well as all connected white pixels, by
 * coloring them red.  The cloud of connected pixels is called a "blob".
 * <p>
 * The program also has buttons for performing various other operations
 * on the data.  "Percolate" determines whether the data exhibits
 * "percolation", that is, if there is a blob of white pixels that connects
 * the top edge of the image to the bottom edge.
 * "Blob Stats" counts the blobs in the image, computes their mean size,
 * and also computes an average "neighborhood" size -- the mean size of
 * the blob that contains a randomly chosen white pixel.
 */
public class PercolationComplete extends JPanel implements ActionListener {

	/**
	 * Defines the main routine, creates the GUI, and runs it.
	 */
	public static void main(String[] args) {
		JFrame window = new JFrame("Percolation");
		PercolationComplete board = new PercolationComplete();
		window.setContentPane(board);
		window.pack();
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Center the window on the screen.
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation((screensize.width - window.getWidth()) / 2,
				(screensize.height - window.getHeight()) / 2);
		window.setVisible(true);
	}
	private static final int COLOR_EMPTY = 0xFF000000;  // Opaque black
	private static final int COLOR_BLOB = 0xFFFFFFFF;  // Opaque white
	private static final int COLOR_MARKED = 0xFFFF0000;  // Opaque red
	/**
	 * This class displays the content of the BufferedImage by drawing it
	 * on a panel.
	 */
	private class Display extends JPanel {

		/**
		 * Display the image in the component by drawing it, scaled to
		 * the size of the component, using drawImage().
		 */
		protected void paintComponent(Graphics g) {
			// The image is scaled to whatever size the component has. The main display is 2048
			// square, a 1:1 view unless a larger window stretches it, and the mini display is 128 square.
			g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
		}
	}
	/**
	 * The cursor is set to WAIT_CURSOR when a lengthy operation begins
	 * and set back to DEFAULT_CURSOR when the operation ends.
	 */
	private static final Cursor WAIT_CURSOR =
			Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	private static final Cursor DEFAULT_CURSOR =
			Cursor.getDefaultCursor();
	private double fillRatio = 0.59;  // The fraction of blob pixels.
	private Display display;  // Shows the image in the center.
	private Display miniDisplay;  // Shows the image again in the right panel.
	private BufferedImage image;  // The actual image.
	private JLabel message;  // User messages are displayed here.
	private JButton refillButton;  // Button that generates a new random image.
	private JButton removeMarksButton;  // Button that removes any red blobs
	// from the display.
	private JButton percolateButton;  // Button for checking percolation.
	private JButton blobStatsButton;  // Button for computing mean blob size.
	private JTextField fillRatioInput;  // Shows and gets the Fill Ratio value.
	private boolean dirty = false;  // This is set to true if the image has
	// been modified by marking sites.  The image can be restored to its
	// original state using clearMarks().

	/**
	 * Create the JPanel that defines the GUI for this program.
	 */
	public PercolationComplete() {

		setLayout(new BorderLayout());  // Main panel uses a BorderLayout.

		// Create the image and fill it with data.
		image = new BufferedImage(2048, 2048, BufferedImage.TYPE_INT_ARGB);
		// fill() only writes to the image, so it can run before any component exists.
		fill();

		// Create the component that displays the image and add it to the
		// CENTER position of the panel.
		display = new Display();
		display.setPreferredSize(new Dimension(2048, 2048));
		// (Currently, the general layout of the display component doesn't
		// matter too much, since it will be put into a scrolling panel.)
		display.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				// The image is drawn scaled to the display, which the scroll pane stretches past
				// 2048x2048 in a larger window, so mouse coordinates are scaled to image pixels.
				int x = e.getX() * 2048 / display.getWidth();
				int y = e.getY() * 2048 / display.getHeight();
				int c = image.getRGB(x, y);  // Color at point that was clicked.
				// The colour constants are fully opaque, and TYPE_INT_ARGB returns the exact ARGB
				// value set, so equality tests work.
				if (c == COLOR_EMPTY)
					message.setText("Clicked a BLACK square -- No blob there!");
				else if (c == COLOR_MARKED)
					message.setText("Clicked a RED square -- Blob already marked!");
				else {
					setCursor(WAIT_CURSOR);
					int size = markBlob(x, y);
					message.setText("New blob of size " + size + " has been marked at ("
							+ x + "," + y + ")");
					dirty = true;  // The image has been changed.
					removeMarksButton.setEnabled(true);   // There is now something to remove.
					display.repaint();  // The change in image must be changed on the screen.
					miniDisplay.repaint();
					setCursor(DEFAULT_CURSOR);
				}
			}
		});
		JScrollPane scroller = new JScrollPane(display);
		scroller.setPreferredSize(new Dimension(750, 750));
		add(scroller, BorderLayout.CENTER);

		// Set up the message label and add it to the SOUTH position of the panel.
		message = new JLabel("Click the image, or use the controls!",
				JLabel.CENTER);
		message.setFont(new Font("Serif", Font.BOLD, 24));
		message.setForeground(new Color(180, 0, 0));
		message.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		add(message, BorderLayout.SOUTH);

		// Make the box for the controls, and add it to the EAST position
		// of the panel.  All the components are added to consecutive rows
		// of a vertical Box.
		Box controls = Box.createVerticalBox();  // Hold controls here.
		add(controls, BorderLayout.EAST);
		controls.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		// Create the "Fill Ratio" controls.  These are a combination
		// of two components: a label and a text field.
		JPanel fr = new JPanel();  // "subpanel" to hold two components in a row.
		fr.add(new JLabel("Fill ratio:"));  // First component -- fixed label text.
		fillRatioInput = new JTextField(String.format(Locale.ROOT, "%1.3f", fillRatio), 7);
		// An editable component to hold the fill ratio data.
		fillRatioInput.addActionListener(this);  // Hitting return has same effect
		// as clicking "New Data" button.
		fr.add(fillRatioInput);
		// Without a maximum size, the vertical Box would stretch this row to fill the free height.
		fr.setMaximumSize(fr.getPreferredSize());  // Force panel not to expand.
		fr.setAlignmentX(LEFT_ALIGNMENT);
		controls.add(fr);  // Add the completed "subpanel" to the Box.
		controls.add(Box.createVerticalStrut(7));  // Put some space before the
		// button.
		refillButton = new JButton("New Data");
		refillButton.addActionListener(this);
		controls.add(refillButton);

		removeMarksButton = new JButton("Remove Marks");
		removeMarksButton.addActionListener(this);
		// A freshly filled image has no marks to remove.
		removeMarksButton.setEnabled(false);
		controls.add(Box.createVerticalStrut(40));
		controls.add(removeMarksButton);

		percolateButton = new JButton("Percolate!");
		percolateButton.addActionListener(this);
		controls.add(Box.createVerticalStrut(40));
		controls.add(percolateButton);

		blobStatsButton = new JButton("Blob Stats");
		blobStatsButton.addActionListener(this);
		controls.add(Box.createVerticalStrut(40));
		controls.add(blobStatsButton);

		// Add a "Display" component that shows the same image as the main
		// display, but smaller.
		miniDisplay = new Display();
		// Equal minimum and maximum sizes stop the Box from stretching the mini display.
		miniDisplay.setMinimumSize(new Dimension(128, 128));
		miniDisplay.setMaximumSize(new Dimension(128, 128));
		miniDisplay.setAlignmentX(LEFT_ALIGNMENT);
		controls.add(Box.createVerticalStrut(40));
		controls.add(miniDisplay);

	} // end constructor
	/**
	 * Respond when the user clicks "New Data", "Remove Marks", "Percolate",
	 * or "Blob Stats", or presses return in the fill ratio input.
	 */
	public void actionPerformed(ActionEvent evt) {
		setCursor(WAIT_CURSOR);
		// The finally block restores the cursor even on the early return after bad input.
		try{
			Object src = evt.getSource();
			if (src == percolateButton) {
				// Old marks from clicks must go first, or a red pixel on the bottom row from an
				// unrelated blob would report false percolation.
				if (dirty)
					clearMarks();
				percolation();
				display.repaint();
				miniDisplay.repaint();
				// The percolation test leaves the top-connected blobs red.
				dirty = true;
				removeMarksButton.setEnabled(true);
			}
			else if (src == removeMarksButton) {
				clearMarks();
				display.repaint();
				miniDisplay.repaint();
				message.setText("Any marked blobs have been unmarked.");
			}
			else if (src == blobStatsButton) {
				// Marks are cleared first so that blobs already turned red by clicks are found and
				// counted as well.
				clearMarks();
				blobStats();
				removeMarksButton.setEnabled(true);  // Blob Stats leaves every blob red.
				display.repaint();
				miniDisplay.repaint();
			}
			else if (src == refillButton || src == fillRatioInput) {
				try {
					double x = Double.parseDouble(fillRatioInput.getText().trim());
					// An out-of-range value is routed to the same dialog as unparsable text.
					// fillRatio and the image are left unchanged.
					if (x < 0.0 || x > 1.0)
						throw new NumberFormatException();
					fillRatio = x;
				}
				catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(this,
							"The Fill Ratio must be a number in the range 0.0 to 1.0.");
					fillRatioInput.selectAll();
					fillRatioInput.requestFocus();
					return;
				}
				fill();
				message.setText("Image has been filled with new data.");
				display.repaint();
				miniDisplay.repaint();
			}
		}
		finally {
			setCursor(DEFAULT_CURSOR);
		}
	}
	/**
	 * Fill image with data at random, using the value in the
	 * field fillRatio.  Also sets dirty to false since there are
	 * now no marked sites on the image.
	 */
	private void fill() {
		for (int i = 0; i < 2048; i++)
			for (int j = 0; j < 2048; j++)
				if (Math.random() < fillRatio)
					image.setRGB(i, j, COLOR_BLOB);
				else
					image.setRGB(i, j, COLOR_EMPTY);
		// fill() overwrites every pixel, so no marks survive it.
		dirty = false;
	}
	/**
	 * Remove any marking that was done in the image by replacing
	 * all red pixels by white pixels.  This restores the image
	 * to its state when it was originally created by fill().  Also,
	 * sets the value of dirty to false, and disables the removeMarksButton.
	 */
	private void clearMarks() {
		for (int i = 0; i < 2048; i++)
			for (int j = 0; j < 2048; j++)
				if (image.getRGB(i, j) == COLOR_MARKED)
					image.setRGB(i, j, COLOR_BLOB);
		dirty = false;
		removeMarksButton.setEnabled(false);
	}
	/**
	 * A variable that is used in markBlob().  We essentially need the
	 * functionality of a queue of Point objects.  A pixel is put on
	 * the queue when it is colored red.  Pixels from the queue are
	 * used as starting points to find neighboring blob pixels to color
	 * red.  Drawback: Since this variable is global, only one thread
	 * can use it.  This could be a problem for a multi-threaded program.
	 */
	private LinkedList<Point> queue = new LinkedList<Point>();
	/**
	 * Find the blob of white pixels that contains the point (x,y) and
	 * color all of those pixels red.  That is, "mark" the blob as done.
	 * Returns the number of pixels that were colored.
	 */
	private int markBlob(int x, int y) {
		int c = image.getRGB(x, y);
		// A red start pixel returns 0 here. That lets percolation() and blobStats() call this on
		// every candidate pixel without counting a blob twice.
		if (c != COLOR_BLOB)  // No point to do anything.
			return 0;
		int count = 0;  // How many pixels have been colored.
		// The queue is a shared field, so it is emptied before each use. This only works while
		// markBlob() runs on one thread at a time, as it does on the event thread.
		queue.clear();
		queue.add(new Point(x, y));
		image.setRGB(x, y, COLOR_MARKED);
		while (! queue.isEmpty()) {
			// Every pixel counted here was coloured when it was queued, including the start pixel.
			count++;
			Point p = queue.removeFirst();
			// Each pixel is turned red as it is queued, not as it is taken off, so a pixel reached
			// from two neighbours still enters the queue only once. That keeps count equal to the
			// number of pixels coloured.
			if (p.x > 0 && image.getRGB(p.x - 1, p.y) == COLOR_BLOB) {
				image.setRGB(p.x - 1, p.y, COLOR_MARKED);
				queue.addLast(new Point(p.x - 1, p.y));
			}
			// 2047 is the last index of the 2048-pixel image. These bounds must change if the
			// image size changes.
			if (p.x < 2047 && image.getRGB(p.x + 1, p.y) == COLOR_BLOB) {
				image.setRGB(p.x + 1, p.y, COLOR_MARKED);
				queue.addLast(new Point(p.x + 1, p.y));
			}
			if (p.y > 0 && image.getRGB(p.x, p.y - 1) == COLOR_BLOB) {
				image.setRGB(p.x, p.y - 1, COLOR_MARKED);
				queue.addLast(new Point(p.x, p.y - 1));
			}
			if (p.y < 2047 && image.getRGB(p.x, p.y + 1) == COLOR_BLOB) {
				image.setRGB(p.x, p.y + 1, COLOR_MARKED);
				queue.addLast(new Point(p.x, p.y + 1));
			}
		}
		return count;  // Tell the caller how many pixels have been colored.
	}
	/**
	 * Mark all blobs at the top edge of the image, then check whether
	 * any of those blobs reaches the bottom edge.
	 */
	private void percolation() {
		for (int x = 0; x < 2048; x++)
			markBlob(x, 0);
		// This test relies on the only red pixels being the ones marked from the top row. That is
		// why actionPerformed() clears earlier marks before calling this.
		for (int x = 0; x < 2048; x++)
			if (image.getRGB(x, 2047) == COLOR_MARKED) {
				message.setText("We have percolation from top to bottom!");
				return;
			}
		message.setText("No percolation!  No connection from top to bottom.");
	}
	/**
	 * Mark each blob, one at a time.  Compute the average size of the
	 * blobs, and also compute an average "neighborhood size", which is
	 * the sum of the squared blob sizes divided by the total blob area.
	 * Defines the message for the user, based on this information.
	 */
	private void blobStats() {
		int blobCt = 0;  // How many blobs were found.
		int blobSum = 0;  // Total area covered by found blobs.
		// This is a long because one blob can cover all 2048*2048 = 4,194,304 pixels. Its square,
		// about 1.76e13, would overflow an int. blobSum itself fits in an int.
		long blobSquareSum = 0;  // Total of  (area of blob)^2  for
		// blobs.
		for (int x = 0; x < 2048; x++) {
			for (int y = 0; y < 2048; y++) {
				if (image.getRGB(x, y) == COLOR_BLOB) {
					int ct = markBlob(x, y);
					blobCt++;
					blobSum += ct;
					blobSquareSum += (long) ct * ct;
				}
			}
		}
		// This also covers an image with no white pixels, such as a fill ratio of 0.
		if (blobCt == 0)
			message.setText("There are no blobs!");
		else {
			double avgSize = ((double)blobSum) / blobCt;
			// For example, blobs of sizes 1 and 3 give (1 + 9) / 4 = 2.5. A random white pixel
			// lies in the size-3 blob with chance 3/4. blobSum is at least blobCt here, so there
			// is no division by zero.
			double avgNghd = ((double)blobSquareSum) / blobSum;
			message.setText(
					String.format("Blob count = %d, Average size = %1.2f, " +
							"Averge neighborhood = %1.2f",
							blobCt, avgSize, avgNghd));
		}
		// Every blob is now red, so the image must be cleared before any later percolation test.
		dirty = true;
	}
} // end class PercolationComplete
