package javax.microedition.lcdui;

import android.graphics.Bitmap;

import org.briviro.core.DeviceManager;

/**
 * MIDP Canvas. repaint() only marks it dirty; serviceRepaints() paints it, when it is the
 * current Displayable, into the virtual screen bitmap and pushes that to the surface.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	/** Serializes paints requested from the UI thread (setCurrent) and the game thread. */
	private final Object paintLock = new Object();
	private volatile boolean dirty;
	private boolean fullScreen;

	protected Canvas() {
		// Nothing is painted until the first repaint request.
	}

	/**
	 * The virtual screen has no title or command bar, so both modes paint the whole screen; a
	 * change repaints, as in MIDP.
	 */
	public void setFullScreenMode(boolean mode) {
		if (mode != fullScreen) {
			fullScreen = mode;
			repaint();
		}
	}

	public final void repaint() {
		dirty = true;
	}

	public final void serviceRepaints() {
		Display d = Display.getCurrentDisplayAccess();
		Bitmap vs = virtualScreen();
		if (!dirty || d == null || d.getCurrent() != this || vs == null) {
			return;
		}
		synchronized (paintLock) {
			dirty = false;
			paint(new Graphics(new android.graphics.Canvas(vs)));
			DeviceManager.device.getSurfaceUpdater().updateSurface(null);
		}
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
		// MIDP default: the key is ignored.
	}

	protected void keyReleased(int keyCode) {
		// MIDP default: the key is ignored.
	}

	protected void pointerPressed(int x, int y) {
		// MIDP default: the pointer event is ignored.
	}

	protected void pointerDragged(int x, int y) {
		// MIDP default: the pointer event is ignored.
	}

	protected void pointerReleased(int x, int y) {
		// MIDP default: the pointer event is ignored.
	}

	protected void hideNotify() {
		// MIDP default: nothing to release when hidden.
	}

	protected void showNotify() {
		// MIDP default: nothing to prepare when shown.
	}
}
