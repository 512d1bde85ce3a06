package org.briviro.core123;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.briviro.plugin.gcf.util.SMSRecvListener;
import org.briviro.test.R;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.MIDletAccess;
import org.briviro.util.PlatformRequestListener;

/**
 * JavaApplicationManager manages MIDlet JAR and launches MIDlet. There is
 * only one instance to launch.
 *
 */
public final class JavaApplicationManager {

	// -----------------------------------------------------
	// Constants
	// -----------------------------------------------------
	public static final String LOG_TAG = "JAM";

	// -----------------------------------------------------
	// Members
	// -----------------------------------------------------
	private static final int[] nullArray = new int[100];
	/**
	 * Set by startMIDlet before startApp runs, so it names the MIDlet even when starting it
	 * failed. notifyDestroyed does not clear it.
	 */
	private MIDletAccess currentMIDlet;
	private static JavaApplicationManager jam;
	private boolean autoLaunch = true;
	/**
	 * Set only by notifyPaused and cleared only after startApp succeeds, so a failed resume is
	 * tried again on the next resume.
	 */
	private boolean paused = false;
	/**
	 * Maps MIDlet name to class name, in the order of the manifest.
	 */
	private Map<String, String> midlets;
	/**
	 * Holds every other manifest "key: value" line. It stays null until requestMIDletLauncher
	 * runs.
	 */
	private Map<String, String> jad;
	private AndroidActivityProxy briviroActivity;
	private String targetLaunchMIDletName;
	private PlatformRequestListener platformRequestListener;
	private SMSRecvListener smsRecvListener;

	private JavaApplicationManager() {
	}

	// -----------------------------------------------------
	// Publics
	// -----------------------------------------------------
	public static final JavaApplicationManager getInstance() {
		// Created on first call. The constructor is private, so this is the only instance.
		if (jam == null)
			jam = new JavaApplicationManager();
		return jam;
	}

	/**
	 * Get the Null Array
	 */
	public static int[] getNullArray() {
		return nullArray;
	}

	/**
	 * Get resource stream
	 *
	 * @throws IOException
	 */
	public static InputStream getResourceAsStream(Class c, String s)
			throws IOException {
		// The class argument is ignored. The path is resolved by the device alone, not relative to
		// c.
		return DeviceManager.device.getResourceAsStream(s);
	}

	/**
	 * Launch the MIDlet of the given class name.
	 */
	private void launchMIDlet(String name) {
		try {
			// The named class needs a public no-argument constructor and must be a MIDlet. Any
			// failure here is logged and shown as a toast, and nothing is started.
			currentMIDlet = ((MIDlet) Class.forName(name).newInstance())
					.getMidletAccess();
			FeatureManager.onEvent(10);
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
			briviroActivity.makeToast(R.string.midlet_not_found,
					android.widget.Toast.LENGTH_SHORT);
			return;
		}
		startMIDlet(currentMIDlet);
	}

	/**
	 * Notify java.lang.Runtime.gc()
	 */
	public static final void notifyGC() {
		DeviceManager.device.onGC();
	}

	/**
	 * Get a instance of BriviroActivity
	 */
	public AndroidActivityProxy getAndroidActivityProxy() {
		return briviroActivity;
	}

	/**
	 * Get a property read from the manifest.
	 */
	public final String getAppProperty(MIDletAccess midlet, String jadProperty) {
		// The midlet argument is unused, so all MIDlets share one property table. A missing key
		// gives null. Calling this before requestMIDletLauncher throws NullPointerException
		// because jad is still null.
		return jad.get(jadProperty);
	}

	/**
	 * Get MIDlet that is running.
	 */
	public MIDletAccess getCurrentMIDlet() {
		return currentMIDlet;
	}

	public PlatformRequestListener getPlatformRequestListener() {
		return platformRequestListener;
	}

	public SMSRecvListener getSmsRecvListener() {
		return smsRecvListener;
	}

	/**
	 * Initialize the folder that stores record store and run the database.
	 *
	 * @param activity
	 *            an instance of Activity is super class of your application
	 */
	public void initRMS(Activity activity) {
		RecordStore.initRecordStore(activity);
	}

	/**
	 * Get the auto launch flag.
	 */
	public boolean isAutoLaunch() {
		return autoLaunch;
	}

	/**
	 * Launch the target MIDlet.
	 */
	public void launchMIDlet() {
		if (targetLaunchMIDletName != null) {
			launchMIDlet(targetLaunchMIDletName);
		} else {
			Log.w(LOG_TAG, "Target launch MIDlet is null.");
		}
	}

	/**
	 * Destroy the current MIDlet
	 */
	public final void notifyDestroyed() {
		try {
			if (currentMIDlet != null) {
				// Passing true means the MIDlet cannot refuse. The event is sent only if
				// destroyApp returns normally.
				currentMIDlet.destroyApp(true);
				FeatureManager.onEvent(14);
				Log.d(LOG_TAG, "DestroyApp "
						+ currentMIDlet.midlet.getClass().getName()
						+ " success.");
			}
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, e.toString());
		}
	}

	/**
	 * Exit the application safely.
	 */
	public final void notifyExit() {
		briviroActivity.safeExit();
	}

	/**
	 * Pause the current MIDlet
	 */
	public final void notifyPaused() {
		if (currentMIDlet != null) {
			currentMIDlet.pauseApp();
			FeatureManager.onEvent(12);
			// hideNotify is called only when a Displayable is showing.
			if (Display.getCurrentDisplayAccess().getCurrent() != null)
				Display.getCurrentDisplayAccess().hideNotify();
			paused = true;
			Log.d(LOG_TAG, "PauseApp "
					+ currentMIDlet.midlet.getClass().getName() + " success.");
		}
	}

	/**
	 * Resume the current MIDlet
	 */
	public final void notifyResumed() {
		// Does nothing without a MIDlet, or when no notifyPaused came first.
		if (currentMIDlet != null && paused) {
			FeatureManager.onEvent(13);

			Displayable current = Display.getCurrentDisplayAccess().getCurrent();
			// The view takes focus and gets showNotify before startApp, so the screen is visible
			// again when the MIDlet resumes.
			if (current != null && current.getView() != null) {
				current.getView().requestFocus();
				Display.getCurrentDisplayAccess().showNotify();
			}
			try {
				currentMIDlet.startApp();
				paused = false;
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "ResumeApp exception!" + e.toString());
			}
			Log.d(LOG_TAG, "ResumeApp "
					+ currentMIDlet.midlet.getClass().getName() + " success.");
		}
	}

	public final boolean platformRequest(String url)
			throws ConnectionNotFoundException {
		// Without a listener, every request returns false instead of throwing.
		if (platformRequestListener != null)
			return platformRequestListener.platformRequest(url);
		else
			return false;
	}

	/**
	 * Read the manifest and launch the default MIDlet. The default MIDlet
	 * is the first MIDlet listed in the manifest.
	 */
	public void requestMIDletLauncher() {
		try {
			// Both maps are rebuilt on each call, so values from an earlier read are dropped.
			midlets = new LinkedHashMap<String, String>();
			jad = new LinkedHashMap<String, String>();
			InputStream is = briviroActivity.getActivity().getAssets()
					.open("META-INF/MANIFEST.MF");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				line.trim();
				int i = line.indexOf(':');
				// Lines without ':' are skipped.
				if (i > -1) {
					String key = line.substring(0, i).trim();
					String value = line.substring(i + 1).trim();

					// The pattern is matched anywhere in the raw line. Example: "MIDlet-1: Game,
					// /icon.png, com.x.Game" gives key "Game" and value "com.x.Game". The icon
					// between the first and last comma is dropped. With only one comma, p1 == p2
					// and the value is the text after it.
					if (Pattern.compile("\\bMIDlet-\\d")
							.matcher(line).find()) {
						int p1 = value.indexOf(',');
						int p2 = value.lastIndexOf(',');
						if (p1 > -1 && p2 > -1) {
							key = value.substring(0, p1).trim();
							value.substring(p1 + 1, p2).trim();
							value = value.substring(p2 + 1).trim();
							// A repeated MIDlet name keeps its first position but takes the later
							// class name.
							midlets.put(key, value);
							Log.d(LOG_TAG, "The midlet " + line
									+ " has added.");
						} else {
							Log.w(LOG_TAG, "The midlet " + key + ":" + value
									+ " where p1=" + p1 + " p2=" + p2);
						}
					} else {
						// For a repeated key the last value wins.
						jad.put(key, value);
					}
				}
			}
			br.close();

			// LinkedHashMap keeps insertion order, so names[0] is the first MIDlet in the
			// manifest. With no MIDlet-n line, the index throws and the catch below only prints
			// the trace.
			String names[] = new String[midlets.keySet().size()];
			midlets.keySet().toArray(names);
			launchMIDlet(midlets.get(names[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set whether the specified MIDlet should launch automatically
	 */
	public void setAutoLaunch(boolean autoLaunch) {
		this.autoLaunch = autoLaunch;
	}

	/**
	 * Set the current MIDlet running
	 */
	public void setCurrentMIDlet(MIDletAccess midletAccess) {
		currentMIDlet = midletAccess;
	}

	/**
	 * Set the activity proxy used by the manager.
	 */
	public void setBriviroActivity(AndroidActivityProxy android) {
		briviroActivity = android;
	}

	/**
	 * Set platform request listener
	 */
	public void setPlatformRequestListener(
			PlatformRequestListener platformRequestListener) {
		this.platformRequestListener = platformRequestListener;
	}

	/**
	 * Set SMS receive listener
	 */
	public void setSmsRecvListener(SMSRecvListener smsrecvlistener) {
		this.smsRecvListener = smsrecvlistener;
	}

	/**
	 * Start a MIDlet
	 *
	 * @param midletAccess
	 *            access to the MIDlet to start
	 * @return true if launch MIDlet success
	 */
	public boolean startMIDlet(MIDletAccess midletAccess) {
		try {
			// Recorded before startApp, so it stays current even when startApp throws. Only
			// MIDletStateChangeException is caught; other exceptions propagate.
			currentMIDlet = midletAccess;
			currentMIDlet.startApp();
			FeatureManager.onEvent(11);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, "StartApp exception!" + e.toString());
			return false;
		}
		Log.i(LOG_TAG, "StartApp " + midletAccess.midlet.getClass().getName()
				+ " success!");
		return true;
	}
}
