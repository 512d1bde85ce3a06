package com.cylazo.ghz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.StartApp;
import org.briviro.core123.BriviroView;
import org.briviro.core123.VirtualDeviceManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.briviro.MidpRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The app as a user starts it: splash frames on the screen, its prompt, the game canvas, the options menu, Back. */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {
	@After
	public void tearDown() {
		System.setSecurityManager(null);
		if (CCanvas.canvas != null)
			CCanvas.canvas.loop = null; // ends the game loop, as the process end would
	}

	private static int rgb(Bitmap b, int x, int y) {
		synchronized (BriviroView.virtualScreen) {
			return b.getPixel(x, y) & 0xFFFFFF;
		}
	}

	@Test
	public void splashThenGameMenuAndBack() {
		StartApp.trapExit();
		BriviroActivity a = StartApp.start();
		Displayable splash = Display.getCurrentDisplayAccess().getCurrent();
		assertTrue(splash instanceof splashCanvas);

		// the logo frame is in the screen Bitmap, and the device's layer draws it scaled on the view
		Bitmap screen = BriviroView.virtualScreen;
		int logo = rgb(screen, 120, 100);
		assertTrue("logo drawn", logo != 0);
		Bitmap view = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		VirtualDeviceManager.onDraw(new android.graphics.Canvas(view), null);
		assertEquals(logo, rgb(view, 200, 150));

		// after 2 s the sound prompt; its bottom-left corner answers yes
		StartApp.pump(2300);
		assertTrue("prompt drawn", rgb(screen, 20, 300) != 0);
		assertTrue(splashCanvas.showSoundAsk);
		StartApp.drag(20, 300, 20, 300);
		assertFalse(splashCanvas.showSoundAsk);
		assertTrue(splashCanvas.enableSoundEffect);
		// the animated logo plays, then the splash hands over to the game canvas
		for (int i = 0; i < 100 && !(Display.getCurrentDisplayAccess().getCurrent() instanceof CCanvas); i++)
			StartApp.pump(100);
		Displayable game = Display.getCurrentDisplayAccess().getCurrent();
		assertTrue("game canvas shown", game instanceof CCanvas);

		// the options menu: the screen's Commands, then About and Exit
		Command hint = new Command("Hint", 1, 1);
		final Command[] got = new Command[1];
		game.addCommand(hint);
		game.setCommandListener((c, d) -> got[0] = c);
		String about = a.getString(R.string.about), exit = a.getString(R.string.exit_briviro);
		assertEquals(Arrays.asList("Hint", about, exit), StartApp.menu("Hint"));
		assertSame(hint, got[0]);
		StartApp.menu(about);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(about, shadowOf(d).getTitle());
		d.dismiss();
		StartApp.menu(exit);
		assertTrue(a.isShownExit);
		StartApp.dialog("cancel");
		assertFalse(a.isShownExit);

		// Back: the exit prompt; OK exits
		StartApp.key(KeyEvent.KEYCODE_BACK);
		assertTrue(a.isShownExit);
		assertFalse(a.isFinishing());
		try {
			StartApp.dialog("ok");
			fail("no exit");
		} catch (SecurityException e) {
			assertTrue(StartApp.exited);
		}
		assertTrue(a.isFinishing());
	}
}
