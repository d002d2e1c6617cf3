package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The single MIDP Display. It tracks the current Displayable and whether it is shown, and
 * forwards input from the virtual device (MIDP key codes, virtual-screen coordinates) and the
 * Android pause/resume notifications to the current Canvas.
 */
public class Display {
	private static Display display;

	private Displayable current;
	private boolean shown;

	private Display() {
	}

	public static synchronized Display getDisplay(MIDlet m) {
		if (m == null) {
			throw new NullPointerException("midlet");
		}
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	public static Display getCurrentDisplayAccess() {
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/** null leaves the current Displayable (MIDP). The new Canvas is shown and painted. */
	public void setCurrent(Displayable d) {
		if (d == null) {
			return;
		}
		if (d != current) {
			hideNotify();
			current = d;
		}
		showNotify();
		if (d instanceof Canvas) {
			((Canvas) d).repaint();
			((Canvas) d).serviceRepaints();
		}
	}

	public void hideNotify() {
		if (shown) {
			shown = false;
			if (current instanceof Canvas) {
				((Canvas) current).hideNotify();
			}
		}
	}

	public void showNotify() {
		if (!shown && current != null) {
			shown = true;
			if (current instanceof Canvas) {
				((Canvas) current).showNotify();
			}
		}
	}

	public void keyPressed(int keyCode) {
		if (current instanceof Canvas) {
			((Canvas) current).keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (current instanceof Canvas) {
			((Canvas) current).keyReleased(keyCode);
		}
	}

	public void pointerPressed(int x, int y) {
		if (current instanceof Canvas) {
			((Canvas) current).pointerPressed(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
		if (current instanceof Canvas) {
			((Canvas) current).pointerDragged(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (current instanceof Canvas) {
			((Canvas) current).pointerReleased(x, y);
		}
	}
}
