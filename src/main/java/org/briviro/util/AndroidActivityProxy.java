/*
 * Gives the runtime and plug-ins the hosting Activity and its system services. It also offers ways
 * to swap the content view, show dialogs and toasts, read manifest meta values, set up the
 * activity and application manager, and exit. Manager and MIDPDevice use it to reach the Activity.
 */
package org.briviro.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/**
 * The activity the runtime runs in, as JavaApplicationManager and the plug-ins see it.
 */
public interface AndroidActivityProxy {
	void changeContentView(int layoutId);

	void changeContentView(View newView);

	Activity getActivity();

	AudioManager getAudioManager();

	ConnectivityManager getConnectivityManager();

	LocationManager getLocationManager();

	String getManifestMetaValue(String key);

	NotificationManager getNotificationManager();

	TelephonyManager getTelephonyManager();

	void initActivity();

	void initJAM();

	void makeToast(int messageId, int duration);

	void registerEditText(EditText edittext);

	void safeExit();

	void showAbout();

	void showDialog(String title, View view);

	void showExit();
}
