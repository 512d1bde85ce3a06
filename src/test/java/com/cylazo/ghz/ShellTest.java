/*
 * Drives a BriviroActivity under MidpRunner and checks what the shell does for a MIDlet. Platform
 * requests become started intents or an exception. The launcher shortcut is broadcast and its flag
 * kept in a record store. A MIDlet class that cannot be made is reported and not started. A fling
 * on the game surface reaches the gesture listeners. Each test takes a fresh activity from
 * shell(); the request and launch tests then go through the JavaApplicationManager singleton.
 */
package com.cylazo.ghz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

import org.briviro.core123.DeviceManager;
import org.briviro.core123.JavaApplicationManager;
import org.briviro.core123.VirtualDeviceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.briviro.MidpRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The shell's jobs for a MIDlet: platform requests, the launcher shortcut, its start and its gestures. */
@RunWith(MidpRunner.class)
@Config(sdk = 35)
public class ShellTest {
	/**
	 * Robolectric's get() without setup() returns the activity with none of its lifecycle run, so
	 * initJAM is called directly before a test uses it.
	 */
	private static BriviroActivity shell() {
		BriviroActivity a = Robolectric.buildActivity(BriviroActivity.class).get();
		a.initJAM();
		return a;
	}

	@Test
	public void platformRequestsOpenBrowserAndDialerAndRefuseOthers() throws Exception {
		BriviroActivity a = shell();
		JavaApplicationManager m = JavaApplicationManager.getInstance();
		// An http URL must start ACTION_VIEW with the URL as data, and a tel: URL must start
		// ACTION_DIAL; each intent is taken in turn off the shadow's queue of started activities.
		m.platformRequest("http://example.com/a");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://example.com/a", i.getDataString());
		m.platformRequest("tel:12345");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:12345", i.getDataString());
		// Any other scheme, such as sms:, must throw ConnectionNotFoundException; if the call
		// returns, fail ends the test.
		try {
			m.platformRequest("sms:12345");
			fail("sms: accepted");
		} catch (ConnectionNotFoundException e) {
		}
	}

	@Test
	public void shortcutIsBroadcastAndRemembered() throws Exception {
		BriviroActivity a = shell();
		String name = a.getString(R.string.app_name);
		a.createJ();
		a.addShortcut(a);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// createJ and addShortcut together must send exactly two INSTALL_SHORTCUT broadcasts, both
		// carrying the app name; the second one's target must be BriviroActivity.
		assertEquals(2, sent.size());
		for (Intent b : sent) {
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", b.getAction());
			assertEquals(name, b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		}
		Intent target = sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.cylazo.ghz.BriviroActivity", target.getComponent().getClassName());
		// createJ keeps "shortcut made" (is_dyc false) in the store named after the app
		RecordStore rs = RecordStore.openRecordStore(name, false);
		assertArrayEquals(new byte[] { 0 }, rs.getRecord(1));
		rs.closeRecordStore();
		// A new activity given the same store name in str_jilu must read is_dyc back as false from
		// that record.
		BriviroActivity later = shell();
		later.str_jilu = name;
		later.rms_player_read();
		assertFalse(later.is_dyc);
	}

	@Test
	public void midletThatCannotBeMadeIsReportedAndNotStarted() throws Exception {
		BriviroActivity a = shell();
		JavaApplicationManager m = JavaApplicationManager.getInstance();
		// requestMIDletLauncher hands the manifest's class name to launchMIDlet
		Method launch = JavaApplicationManager.class.getDeclaredMethod("launchMIDlet", String.class);
		// setAccessible lets reflection call launchMIDlet whatever its declared access.
		launch.setAccessible(true);
		launch.invoke(m, "com.cylazo.ghz.NoSuchMIDlet");
		assertEquals(a.getString(R.string.midlet_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(m.getCurrentMIDlet());
	}

	@Test
	public void flingOnTheScreenReachesGestureListeners() {
		BriviroActivity a = shell();
		DeviceManager.loadDevice(a);
		VirtualDeviceManager.loadVirtualDevice(a);
		// A one-element array lets the lambda write the velocity, since a captured local must be
		// effectively final.
		final float[] vx = new float[1];
		VirtualDeviceManager.addSimpleGestureEventListener((e1, e2, velocityX, velocityY) -> {
			vx[0] = velocityX;
			return true;
		});
		View v = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		long t = SystemClock.uptimeMillis();
		// Five events 10 ms apart at y 100: down at x 20, moves at 80, 140 and 200, up at 260, so
		// a listener sees a positive horizontal velocity.
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 20 + 60 * i, 100, 0));
		}
		assertTrue("rightward fling", vx[0] > 0);
	}
}
