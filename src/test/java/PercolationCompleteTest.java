import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * One test per job of the window, driven through its buttons, the Fill ratio
 * field and the image display as a user would.  Fill ratios 1.0 and 0.0 give an
 * all-white image (one blob of 2048*2048 pixels) and an all-black one.
 */
public class PercolationCompleteTest {

	private static final String FULL_BLOB = "New blob of size 4194304 has been marked at (5,7)";

	private PercolationComplete panel = new PercolationComplete();

	private Component find(Container c, Predicate<Component> match) {
		for (Component child : c.getComponents()) {
			Component found = match.test(child) ? child
					: child instanceof Container ? find((Container) child, match) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private JButton button(String text) {
		return (JButton) find(panel, c -> c instanceof JButton && ((JButton) c).getText().equals(text));
	}

	private JTextField ratioField() {
		return (JTextField) find(panel, c -> c instanceof JTextField);
	}

	private String message() {
		return ((JLabel) find(panel, c -> c instanceof JLabel
				&& ((JLabel) c).getHorizontalAlignment() == JLabel.CENTER)).getText();
	}

	/** Types the ratio into the Fill ratio field and presses Enter. */
	private void enterRatio(String ratio) {
		ratioField().setText(ratio);
		ratioField().postActionEvent();
	}

	/** Lays the scroll pane out at the given width, as a window would, and returns the image display. */
	private Component display(int width) {
		JScrollPane scroller = (JScrollPane) find(panel, c -> c instanceof JScrollPane);
		scroller.setSize(width, 750);
		scroller.doLayout();
		scroller.getViewport().doLayout();
		return scroller.getViewport().getView();
	}

	/** Presses the mouse on the image display at (5,7) and returns the message. */
	private String clickImage() {
		return press(display(750), 5);
	}

	private String press(Component display, int x) {
		MouseEvent press = new MouseEvent(display, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, x, 7, 1, false, MouseEvent.BUTTON1);
		for (MouseListener listener : display.getMouseListeners())
			listener.mousePressed(press);
		return message();
	}

	@Test
	public void newDataRefillsAtAValidRatioAndRefusesOthers() {
		enterRatio("1.0");
		assertEquals("Image has been filled with new data.", message());
		assertEquals(FULL_BLOB, clickImage());

		for (String bad : new String[] {"abc", "1.5"}) {
			ratioField().setText(bad);
			assertThrows(HeadlessException.class, () -> button("New Data").doClick());
			// The image was not refilled: the marked blob is still red.
			assertEquals("Clicked a RED square -- Blob already marked!", clickImage());
		}

		ratioField().setText("0.0");
		button("New Data").doClick();
		assertEquals("Clicked a BLACK square -- No blob there!", clickImage());

		// In a locale with a decimal comma, New Data still accepts the ratio as first shown.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			panel = new PercolationComplete();
		}
		finally {
			Locale.setDefault(locale);
		}
		button("New Data").doClick();
		assertEquals("Image has been filled with new data.", message());
	}

	@Test
	public void clickingTheImageMarksAWhiteBlobOnce() {
		enterRatio("1.0");
		assertEquals(FULL_BLOB, clickImage());
		assertEquals("Clicked a RED square -- Blob already marked!", clickImage());

		// A window wider than the image stretches the display; its right edge is the last column.
		enterRatio("1.0");
		Component wide = display(3000);
		assertEquals("New blob of size 4194304 has been marked at (2047,7)", press(wide, wide.getWidth() - 1));
	}

	@Test
	public void removeMarksTurnsTheBlobWhiteAgain() {
		enterRatio("1.0");
		assertFalse(button("Remove Marks").isEnabled());
		clickImage();
		assertTrue(button("Remove Marks").isEnabled());
		button("Remove Marks").doClick();
		assertEquals("Any marked blobs have been unmarked.", message());
		assertFalse(button("Remove Marks").isEnabled());
		assertEquals(FULL_BLOB, clickImage());

		// Blob Stats marks every blob, so the marks can be removed after it too.
		button("Blob Stats").doClick();
		assertTrue(button("Remove Marks").isEnabled());
		button("Remove Marks").doClick();
		assertEquals(FULL_BLOB, clickImage());
	}

	@Test
	public void percolateFindsATopToBottomConnection() {
		enterRatio("1.0");
		button("Percolate!").doClick();
		assertEquals("We have percolation from top to bottom!", message());
		enterRatio("0.0");
		button("Percolate!").doClick();
		assertEquals("No percolation!  No connection from top to bottom.", message());
	}

	@Test
	public void blobStatsCountsMarkedAndUnmarkedBlobs() {
		enterRatio("1.0");
		button("Blob Stats").doClick();
		assertTrue(message(), message().startsWith("Blob count = 1, Average size = 4194304.00, "));
		enterRatio("1.0");
		clickImage();
		button("Blob Stats").doClick();
		assertTrue(message(), message().startsWith("Blob count = 1, Average size = 4194304.00, "));
		enterRatio("0.0");
		button("Blob Stats").doClick();
		assertEquals("There are no blobs!", message());
	}
}
