package org.briviro.core123;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BriviroService extends Service {

	private final IBinder mBinder = new LocalBinder();
	private JavaApplicationManager jam;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("BriviroService", "OnBind: " + intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Creating the service makes sure the shared JavaApplicationManager exists.
		jam = JavaApplicationManager.getInstance();
		Log.i("BriviroService", "OnCreate");
	}

	/**
	 * The cast to this binder in BriviroApplication only works for a client in the same process.
	 */
	public class LocalBinder extends Binder {
		BriviroService getService() {
			return BriviroService.this;
		}
	}
}
