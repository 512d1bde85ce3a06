package org.briviro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.ghz.BriviroActivity;
import com.cylazo.ghz.CCanvas;
import com.cylazo.ghz.MainMIDlet;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.briviro.core123.BriviroApplication;
import org.briviro.core123.BriviroService;
import org.briviro.core123.BriviroView;
import org.briviro.core123.DeviceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric and runs it in real time, following the steps in the file named by
 * -Dsteps (one a line; # starts a comment):
 * wait MS | tap X Y | drag X1 Y1 X2 Y2 | key ANDROID_KEYCODE | back | menu TITLE | dialog ok|cancel | shot FILE.png
 * (shot: the 480x320 game screen, with the open dialog drawn over it)
 * Coordinates are on the 480x320 game screen. The app's log goes to standard output.
 * Run: mvn -B test -Dtest=StartApp -Dsteps=FILE -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
	/**
	 * The app's Application, with what Android's service manager does for it: binding
	 * BriviroService hands back that service's own binder (Robolectric's default is null);
	 * and what Android's media framework does: every data source the app plays is a
	 * minute-long sound (Robolectric's MediaPlayer refuses sources it has no media info for).
	 */
	public static class Host extends BriviroApplication {
		@Override
		public void onCreate() {
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
			Intent bind = new Intent(this, BriviroService.class);
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(this, BriviroService.class),
					Robolectric.setupService(BriviroService.class).onBind(bind));
			super.onCreate();
		}
	}

	/** Set when the app calls System.exit; the exit is stopped so the run can end normally. */
	public static volatile boolean exited;
	static BriviroActivity activity;
	private static Dialog lastDialog;

	@Test
	public void run() throws Exception {
		String file = System.getProperty("steps");
		List<String> steps = file == null ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(file));
		ShadowLog.stream = System.out;
		trapExit();
		try {
			start();
			for (String line : steps) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				step(line.split("\\s+"));
				if (exited)
					break;
			}
		} catch (SecurityException e) {
			if (!exited)
				throw e;
		} finally {
			System.setSecurityManager(null);
		}
		System.out.println(exited ? "The app has exited." : "Steps done.");
	}

	static void step(String[] a) throws Exception {
		switch (a[0]) {
		case "wait":
			pump(Long.parseLong(a[1]));
			break;
		case "tap":
			drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
			break;
		case "drag":
			drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			break;
		case "key":
			key(Integer.parseInt(a[1]));
			break;
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "menu":
			menu(a.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length)) : null);
			break;
		case "dialog":
			dialog(a[1]);
			break;
		case "shot":
			shot(a[1]);
			break;
		default:
			System.out.println("Unknown step: " + a[0]);
		}
		pump(20);
	}

	/** A new game canvas made current with its loop stopped, so that a test runs its frames. */
	public static CCanvas drivenCanvas() throws InterruptedException {
		CCanvas.keyState = 0;
		CCanvas c = new CCanvas();
		Thread t = c.loop;
		c.loop = null;
		t.join();
		MainMIDlet.display.setCurrent(c);
		return c;
	}

	/** Stops System.exit (safeExit ends with it) and records it instead. */
	public static void trapExit() {
		exited = false;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited = true;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	public static BriviroActivity start() {
		activity = Robolectric.buildActivity(BriviroActivity.class).setup().get();
		lastDialog = null;
		pump(100);
		return activity;
	}

	/**
	 * Closes the dialogs still open at a test's end. The app shows them from threads with Loopers of
	 * their own (MainMIDlet.buy, BriviroActivity.ShowIsSave), which outlive the test; a dialog left
	 * showing would draw its next frame after Robolectric has reset the display for the next test.
	 */
	public static void stop() {
		pump(100); // a thread on its way gets its Looper
		for (int round = 0; round < 2; round++) {
			for (Looper l : ShadowLooper.getAllLoopers())
				if (l != Looper.getMainLooper() && l.getThread().isAlive())
					shadowOf(l).idle(); // its work is done: a dialog on its way is showing
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing())
					d.dismiss(); // posted to the dialog's own thread
		}
	}

	/** Lets the app run for ms of real time: the main looper and its clock follow the wall clock. */
	public static void pump(long ms) {
		long start = java.time.Clock.systemUTC().millis(), last = start;
		while (true) {
			long now = java.time.Clock.systemUTC().millis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != lastDialog && d != null && d.isShowing()) {
				lastDialog = d;
				System.out.println("[dialog] " + shadowOf(d).getTitle() + (d instanceof AlertDialog ? " / " + shadowOf((AlertDialog) d).getMessage() : ""));
			}
			if (now - start >= ms || exited)
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void touch(View v, int action, long down, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A touch from (x1,y1) to (x2,y2) in screen coordinates, sent to the activity at view scale. */
	public static void drag(int x1, int y1, int x2, int y2) {
		View v = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float sx = (float) v.getWidth() / BriviroView.virtualScreen.getWidth();
		float sy = (float) v.getHeight() / BriviroView.virtualScreen.getHeight();
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down, at[0] + (x1 + 0.5f) * sx, at[1] + (y1 + 0.5f) * sy);
		int n = x1 == x2 && y1 == y2 ? 0 : 8;
		for (int i = 1; i <= n; i++) {
			pump(16);
			touch(v, MotionEvent.ACTION_MOVE, down, at[0] + (x1 + (x2 - x1) * i / n + 0.5f) * sx, at[1] + (y1 + (y2 - y1) * i / n + 0.5f) * sy);
		}
		pump(50);
		touch(v, MotionEvent.ACTION_UP, down, at[0] + (x2 + 0.5f) * sx, at[1] + (y2 + 0.5f) * sy);
	}

	/** A key press and release, to the showing dialog if there is one (as Android does), else the activity. */
	public static void key(int code) {
		Dialog d = ShadowDialog.getLatestDialog();
		boolean toDialog = d != null && d.isShowing();
		for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
			KeyEvent e = new KeyEvent(action, code);
			if (toDialog)
				d.dispatchKeyEvent(e);
			else
				activity.dispatchKeyEvent(e);
			pump(30);
		}
	}

	/** Builds the options menu as Android does, prints it, and selects the item titled title. */
	public static List<String> menu(String title) {
		RoboMenu m = new RoboMenu(activity);
		activity.onCreateOptionsMenu(m);
		activity.onPrepareOptionsMenu(m);
		List<String> titles = new java.util.ArrayList<String>();
		MenuItem pick = null;
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			titles.add(String.valueOf(it.getTitle()));
			if (title != null && title.equalsIgnoreCase(String.valueOf(it.getTitle())))
				pick = it;
		}
		System.out.println("[menu] " + titles);
		if (pick != null)
			activity.onOptionsItemSelected(pick);
		else if (title != null)
			System.out.println("No menu item " + title);
		return titles;
	}

	/** Presses ok (positive) or cancel (negative) on the latest alert dialog. */
	public static void dialog(String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			System.out.println("No dialog is showing.");
			return;
		}
		boolean ok = button.matches("(?i)ok|yes|positive");
		((AlertDialog) d).getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog runs its listener from a message
	}

	/** Runs r, then waits for a new dialog and returns it. */
	public static AlertDialog dialogAfter(Runnable r) {
		Dialog old = ShadowDialog.getLatestDialog();
		r.run();
		for (int i = 0; i < 100; i++) {
			pump(30);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != old && d != null && d.isShowing())
				return (AlertDialog) d;
		}
		throw new AssertionError("no dialog");
	}

	/** Presses the button which on d, then waits for its listener, which runs on the dialog's own thread. */
	public static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		for (int i = 0; i < 100 && d.isShowing(); i++)
			pump(30);
		pump(100);
	}

	/** Writes the 480x320 game screen as PNG. */
	public static void shot(String file) throws Exception {
		Bitmap s = BriviroView.virtualScreen;
		Bitmap copy;
		synchronized (s) {
			copy = s.copy(Bitmap.Config.ARGB_8888, true);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		View dv = d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
		if (dv != null && dv.getWidth() > 0) { // the open dialog, drawn over the game at the view's scale
			View v = DeviceManager.device.getSurfaceUpdater().getSurfaceView();
			float k = Math.min((float) copy.getWidth() / v.getWidth(), (float) copy.getHeight() / v.getHeight());
			android.graphics.Canvas cv = new android.graphics.Canvas(copy);
			cv.drawColor(0x80000000);
			cv.translate((copy.getWidth() - dv.getWidth() * k) / 2, (copy.getHeight() - dv.getHeight() * k) / 2);
			cv.scale(k, k);
			dv.draw(cv);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Object cur = javax.microedition.lcdui.Display.getCurrentDisplayAccess().getCurrent();
		System.out.println("[shot] " + file + " showing " + (cur == null ? null : cur.getClass().getSimpleName()));
	}
}
