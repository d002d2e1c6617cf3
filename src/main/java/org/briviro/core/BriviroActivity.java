/*
 * Hosts a Java ME application runtime inside an Android activity. On creation it registers itself
 * with the shared JavaApplicationManager as activity proxy and platform request listener, sets up
 * RMS storage, heap and window settings, and loads devices and features. It asks for the MIDlet
 * launcher only when no MIDlet is current. Lifecycle and window attach or detach events are
 * forwarded to the manager as start, resume and pause notifications. The options menu is rebuilt
 * on every open from the current Displayable's commands plus fixed system entries, and exit goes
 * through a single confirmation dialog.
 */
package org.briviro.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.moonic.AoJian_SMS.R;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.PlatformRequestListener;

/**
 * Main activity of Briviro
 * 
 * 
 */
public class BriviroActivity extends Activity implements AndroidActivityProxy, PlatformRequestListener {

	public static final String LOG_TAG = "Briviro";
	/**
	 * 12 * 1024 * 1024 = 12,582,912 bytes, passed to setMinimumHeapSize in initActivity.
	 */
	private final static int MIN_HEAP_SIZE = 12 * 1024 * 1024;
	private final static float TARGET_HEAP_UTILIZATION = 0.75f;

	// Menu Const
	private static final int OPTION_EXIT_BRIVIRO = 0;
	private static final int OPTION_ABOUT = 1;
	private static final int OPTION_SWITCH_AntiAliasing = 2;
	private static final int OPTION_SWITCH_VIRTUALDEVICE = 3;
	private static final int OPTION_SWITCH_ACCELEROMETERS = 4;
	/**
	 * Command menu ids start at this value, so ids 0 to 4 stay reserved for system options.
	 * Command i gets id i + 5, and onOptionsItemSelected subtracts 5 to recover the index. For
	 * example, the third command (index 2) gets id 7.
	 */
	private static final int LAST_SYSTEM_OPTION = 5; // The last system menu
	
	/**
	 * The same shared manager instance that BriviroService obtains.
	 */
	private JavaApplicationManager jam;
	/**
	 * True while the exit dialog is showing, so repeated Back presses or menu picks cannot stack a
	 * second dialog. Cancel and the negative button reset it; the positive button ends the process
	 * instead.
	 */
	private boolean isShownExit;
	/**
	 * Filled by registerEditText; changeContentView hides the soft keyboard for each entry before
	 * swapping views.
	 */
	private ArrayList<EditText> editTexts;

	public BriviroActivity() {
		// The shared manager is fetched at construction, before onCreate, so every later callback
		// can use it.
		this.jam = JavaApplicationManager.getInstance();
		isShownExit = false;
		editTexts = new ArrayList<EditText>();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clean up the standing memory
		killBackgroundProcess();

		initJAM();
		
		initActivity();

		DeviceManager.loadDevice(this);
		VirtualDeviceManager.loadVirtualDevice(this);
		FeatureManager.initFeatures(this);
		// Requesting the launcher only when no MIDlet is current means a recreated activity keeps
		// an already running MIDlet.
		if (jam.getCurrentMIDlet() == null) {
			jam.requestMIDletLauncher();
		}
	}
	
	public void onLowMemory() {
		killBackgroundProcess();
		super.onLowMemory();
	}
	
	/**
	 * Walks the running process list and skips pid 0, this process and any name starting with
	 * com.android, android or system. It logs and calls killProcess for each remaining entry. It
	 * is called from onCreate before anything else is set up, and again from onLowMemory.
	 */
	public void killBackgroundProcess() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		  List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		  int mypid = android.os.Process.myPid();
		  for (RunningAppProcessInfo rai : apps) {
			  if (rai.pid == 0 || rai.pid == mypid) {
				  // myself
				  continue;
			  }
			  if (rai.processName.startsWith("com.android") 
					  || rai.processName.startsWith("android") 
					  || rai.processName.startsWith("system")) { // Do no stop system process
				continue;
			  }		
			  Log.d(LOG_TAG, "Kill background process:" + rai.processName);
			  android.os.Process.killProcess(rai.pid);
		  }
	}

	@Override
	public void onAttachedToWindow() {
		// If a Window is attached, the application becomes foreground
		this.jam.notifyResumed();
	}

	@Override
	public void onDetachedFromWindow() {
		// If a Window is detached, the application becomes background
		this.jam.notifyPaused();
	}

	public void initActivity() {
		// Set the proper java heap size
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION); // Make GC less aggressively

		// Don't go to sleep
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must be called before any content is added to the window, which
		// holds here because onCreate calls this before any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Both registrations happen before initRMS, so the manager already knows its activity and
	 * listener when storage is set up.
	 */
	public void initJAM() {
		this.jam.setBriviroActivity(this);
		Log.i(LOG_TAG, "Bind Activity success.");
		this.jam.setPlatformRequestListener(this);
		// Init RMS
		this.jam.initRMS(this);
		Log.i(LOG_TAG, "RMS initilized complete.");
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Re-generate here to support dynamic menus of Java application
		menu.clear();
		// Commands are numbered from 0 with nextMenuId++, and system entries continue with
		// ++nextMenuId, which skips one value. With 2 commands the orders are 0 and 1, nextMenuId
		// becomes 2, and the system entries get 3, 4 and 5.
		int nextMenuId = 0;
		if (this.jam.getCurrentMIDlet() != null && Display.getCurrentDisplayAccess() != null
				&& Display.getCurrentDisplayAccess().getCurrent() != null) {
			Displayable d = Display.getCurrentDisplayAccess().getCurrent();
			List<Command> commands = d.getCommands();
			if (d != null && !commands.isEmpty()) {
				for (int i = 0; i < commands.size(); i++) {
					menu.add(Menu.CATEGORY_ALTERNATIVE, i + LAST_SYSTEM_OPTION, nextMenuId++, commands.get(i).getLabel());
				} 
			}
		}
		// Feature 3 is anti-aliasing
		if (VirtualDeviceManager.virtualDevice.isFeatureOn(3)) {
			// The label offers the opposite of the current state: "disable" while feature 3 is on.
			menu.add(Menu.CATEGORY_SYSTEM, OPTION_SWITCH_AntiAliasing, ++nextMenuId, R.string.disable_antialiaing);
		} else {
			menu.add(Menu.CATEGORY_SYSTEM, OPTION_SWITCH_AntiAliasing, ++nextMenuId, R.string.enable_antialiaing);
		}
		menu.add(Menu.CATEGORY_SYSTEM, OPTION_ABOUT, ++nextMenuId, R.string.about);
		menu.add(Menu.CATEGORY_SYSTEM, OPTION_EXIT_BRIVIRO, ++nextMenuId, R.string.exit_briviro);
		return true;
	}

	public void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about);
		builder.setMessage(R.string.about_tri);
		builder.create().show();
	}

	public void showDialog(final String title, final View view) {
		// Posting to the UI thread lets this be called from the MIDlet's own threads. A null title
		// leaves the dialog untitled.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BriviroActivity.this);
				if (title != null) {
					builder.setTitle(title);
				}
				builder.setView(view);
				builder.create().show();
			}
		});
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first Back event opens the exit dialog and is consumed. Auto-repeat events
		// (repeat count above 0) and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void changeContentView(final View view) {
		// Hide SoftInput
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden synchronously on the calling thread, but the view swap is only
		// posted. The new view is therefore set some time after this method returns.
		for (EditText et : editTexts) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		// Change view
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(view);
			}
		});
	}

	@Override
	public void changeContentView(final int viewId) {
		// Unlike the View overload, this does not hide the soft keyboard of registered EditTexts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(viewId);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(LOG_TAG, "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_ABOUT:
			showAbout();
			return true;
		case OPTION_EXIT_BRIVIRO:
			showExit();
			return true;
		case OPTION_SWITCH_AntiAliasing:
			// Feature flag 3 and the virtual device's anti-aliasing setting are switched together
			// so that the menu label and the rendering stay in step.
			if (VirtualDeviceManager.virtualDevice.isFeatureOn(3)) {
				VirtualDeviceManager.virtualDevice.turnOffFeature(3);
				VirtualDeviceManager.virtualDevice.setAntiAliasing(false);
			} else {
				VirtualDeviceManager.virtualDevice.turnOnFeature(3);
				VirtualDeviceManager.virtualDevice.setAntiAliasing(true);
			}
			return true;
		case OPTION_SWITCH_VIRTUALDEVICE:
			if (VirtualDeviceManager.virtualDevice.isFeatureOn(2)) {
				VirtualDeviceManager.virtualDevice.turnOffFeature(2);
			} else {
				VirtualDeviceManager.virtualDevice.turnOnFeature(2);
			}
			return true;
		case OPTION_SWITCH_ACCELEROMETERS:
			if (VirtualDeviceManager.virtualDevice.isFeatureOn(1)) {
				VirtualDeviceManager.virtualDevice.turnOffFeature(1);
			} else {
				VirtualDeviceManager.virtualDevice.turnOnFeature(1);
			}
			return true;
		default:
			// Any id not matched above is treated as a MIDlet command from onPrepareOptionsMenu.
			// It is dispatched only when a current Displayable with commands and a CommandListener
			// exists.
			if (this.jam.getCurrentMIDlet() != null && Display.getCurrentDisplayAccess() != null
					&& Display.getCurrentDisplayAccess().getCurrent() != null) {
				Displayable d = Display.getCurrentDisplayAccess().getCurrent();
				List<Command> commands = d.getCommands();
				if (d != null && !commands.isEmpty() && d.getCommandListener() != null) {
					// The command index is the item id minus LAST_SYSTEM_OPTION; for example, id 6
					// selects commands.get(1).
					d.getCommandListener().commandAction(commands.get(item.getItemId() - LAST_SYSTEM_OPTION), d);
				}
			}
			break;
		}
		// Only the default branch reaches this line; every handled system option has already
		// returned true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The manager is paused before the dialog appears. The positive button reports destruction and
	 * ends the process, while the negative button and a cancel both resume the manager and clear
	 * isShownExit.
	 */
	public void showExit() {
		if (!this.isShownExit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setMessage(R.string.exit_string);
			builder.setPositiveButton(R.string.exit_ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						BriviroActivity.this.jam.notifyDestroyed();
						safeExit();
					}
				}
			});
			builder.setNegativeButton(R.string.exit_cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BriviroActivity.this.jam.notifyResumed();
					isShownExit = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BriviroActivity.this.jam.notifyResumed();
					isShownExit = false;
				}
			});
			this.jam.notifyPaused();
			builder.create().show();
			this.isShownExit = true;
		}
	}

	/**
	 * finish() runs first so the activity is marked as finishing before the process is ended.
	 */
	public void safeExit() {
		this.finish();
		// 强制结束
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onStart() {
		Log.i(LOG_TAG, "OnStart.");
		super.onStart();
		// In a normal launch jam.onStart runs twice (here and in onResume); after a restart it
		// runs three times (onRestart, onStart, onResume).
		this.jam.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "OnRestart.");
		this.jam.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.jam.onStart();
		Log.i(LOG_TAG, "OnResume.");
		this.jam.notifyResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "OnPause.");
		// onPause and onStop both send notifyPaused, so a trip to the background sends it at least
		// twice.
		this.jam.notifyPaused();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "OnStop.");
		this.jam.notifyPaused();
	}

	@Override
	protected void onDestroy() {
		// Features, the device and the virtual device are torn down before super.onDestroy. The
		// manager receives no notification here.
		FeatureManager.destoryFeatures();
		DeviceManager.device.onDestroy();
		VirtualDeviceManager.virtualDevice.onDestroy();
		super.onDestroy();
		Log.i(LOG_TAG, "OnDestroy.");
	}

	@Override
	public boolean platformRequest(String URL) throws ConnectionNotFoundException {
		if (URL.startsWith("http://")) {
			// Browse a page
			Uri uri = Uri.parse(URL);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (URL.startsWith("tel:")) {
			// Dial a phone number
			Uri uri = Uri.parse(URL);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		} else {
			Log.w(LOG_TAG, "Not supported " + URL);
			throw new ConnectionNotFoundException(URL);
		}
		return true;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void registerEditText(EditText e) {
		// The contains check keeps each EditText once. Entries are never removed, so the list only
		// grows.
		if (!editTexts.contains(e)) {
			editTexts.add(e);
		}
	}

	public String getManifestMetaValue(final String metakey) {
		// Returns null when the application has no meta-data bundle, when the key has no string
		// value, or when the package lookup fails.
		String value = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				value = ai.metaData.getString(metakey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, e.getMessage());
		}
		return value;
	}

	@Override
	public LocationManager getLocationManager() {
		return (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);		
	}

}
