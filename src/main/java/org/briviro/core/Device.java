package org.briviro.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;

import org.briviro.util.SurfaceUpdater;

/**
 * The phone the MIDlet runs on: a 240x320 virtual screen shown by a BriviroView, the key
 * mapping from Android to MIDP (Nokia style) key codes, touch support and the JAR resources,
 * which are packed as Android assets.
 */
public class Device {

	private static final int SCREEN_WIDTH = 240;
	private static final int SCREEN_HEIGHT = 320;

	private final AssetManager assets;
	private BriviroView view;
	private Bitmap virtualScreen;

	public Device(BriviroActivity activity) {
		assets = activity.getAssets();
		virtualScreen = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		BriviroView.virtualScreen = virtualScreen;
		view = new BriviroView(activity);
	}

	/**
	 * Returns the MIDP key code for an Android key code, or 0 when the key is not mapped (BACK,
	 * MENU and the rest are then left to the activity).
	 */
	public int transNativeKeyCode(int androidKeyCode) {
		switch (androidKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		default:
			// KEYCODE_0..KEYCODE_9 are consecutive; they map to '0'..'9'.
			if (androidKeyCode >= KeyEvent.KEYCODE_0 && androidKeyCode <= KeyEvent.KEYCODE_9) {
				return '0' + androidKeyCode - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}

	public boolean hasPointerEvents() {
		return true;
	}

	/**
	 * The BriviroView, or null after onDestroy.
	 */
	public SurfaceUpdater getSurfaceUpdater() {
		return view;
	}

	/**
	 * Opens a JAR resource such as "/bin/key.bin" from the assets ("bin/key.bin"); null when
	 * there is no such asset.
	 */
	public InputStream getResourceAsStream(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		try {
			return assets.open(name);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Drops the view and the virtual screen. The bitmap is released to the GC rather than
	 * recycled, since the game thread may still be painting into it. A newer device's screen is
	 * left alone.
	 */
	public void onDestroy() {
		if (view != null) {
			view.onDestory();
			view = null;
		}
		if (BriviroView.virtualScreen == virtualScreen) {
			BriviroView.virtualScreen = null;
		}
		virtualScreen = null;
	}
}
