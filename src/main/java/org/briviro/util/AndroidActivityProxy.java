/*
 * Gives core code access to the hosting Android Activity, its system services and UI actions such
 * as dialogs, content views and exit.
 */
package org.briviro.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

public interface AndroidActivityProxy {
	public void initJAM();
	
	public void initActivity();
	
	/**
	 * DefaultVirtualDevice and ResourceUtils go through this Activity for display size, the audio
	 * service and resources.
	 */
	public Activity getActivity();

	public String getManifestMetaValue(String key);

	public void safeExit();
	
	public void showExit();
	
	public void showAbout();
	
	public void showDialog(String title, View contentView);
	
	public void registerEditText(EditText editText);

	public void changeContentView(int layoutResID);

	public void changeContentView(View view);
	
	public AudioManager getAudioManager();
	
	public TelephonyManager getTelephonyManager();
	
	public NotificationManager getNotificationManager();
	
	public LocationManager getLocationManager();
}
