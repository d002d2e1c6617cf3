package org.briviro.core;

import android.content.Context;
import android.util.Log;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.PlatformRequestListener;
import org.briviro.util.SurfaceUpdater;

/**
 * Java application manager: launches the MIDlet named in the manifest and moves it between the
 * active, paused and destroyed states as the Android activity comes and goes.
 */
public final class JavaApplicationManager {

	private static final JavaApplicationManager INSTANCE = new JavaApplicationManager();

	private BriviroActivity activity;
	private PlatformRequestListener platformRequestListener;
	private MIDlet currentMIDlet;
	/**
	 * True while the current MIDlet is paused, so repeated pause/resume calls act only once.
	 */
	private boolean paused;

	private JavaApplicationManager() {
	}

	public static JavaApplicationManager getInstance() {
		return INSTANCE;
	}

	public void setBriviroActivity(BriviroActivity activity) {
		this.activity = activity;
	}

	public AndroidActivityProxy getAndroidActivityProxy() {
		return activity;
	}

	public void setPlatformRequestListener(PlatformRequestListener listener) {
		this.platformRequestListener = listener;
	}

	public PlatformRequestListener getPlatformRequestListener() {
		return platformRequestListener;
	}

	/**
	 * Record stores are files under the app's private "rms" directory.
	 */
	public void initRMS(Context context) {
		RecordStore.setRecordStoreDir(new File(context.getFilesDir(), "rms"));
	}

	public MIDlet getCurrentMIDlet() {
		return currentMIDlet;
	}

	/**
	 * Creates the MIDlet class named by the manifest meta-data "MIDlet" and starts it. If
	 * startApp refuses with MIDletStateChangeException the MIDlet stays paused and the next
	 * notifyResumed tries again.
	 */
	public void requestMIDletLauncher() {
		String name = activity.getManifestMetaValue("MIDlet");
		if (name == null) {
			throw new IllegalStateException("No MIDlet meta-data in the manifest");
		}
		try {
			currentMIDlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create MIDlet " + name, e);
		}
		Log.i(BriviroActivity.LOG_TAG, "Launch MIDlet " + name);
		paused = false;
		try {
			currentMIDlet.performStartApp();
		} catch (MIDletStateChangeException e) {
			Log.w(BriviroActivity.LOG_TAG, "MIDlet did not start: " + e.getMessage());
			paused = true;
		}
	}

	public void notifyPaused() {
		if (currentMIDlet == null || paused) {
			return;
		}
		paused = true;
		Display display = Display.getCurrentDisplayAccess();
		if (display != null) {
			display.hideNotify();
		}
		currentMIDlet.performPauseApp();
	}

	public void notifyResumed() {
		if (currentMIDlet == null || !paused) {
			return;
		}
		try {
			currentMIDlet.performStartApp();
		} catch (MIDletStateChangeException e) {
			Log.w(BriviroActivity.LOG_TAG, "MIDlet did not resume: " + e.getMessage());
			return;
		}
		paused = false;
		Display display = Display.getCurrentDisplayAccess();
		if (display != null) {
			display.showNotify();
		}
	}

	public void notifyDestroyed() {
		if (currentMIDlet == null) {
			return;
		}
		try {
			currentMIDlet.performDestroyApp(true);
		} catch (MIDletStateChangeException e) {
			// An unconditional destroy cannot be refused.
			Log.w(BriviroActivity.LOG_TAG, "destroyApp(true) threw: " + e.getMessage());
		}
		currentMIDlet = null;
		paused = false;
	}

	/**
	 * Shows the current frame again when the activity comes to the front: a Canvas is marked for
	 * repaint and the last virtual screen is pushed to the view.
	 */
	public void onStart() {
		Display display = Display.getCurrentDisplayAccess();
		if (display != null) {
			Displayable current = display.getCurrent();
			if (current instanceof Canvas) {
				((Canvas) current).repaint();
			}
		}
		if (DeviceManager.device != null) {
			SurfaceUpdater surface = DeviceManager.device.getSurfaceUpdater();
			if (surface != null) {
				surface.updateSurface(null);
			}
		}
	}
}
