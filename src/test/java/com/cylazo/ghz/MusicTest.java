package com.cylazo.ghz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Display;

import org.briviro.MidpRunner;
import org.briviro.StartApp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The splash's sound prompt decides the music: No leaves the game silent, Yes plays the title's track, then the map's. */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MusicTest {
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	@After
	public void tearDown() {
		CCanvas.canvas.loop = null;
	}

	/** The players that are playing now. */
	private List<MediaPlayer> playing() {
		List<MediaPlayer> on = new ArrayList<MediaPlayer>();
		for (MediaPlayer p : players)
			if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
				on.add(p);
		return on;
	}

	/** Answers the splash's prompt at its bottom corner x and waits for the game canvas it hands over to. */
	private static void answer(int x) {
		StartApp.pump(2300);
		CCanvas before = CCanvas.canvas;
		StartApp.drag(x, 300, x, 300);
		for (int i = 0; i < 100 && (CCanvas.canvas == before || !(Display.getCurrentDisplayAccess().getCurrent() instanceof CCanvas)); i++)
			StartApp.pump(100);
		assertTrue(Display.getCurrentDisplayAccess().getCurrent() instanceof CCanvas);
	}

	@Test
	public void soundPromptAnswerSilencesOrPlaysTheMusic() throws Exception {
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		StartApp.start();
		answer(220); // No
		assertFalse(CCanvas.backMusic.bass_playing);
		assertTrue(playing().isEmpty());

		// the splash of a new start (its statics as a new process has them), answered Yes
		splashCanvas.showGameLogo = splashCanvas.showSoundAsk = splashCanvas.showLogoEffect = true;
		splashCanvas.index = 0;
		MainMIDlet.display.setCurrent(new splashCanvas());
		answer(20);
		assertTrue(CCanvas.backMusic.bass_playing);
		assertEquals(0, CCanvas.backMusic.bass_last);
		assertEquals(1, playing().size());
		assertTrue(playing().get(0).isLooping());

		// a new game: the map's track (map0's 1) takes over
		CCanvas c = StartApp.drivenCanvas();
		c.TitleChoice(0);
		for (int i = 0; i < 3000 && CCanvas.gameStatus != CCanvas.GS_MAP; i++)
			c.frame();
		assertEquals(CCanvas.GS_MAP, CCanvas.gameStatus);
		assertEquals(1, CCanvas.backMusic.bass_last);
		assertTrue(CCanvas.backMusic.bass_playing);
		assertEquals(1, playing().size());

		// effects 1 and 2 load while track 1 plays; the track goes on, not started again
		int n = players.size();
		CCanvas.backMusic.InitWPlayer(1);
		CCanvas.backMusic.InitWPlayer(2);
		CCanvas.backMusic.bass_play(1);
		assertNotNull(CCanvas.backMusic.sound2);
		assertEquals(n, players.size());
	}
}
