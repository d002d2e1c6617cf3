package org.briviro.plugin;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Properties;

/**
 * A virtual device maps the virtual screen onto the real display and turns Android input into
 * MIDP events. Feature ids: 1 accelerometers, 2 virtual device, 3 anti-aliasing.
 */
public interface VirtualDevice {

	/**
	 * Receives Android key events; returns true when the event is consumed.
	 */
	public interface KeyEventListener {
		public boolean onKey(KeyEvent event);
	}

	/**
	 * Receives touch events in view coordinates; returns true when the event is consumed.
	 */
	public interface MotionEventListener {
		public boolean onTouch(MotionEvent event);
	}

	/**
	 * Receives trackball events; returns true when the event is consumed.
	 */
	public interface TrackballEventListener {
		public boolean onTrackballEvent(MotionEvent event);
	}

	/**
	 * Something drawn onto the real surface. The rect is the dirty area in virtual-screen pixels,
	 * or null for the whole screen.
	 */
	public interface Layer {
		public void onDraw(Canvas canvas, Rect rect);
	}

	public void onCreate(Properties config) throws IOException;

	public void onDestroy();

	public int getDeviceOrientation();

	public int getFullWidth();

	public int getFullHeight();

	public void scaleScreen(int scaleWidth, int scaleHeight);

	public void setAntiAliasing(boolean useAntiAliasing);

	public void turnOnFeature(int featureID);

	public void turnOffFeature(int featureID);

	public boolean isFeatureOn(int featureID);
}
