/*
 * Binds to BriviroService when the application process starts and keeps the instance returned by
 * its local binder in a field. The connection callbacks set and clear that field, and the same
 * connection object is handed to unbindService when the application terminates.
 */
package org.briviro.core123;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class BriviroApplication extends Application {
	
	public static final String LOG_TAG = "BriviroApplication";
	private BriviroService briviroService;

	@Override
	public void onCreate() {
		super.onCreate();
		// BIND_AUTO_CREATE starts BriviroService if needed and keeps it while bound.
		// briviroService stays null until onServiceConnected runs.
		bindService(new Intent(this, BriviroService.class), jamServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		unbindService(jamServiceConnection);
	}
	
	private ServiceConnection jamServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to LocalBinder, so a binder of any other type would throw
			// ClassCastException here.
			briviroService = ((BriviroService.LocalBinder) service).getService();
			Log.i(LOG_TAG, "BriviroService is connected.");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the hosting process is lost; the binding itself stays
			// registered, so onServiceConnected can run again later.
			briviroService = null;
			Log.i(LOG_TAG, "BriviroService is disconnected.");
		}
	};
}
