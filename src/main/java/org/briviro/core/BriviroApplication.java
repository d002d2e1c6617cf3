/*
 * Binds to BriviroService with BIND_AUTO_CREATE as soon as the process's Application is created,
 * so the service is started and kept for as long as the binding lasts. The connection callbacks
 * store the service instance on connect and set it to null on disconnect. The binding is released
 * in onTerminate.
 */
package org.briviro.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class BriviroApplication extends Application {

	public final static String LOG_TAG = "BriviroApplication";

	private BriviroService briviroService;

	private ServiceConnection jamServiceConnection = new ServiceConnection () {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			briviroService = null;
			Log.i(LOG_TAG, "BriviroService is disconnected.");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			briviroService = ((BriviroService.LocalBinder) service).getService();
			Log.i(LOG_TAG, "BriviroService is connected.");
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		bindService(new Intent(this, BriviroService.class), this.jamServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unbindService(this.jamServiceConnection);
	}

}
