package org.briviro.core;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Creates the device and puts its view on screen, routing the view's key and touch events to
 * the virtual device listeners. Events they do not consume (BACK, MENU) go on to the activity.
 */
public class DeviceManager {

	public static Device device;

	public static void loadDevice(BriviroActivity activity) {
		device = new Device(activity);
		View view = device.getSurfaceUpdater().getSurfaceView();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return VirtualDeviceManager.onKey(event);
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return VirtualDeviceManager.onTouch(event);
			}
		});
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		activity.changeContentView(view);
		view.requestFocus();
	}
}
