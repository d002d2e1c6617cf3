package org.briviro.core;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.briviro.plugin.VirtualDevice;
import org.briviro.plugin.vd.DefaultVirtualDevice;

/**
 * Holds the virtual device and the input listeners and drawing layers it registers. Input is
 * offered to the listeners in registration order until one consumes it; layers are drawn in
 * registration order. The lists are copy-on-write because the game thread draws while the UI
 * thread delivers input or recycles.
 */
public class VirtualDeviceManager {

	public static VirtualDevice virtualDevice;

	private static final List<VirtualDevice.KeyEventListener> keyListeners = new CopyOnWriteArrayList<VirtualDevice.KeyEventListener>();
	private static final List<VirtualDevice.MotionEventListener> motionListeners = new CopyOnWriteArrayList<VirtualDevice.MotionEventListener>();
	private static final List<VirtualDevice.TrackballEventListener> trackballListeners = new CopyOnWriteArrayList<VirtualDevice.TrackballEventListener>();
	private static final List<VirtualDevice.Layer> layers = new CopyOnWriteArrayList<VirtualDevice.Layer>();

	/**
	 * Creates the default virtual device. DeviceManager.loadDevice must have run, because the
	 * device reads the virtual screen from DeviceManager.device.
	 */
	public static void loadVirtualDevice(BriviroActivity activity) {
		virtualDevice = new DefaultVirtualDevice();
		try {
			virtualDevice.onCreate(new Properties());
		} catch (IOException e) {
			Log.e(BriviroActivity.LOG_TAG, "Virtual device failed to load", e);
			throw new IllegalStateException("Virtual device failed to load", e);
		}
	}

	public static void addKeyEventListener(VirtualDevice.KeyEventListener listener) {
		keyListeners.add(listener);
	}

	public static void addMotionEventListener(VirtualDevice.MotionEventListener listener) {
		motionListeners.add(listener);
	}

	public static void addTrackballEventListener(VirtualDevice.TrackballEventListener listener) {
		trackballListeners.add(listener);
	}

	public static void addLayer(VirtualDevice.Layer layer) {
		layers.add(layer);
	}

	public static boolean onKey(KeyEvent event) {
		for (VirtualDevice.KeyEventListener l : keyListeners) {
			if (l.onKey(event)) {
				return true;
			}
		}
		return false;
	}

	public static boolean onTouch(MotionEvent event) {
		for (VirtualDevice.MotionEventListener l : motionListeners) {
			if (l.onTouch(event)) {
				return true;
			}
		}
		return false;
	}

	public static boolean onTrackballEvent(MotionEvent event) {
		for (VirtualDevice.TrackballEventListener l : trackballListeners) {
			if (l.onTrackballEvent(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws every layer in order. The rect is the dirty area in virtual-screen pixels, or null.
	 */
	public static void onDraw(Canvas canvas, Rect rect) {
		for (VirtualDevice.Layer layer : layers) {
			layer.onDraw(canvas, rect);
		}
	}

	public static void recycle() {
		keyListeners.clear();
		motionListeners.clear();
		trackballListeners.clear();
		layers.clear();
	}
}
