/*
 * Adapts the emulated device screen to the Android display and feeds it input. onCreate takes the
 * virtual screen bitmap and derives scale factors from its size to the full window size. It then
 * registers the key, touch and trackball listeners and the V_SCREEN drawing layer with
 * VirtualDeviceManager. Touch coordinates are mapped back into virtual-screen pixels with the same
 * factors V_SCREEN uses to stretch the bitmap, so all geometry lives in static fields shared by
 * every instance. Feature flags sit in a four-slot array, with slot 3 tied to bitmap filtering.
 */
package org.briviro.plugin.vd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Properties;

import javax.microedition.lcdui.Display;

import org.briviro.core.DeviceManager;
import org.briviro.core.JavaApplicationManager;
import org.briviro.core.VirtualDeviceManager;
import org.briviro.plugin.VirtualDevice;

public class DefaultVirtualDevice implements VirtualDevice {
	public static final String LOG_TAG = "VirtualDevice";
	/**
	 * Indexed by feature ID; an ID outside 0 to 3 makes the feature methods throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean[] featureValues = new boolean[4];

	public static final KeyEventListener KEY_EVENT_LISTENER = new KeyEventListener() {
		@Override
		public boolean onKey(KeyEvent event) {
			int type = event.getAction();
			int keycode = DeviceManager.device.transNativeKeyCode(event.getKeyCode());
			// A translated code of 0 means the native key has no device mapping, so the event is
			// reported as not handled.
			if (keycode == 0) {
				return false;
			}
			switch (type) {
			case KeyEvent.ACTION_DOWN:
				Display.getCurrentDisplayAccess().keyPressed(keycode);
				// realKeyState is indexed by the action code, which is 0 for ACTION_DOWN and 1 for
				// ACTION_UP.
				Log.d(LOG_TAG, "Dispatch real key event type:" + realKeyState[type] + "[" + keycode +"]");
				break;
			// Repeated-key events are consumed without being dispatched.
			case KeyEvent.ACTION_MULTIPLE:
				break;
			case KeyEvent.ACTION_UP:
				Display.getCurrentDisplayAccess().keyReleased(keycode);
				Log.d(LOG_TAG, "Dispatch real key event type:" + realKeyState[type] + "[" + keycode +"]");
				break;
			default:
				Log.d(LOG_TAG, "Unkown key event type:" + type + "[" + keycode +"]");
				return false;
			}
			return true;
		}
	};
	
	/**
	 * screenWidth and screenHeight are the virtual screen's pixel size, screenX and screenY its
	 * offset on the display, and widthS and heightS the display-to-virtual scale factors.
	 */
	public static int screenWidth, screenHeight, screenX, screenY;
	public static boolean smoothScale;
	public static float widthS, heightS;
	
	/**
	 * Only right and bottom are ever set, so this is the destination of the stretched bitmap after
	 * the canvas is translated; deviceRect is the same area in window coordinates and is used for
	 * touch hit testing.
	 */
	public static final Rect targetRect = new Rect();
	
	public static final Rect deviceRect = new Rect();
	
	private static final Paint scalePaint = new Paint();
	private static Bitmap screenBuffer;
	
	public static final String[] realKeyState = new String[]{"DOWN", "UP"};

	public static final MotionEventListener MOTION_EVENT_LISTENER = new MotionEventListener() {
		@Override
		public boolean onTouch(MotionEvent event) {
			int type = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Touches outside the drawn screen area, or on devices without pointer events, return
			// false so the event is reported as not handled.
			if (deviceRect.contains(x, y) && DeviceManager.device.hasPointerEvents()){
				// Reverses the drawing transform: with screenX 0 and widthS 2.0, a touch at x 100
				// reaches the device as x 50.
				x = (int) ((x - screenX)/widthS);
				y = (int) ((y - screenY)/heightS);
			

				switch (type) {
				case MotionEvent.ACTION_DOWN:
					Display.getCurrentDisplayAccess().pointerPressed(x,y);
					break;
				case MotionEvent.ACTION_MOVE:
					Display.getCurrentDisplayAccess().pointerDragged(x,y);
					break;
				case MotionEvent.ACTION_UP:
					Display.getCurrentDisplayAccess().pointerReleased(x,y);
					break;
				default:
					Log.w(LOG_TAG, "Unkown pointer event type:" + type + "[" + x
							+ "][" + y + "]");
				}
				return true;
			}
			return false;
		}
	};
	
	public static final TrackballEventListener TRACKBALL_EVENT_LISTENER = new TrackballEventListener() {
		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			int type = event.getAction();
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();

			Log.d(LOG_TAG, "Trackball event type:" + type + "[" + x + "][" + y + "]");

			// Trackball input is only logged and never consumed.
			return false;
		}
	};
	
	public static final Layer V_SCREEN = new Layer() {
		private final Rect clip = new Rect();

		@Override
		public void onDraw(Canvas canvas, Rect rect) {
			if (screenBuffer != null) {
				canvas.save();
				canvas.translate(screenX, screenY);
				
				// rect is in virtual-screen pixels and is scaled up to display pixels, so with
				// widthS 1.5 a rect.left of 10 becomes clip.left 15; the clip is set after
				// translate, so it is relative to screenX and screenY.
				if(rect != null){
					clip.left = (int)(rect.left * widthS);
					clip.top = (int)(rect.top * heightS);
					clip.right = (int)(rect.right * widthS);
					clip.bottom = (int)(rect.bottom * heightS);
					canvas.clipRect(clip);
				}
				// At exact 1:1 scale the bitmap is drawn unscaled; otherwise it is stretched into
				// targetRect and filtered only when smoothScale is set.
				if(widthS == 1 && heightS == 1){
					canvas.drawBitmap(screenBuffer, 0, 0, null);
				} else {
					canvas.drawBitmap(screenBuffer, null, targetRect, smoothScale?scalePaint:null);
				}
				canvas.restore();
			}
		}
	};
	
	@Override
	public void onCreate(Properties config) throws IOException {
		// Reset before setupScreen, because scaleScreen places deviceRect at screenX and screenY.
		screenX = screenY = 0;
		setupScreen();
		
		scaleScreen(getFullWidth(), getFullHeight());
		// The listeners and layer are registered only after the scale fields are set, since both
		// read them.
		VirtualDeviceManager.addKeyEventListener(KEY_EVENT_LISTENER);
		VirtualDeviceManager.addMotionEventListener(MOTION_EVENT_LISTENER);
		VirtualDeviceManager
				.addTrackballEventListener(TRACKBALL_EVENT_LISTENER);
		VirtualDeviceManager.addLayer(V_SCREEN);
		Log.i(LOG_TAG, "Device properties loading complete . Screen width is "
				+ targetRect.width() + " and height is " + targetRect.height());
	}

	public void setupScreen() {
		// Sizes come from the virtual screen bitmap and must be set before scaling, because the
		// scale factors divide by screenWidth and screenHeight.
		screenBuffer = DeviceManager.device.getSurfaceUpdater()
				.getVirtualScreen();
		screenWidth = screenBuffer.getWidth();
		screenHeight = screenBuffer.getHeight();
		scaleScreen(getFullWidth(), getFullHeight());
	}

	public void updatePainter(boolean useAntiAliasing) {
		// Unlike setAntiAliasing, this leaves featureValues[3] unchanged.
		DefaultVirtualDevice.smoothScale = useAntiAliasing;
		scalePaint.setFilterBitmap(DefaultVirtualDevice.smoothScale);
	}
	
	public int deviceVolume() {
		// Reports the current music-stream volume from the host Activity's audio service.
		final AudioManager am = (AudioManager) JavaApplicationManager
				.getInstance().getAndroidActivityProxy().getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onDestroy() {
		VirtualDeviceManager.recycle();
	}

	@Override
	public int getDeviceOrientation() {
		return 4;
	}

	@Override
	public int getFullWidth() {
		return JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	@Override
	public int getFullHeight() {
		return JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	@Override
	public void scaleScreen(int scaleWidth, int scaleHeight) {
		targetRect.right = scaleWidth;
		targetRect.bottom = scaleHeight;
		deviceRect.left = screenX;
		deviceRect.top = screenY;
		deviceRect.right = screenX + scaleWidth;
		deviceRect.bottom = screenY + scaleHeight;
		
		// Example: a 240x320 screen scaled to 480x800 gives widthS 2.0 and heightS 2.5, so
		// smoothScale becomes true.
		widthS = (float)scaleWidth/screenWidth;
		heightS = (float)scaleHeight/screenHeight;
		// Filtering is switched on exactly when scaling happens, replacing any earlier
		// setAntiAliasing choice.
		if(widthS == 1 && heightS == 1){
			smoothScale = false;
		} else {
			smoothScale = true;
		}
		scalePaint.setFilterBitmap(smoothScale);
		// index 3 holds the anti-aliasing feature
		featureValues[3] = smoothScale;
		
		Log.d(LOG_TAG, "Scale Screen width is " + widthS + " and height is " + heightS + ", smooth scale is " + smoothScale);
	}

	@Override
	public void setAntiAliasing(boolean useAntiAliasing) {
		// The choice lasts only until the next scaleScreen call, which recomputes smoothScale from
		// the scale factors.
		smoothScale = useAntiAliasing;
		scalePaint.setFilterBitmap(smoothScale);
		featureValues[3] = useAntiAliasing;
			
	}

	@Override
	public void turnOnFeature(int FeatureID) {
		featureValues[FeatureID] = true;
		Log.d(LOG_TAG, "Turn on Virtual Device Feature:" + FeatureID);
	}

	@Override
	public void turnOffFeature(int FeatureID) {
		featureValues[FeatureID] = false;
		Log.d(LOG_TAG, "Turn off Virtual Device Feature:" + FeatureID);
	}
	
	@Override
	public boolean isFeatureOn(int FeatureID) {
		return featureValues[FeatureID];
		
	}
	

}
