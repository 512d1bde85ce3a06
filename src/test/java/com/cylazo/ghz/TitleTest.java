/*
 * Drives the game canvas one frame at a time in a landscape 800x480 dp configuration, with native
 * graphics and a paused main looper. It checks title buttons, the help screen, the opening
 * cutscene, the system menu, the stripe transition, random numbers, key mapping, touch hit tests,
 * the image carousel and image loading. setUp starts the app, sets the title status and takes a
 * canvas whose own loop thread has been stopped, so the tests run frames themselves through
 * frame() or tap. gameStatus, gototitle, maxTime and key state are static on CCanvas, so a test
 * sets what it relies on before using it.
 */
package com.cylazo.ghz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.briviro.MidpRunner;
import org.briviro.StartApp;
import org.briviro.core123.BriviroView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Title, help, opening cutscene and system menu through the game canvas, driven frame by frame. */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TitleTest {
	BriviroActivity a;
	CCanvas c;

	/** The app started; the game canvas as the splash makes it, its loop stopped so the test runs the frames. */
	@Before
	public void setUp() throws Exception {
		a = StartApp.start();
		// gameStatus is static and outlives a test, so it is set before the canvas exists and its
		// first frame runs.
		CCanvas.gameStatus = CCanvas.GS_TITLE;
		c = StartApp.drivenCanvas();
		c.frame();
	}

	@After
	public void tearDown() {
		// The static current canvas outlives the test; its loop field is cleared after each one.
		CCanvas.canvas.loop = null;
	}

	/**
	 * Press and release at the same point, then one frame so the canvas acts on the touch.
	 */
	void tap(int x, int y) {
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
		c.frame();
	}

	void tapButton(MyButton b) {
		// Five pixels in from the image's top-left corner puts the touch inside the button rather
		// than on its edge.
		tap(b.image.img_x + 5, b.image.img_y + 5);
	}

	@Test
	public void titleButtonsOpenLoadHelpAndExitPrompt() {
		tapButton(c.NewMainMenu[1]);
		assertTrue(c.drawLUI);
		c.drawLUI = false;
		tapButton(c.NewMainMenu[2]);
		assertTrue(c.drawHelp);
		tap(50, 140); // the third tab: a text page
		assertEquals(2, c.help.index);
		assertNotNull(c.help.lst_string);
		c.pointerPressed(50, 250); // the four tabs fit their column: a drag up there leaves them in place
		c.pointerDragged(50, 200);
		c.pointerReleased(50, 200);
		assertEquals(0, c.help.MyMove);
		c.MykeyPressed(KeyEvent.KEYCODE_ESCAPE);
		assertFalse(c.drawHelp);
		c.frame();
		tapButton(c.NewMainMenu[3]);
		// Work posted to the paused main looper runs only when the looper is idled, which the exit
		// prompt needs before isShownExit is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isShownExit);
		assertEquals(CCanvas.GS_TITLE, CCanvas.gameStatus);
	}

	@Test
	public void newGamePlaysTheCutsceneThenEntersTheMap() {
		// ownTeam is cleared first so the next assertion proves that New game builds a team.
		c.ownTeam = null;
		tapButton(c.NewMainMenu[0]);
		assertNotNull(c.ownTeam);
		assertEquals(CCanvas.GS_CG, CCanvas.gameStatus);
		ArrayList<Integer> scenes = new ArrayList<Integer>();
		int sky = 0;
		// Each change of CG_Status is recorded, with a cap of 2000 frames; the final 0 is recorded
		// while gameStatus is still GS_CG. The sky colour is sampled at x 470 of the 480-wide
		// virtual screen during scene 6.
		for (int i = 0; i < 2000 && CCanvas.gameStatus == CCanvas.GS_CG; i++) {
			// Unboxing the stored Integer makes this a comparison of values, not references.
			if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != c.cg.CG_Status) {
				scenes.add((int) c.cg.CG_Status);
			}
			c.frame();
			// cg is checked for null because the cutscene object is dropped when the cutscene
			// ends.
			if (c.cg != null && c.cg.CG_Status == 6 && c.cg.cg1Num == 1) {
				sky = BriviroView.virtualScreen.getPixel(470, 5) & 0xffffff;
			}
		}
		assertEquals(Arrays.asList(1, 2, 3, 4, 3, 5, 6, 0), scenes);
		assertEquals(0x5a96dc, sky); // scene 6's background reaches the right edge
		assertNull(c.cg);
		assertTrue(CCanvas.gameStatus != CCanvas.GS_CG && CCanvas.gameStatus != CCanvas.GS_TITLE);
	}

	@Test
	public void systemMenuBackToTitleWithNoThenYes() {
		CCanvas.gameStatus = CCanvas.GS_MAP;
		c.MykeyPressed(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(c.drawSystemMenu);
		c.frame();
		tapButton(c.sysMenu[0]);
		assertTrue(c.drawSUI); // save on the map opens the save screen
		c.drawSUI = false;
		// ButtonTrue opens the confirmation. No closes it and keeps the map; then Yes returns to
		// the title and closes both menus.
		tapButton(c.ButtonTrue);
		assertTrue(c.drawIsOk);
		tapButton(c.isBackNo);
		assertFalse(c.drawIsOk);
		assertEquals(CCanvas.GS_MAP, CCanvas.gameStatus);
		tapButton(c.ButtonTrue);
		tapButton(c.isBackYes);
		assertEquals(CCanvas.GS_TITLE, CCanvas.gameStatus);
		assertFalse(c.drawSystemMenu || c.drawIsOk);
		// in battle, save only shows the "can't save" notice
		CCanvas.gameStatus = CCanvas.GS_BATTLE;
		c.SystemMenuChoice(0);
		assertTrue(c.NotSaveGame && !c.drawSUI);
	}

	@Test
	public void gototitleReturnsToTheTitle() {
		CCanvas.gameStatus = CCanvas.GS_MAP;
		CCanvas.gototitle = true;
		// One frame on the map is enough for the gototitle flag to switch to the title and be
		// cleared.
		c.frame();
		assertEquals(CCanvas.GS_TITLE, CCanvas.gameStatus);
		assertFalse(CCanvas.gototitle);
	}

	@Test
	public void screenshotsStepsToTheEndThenStartsOver() {
		Image img = Image.createImage(40, 40);
		Graphics g = img.getGraphics();
		// Screenshots counts its steps in the static maxTime, so it is zeroed first; with these
		// arguments the fourth call reports the end and leaves maxTime at 0 for the next run.
		CCanvas.maxTime = 0;
		assertFalse(CCanvas.Screenshots(g, 0, 0, 0, 40, 40, 4, 1, 8));
		assertEquals(0, img.getBitmap().getPixel(0, 1) & 0xffffff); // 8 * 1/4 = 2 rows of each stripe closed
		assertEquals(0xffffff, img.getBitmap().getPixel(0, 2) & 0xffffff);
		assertFalse(CCanvas.Screenshots(g, 0, 0, 0, 40, 40, 4, 1, 8));
		assertFalse(CCanvas.Screenshots(g, 0, 0, 0, 40, 40, 4, 1, 8));
		assertTrue(CCanvas.Screenshots(g, 0, 0, 0, 40, 40, 4, 1, 8));
		assertEquals(0, CCanvas.maxTime);
	}

	@Test
	public void randomStaysInItsRange() {
		for (int i = 0; i < 200; i++) {
			// Results lie from the second argument up to, but not including, the third: here 3, 4
			// or 5.
			int r = CCanvas.random(2, 3, 6);
			assertTrue(r >= 3 && r < 6);
		}
		// With equal second and third arguments the result is that value.
		assertEquals(5, CCanvas.random(2, 5, 5));
	}

	@Test
	public void keyCodesMapToGameKeys() {
		// Each pair is an Android key code and the game key it must set; -5 and -7 are game codes
		// passed straight in. EndFrame must clear the pressed state before the next pair.
		int[][] map = {{KeyEvent.KEYCODE_DPAD_UP, 1}, {KeyEvent.KEYCODE_8, 6}, {KeyEvent.KEYCODE_DPAD_LEFT, 2}, {KeyEvent.KEYCODE_6, 5},
			{KeyEvent.KEYCODE_DPAD_CENTER, 8}, {KeyEvent.KEYCODE_SOFT_LEFT, -6}, {KeyEvent.KEYCODE_ESCAPE, -7}, {-5, 8}, {-7, -7}};
		for (int[] m : map) {
			c.MykeyPressed(m[0]);
			assertTrue(m[0] + " -> " + m[1], CCanvas.isKeyPrCode(m[1]));
			c.EndFrame();
			assertFalse(CCanvas.isKeyPrCode(m[1]));
		}
		assertEquals("the Menu key is left to Android's options menu", 0, CCanvas.AndroidKey(KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void touchPointHitTest() {
		assertFalse(c.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H));
		c.pointerPressed(10, 20);
		assertTrue(c.PressedPoi(10, 20, 1, 1));
		assertFalse(c.PressedPoi(11, 20, 1, 1));
		// A 10-wide box from x 0 covers x 0 to 9, so the press at x 10 misses: the right edge is
		// excluded, as the 1x1 box at x 11 also shows.
		assertFalse(c.PressedPoi(0, 0, 10, 30));
		// Setx clears the press, so even a full-screen box misses again.
		c.Setx();
		assertFalse(c.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H));
	}

	@Test
	public void carouselDrawsInItsWindowAndCentresItsIndex() {
		Image[] imgs = new Image[5];
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = Image.createImage(20, 20);
			Graphics ig = imgs[i].getGraphics();
			// Colours are 0x202020 times one to five, so image 3 fills with 0x808080.
			ig.setColor(0x202020 * (i + 1));
			ig.fillRect(0, 0, 20, 20);
		}
		// three of five shown, image 2 centred on x 100: slots at x 30 (hidden), 60, 90, 120 and 150 (hidden)
		DraggedImage d = new DraggedImage(imgs, 100, 50, 10, 2, 3, true, false);
		Image screen = Image.createImage(200, 60);
		Graphics g = screen.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 200, 60);
		d.drawFullDragged(g);
		assertEquals(0x808080, screen.getBitmap().getPixel(125, 40) & 0xffffff); // image 3
		assertEquals(0xffffff, screen.getBitmap().getPixel(155, 40) & 0xffffff); // image 4 stays hidden
		assertEquals(2, d.getMeID());
		new DraggedImage(imgs, 100, 50, 10, 4, 5, true, false).drawFullDragged(g); // five shown around the last: wraps to the first
	}

	@Test
	public void createImageAppendsPng() {
		// createImage adds .png itself, so a name that already ends in .png loads nothing and
		// returns null.
		assertEquals(280, CCanvas.createImage("/cg0").getWidth());
		assertNull(CCanvas.createImage("/cg0.png"));
	}
}
