package org.briviro.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Briviro Service
 * 
 * 
 */
public class BriviroService extends Service {

	/**
	 * Set in onCreate to the shared manager instance, the same one the activity uses.
	 */
	private JavaApplicationManager jam;
	
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		this.jam = JavaApplicationManager.getInstance();
		Log.i("BriviroService", "OnCreate");
	}

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Only works for callers in the same process, which is why the Application can cast the
		 * binder directly.
		 */
		BriviroService getService() {
			return BriviroService.this;
		}
	}

	/**
	 * When binding to the service, we return the local binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("BriviroService", "OnBind: " + intent);
		return this.mBinder;
	}
	
}
