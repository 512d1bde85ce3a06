/*
 * Runs the start-up screens on a thread of its own, then hands the display to the game canvas. The
 * run loop steps through three phases held in static flags: a two-second game logo, a sound prompt
 * answered by soft key or touch, and a frame-by-frame logo animation driven by the logoInfo table.
 * paint and drawLogo render whichever phase is current. When the thread ends, it releases the
 * player and images, records the sound choice in CCanvas and shows a new CCanvas.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class splashCanvas extends Canvas implements Runnable {

    private volatile Thread splashThread;
    Image[] logo;
    Image gamelogo;
    Image soundask;
    Player play;
    public static int G_music;
    public static boolean enableSoundEffect = false;
    /**
     * The phase flags and index are static, so their values outlive this canvas.
     */
    public static boolean showLogoEffect = true;
    public static boolean showGameLogo = true;
    public static boolean showSoundAsk = true;
    public static int sleeptime = 40;
    /**
     * Soft-key codes for the sound prompt. keyPressed also accepts -21 and -22 for the same
     * answers.
     */
    int leftKey = -6, rightKey = -7;
    long lastTime = 0;
    public static int index = 0;

    Image transImg1 = null, transImg2 = null;

    Image bg = null;
    int[] widoff = {35, 88, 140};
    int[] heioff0 = {16, 14, 5, 1, -3, -2, 2};
    int[] heioff1 = {18, 15, -2, 0};
    int[] heioff2 = {16, 12, 2, -8, -12};
    int hei5 = 72;
    /**
     * Each row is one animation frame: three pairs of (image type, y offset) for the left, middle
     * and right columns, then the frame delay in ms at position 6. Type -1 draws nothing, types 3
     * and 4 also force the left or right column x, and type 5 follows the overlay rules in
     * drawLogo. Example: the first row draws logo[2], logo[0] and logo[1] at x 35, 88 and 140, all
     * at y 102, then holds for 500 ms.
     */
    int[][] logoInfo = {
		    //{logoType1,logoPointY1,logoType2,logoPointY2,logoType3,logoPointY3,time}
            {2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500},
		{2, heioff0[2], 0, heioff0[2], 1, heioff0[2], sleeptime},
		{2, heioff0[1], 0, heioff0[1], 1, heioff0[1], sleeptime},
		{2, heioff0[0], 0, heioff0[0], 1, heioff0[0], sleeptime, 2},

	{-1, heioff1[0], -1, heioff1[0], -1, heioff1[0], sleeptime},
		{-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
		{-1, heioff1[0], 5, heioff1[1], -1, heioff1[0], sleeptime},
		{-1, heioff1[0], 5, heioff1[2], -1, heioff1[0], sleeptime},
		{-1, heioff1[0], 5, heioff1[3], -1, heioff1[0], sleeptime},
		{-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
		{-1, heioff1[0], 5, heioff1[1], 5, heioff1[0], sleeptime, 1},
		{-1, heioff1[0], 5, heioff1[2], 5, heioff1[1], sleeptime},
		{5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
		{5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
		{5, heioff1[2], 5, heioff1[1], 5, heioff1[0], sleeptime},
		{5, heioff1[3], 5, heioff1[2], 5, heioff1[1], sleeptime},
		{5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
		{5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
		{5, heioff1[2], 2, heioff0[0], 5, heioff1[0], sleeptime},
		{5, heioff1[3], 2, heioff0[1], 5, heioff1[1], sleeptime},
		{5, heioff1[0], 2, heioff0[2], 5, heioff1[2], sleeptime},
		{5, heioff1[1], 2, heioff0[3], 5, heioff1[3], sleeptime},
		{5, heioff1[2], 2, heioff0[4], 5, heioff1[0], sleeptime},
		{5, heioff1[3], 2, heioff0[5], 5, heioff1[1], sleeptime},
		{3, heioff0[0], 2, heioff0[6], 5, heioff1[2], sleeptime},
		{3, heioff0[1], 2, heioff0[6], 5, heioff1[3], sleeptime},
		{3, heioff0[2], 2, heioff0[6], 5, heioff1[0], sleeptime},
		{3, heioff0[3], 2, heioff0[6], 5, heioff1[1], sleeptime},
		{3, heioff0[4], 2, heioff0[6], 5, heioff1[2], sleeptime},
		{3, heioff0[5], 2, heioff0[6], 5, heioff1[3], sleeptime},
		{4, heioff0[0], 2, heioff0[6], 3, heioff0[6], sleeptime},
		{4, heioff0[1], 2, heioff0[6], 3, heioff0[6], sleeptime},
		{4, heioff0[2], 2, heioff0[6], 3, heioff0[6], sleeptime},
		{4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000}

    };

    int deviceScreenWidth, deviceScreenHeight,
            screenWidth, screenHeight;

    public splashCanvas() {

	this.setFullScreenMode(true);
	deviceScreenWidth = getWidth();
	deviceScreenHeight = getHeight();

	// Layout uses a fixed 240x320 area whatever the device size read above. The device size only
	// sizes the first black fill in paint.
	screenWidth = 240;
	screenHeight = 320;

	init();
	initSound();

	splashThread = new Thread(this);
	splashThread.start();

    }

    public synchronized void StopThread() {
	if (splashThread != null) {
	    splashThread = null;
	}
    }

    public void clear() {
	gamelogo = null;
	soundask = null;
	bg = null;
	logo = null;
	transImg1 = null;
	transImg2 = null;
	play = null;
    }

    public void drawLogo(Graphics g) {
	g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
	g.setColor(0x0);
	g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	g.drawImage(bg, 0, 0, 0);
	for (int i = 0; i < 3; i++) {
	    if (logoInfo[index][i * 2] != -1) {
		int drawX = widoff[i];
		if (logoInfo[index][i * 2] == 3) {
		    drawX = widoff[0];
		} else if (logoInfo[index][i * 2] == 4) {
		    drawX = widoff[2];
		}
		// Type 5 chooses its image by the offset value rather than moving it: 18 draws transImg1
		// at y hei5+1, 15 draws logo[5] centred at y 100, -2 draws transImg2 at y hei5, and 0
		// draws nothing. The small array shifts the middle and right columns one pixel left.
		if (logoInfo[index][i * 2] == 5) {
			if(logoInfo[index][i*2+1] == heioff1[0]){
			g.drawImage(transImg1, drawX + new int[]{0, -1, -1}[i],
				hei5 + 1, Graphics.HCENTER | Graphics.TOP);
			} else if(logoInfo[index][i*2+1] == heioff1[1]){
			g.drawImage(logo[logoInfo[index][i * 2]], drawX,
				100, Graphics.HCENTER | Graphics.VCENTER);
			} else if(logoInfo[index][i*2+1] == heioff1[2]){
			g.drawImage(transImg2, drawX + new int[]{0, -1, -1}[i],
				hei5, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
		    // Other types draw logo[type] centred on the column x at 100 plus the offset, so an
		    // offset of 16 puts it at y 116.
		    g.drawImage(logo[logoInfo[index][i * 2]], drawX, 100 + logoInfo[index][i * 2 + 1],
			    Graphics.HCENTER | Graphics.VCENTER);
		}
	    }
	}
	g.setClipOver();
    }

    /**
     * A failed load skips every later load and leaves those fields null.
     */
    public void init() {
	try {
	    gamelogo = Image.createImage("/logo/we.png");
	    soundask = Image.createImage("/logo/soundAsk.png");
	    bg = Image.createImage("/logo/bg.png");
	    logo = new Image[6];
	    for (int i = 0; i < logo.length; i++) {
		logo[i] = Image.createImage("/logo/logo" + i + ".png");
	    }
	    transImg1 = Image.createImage("/logo/logo51.png");
	    transImg2 = Image.createImage("/logo/logo52.png");
	} catch (Exception e) {
	    System.out.println("there is a error when init");
	}
    }

    /**
     * Any failure is swallowed, which leaves play null if the player could not be created.
     */
    public void initSound() {

	try {
	    play = Manager.createPlayer(MainMIDlet.instance.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
	    //如果播放前没有realize,start()会调用realize
	    play.realize();

	    //设置播放声音
	    VolumeControl vc = (VolumeControl) play.getControl("VolumeControl");
	    if (vc != null) {
		//这个范围在 0~100 之间
		vc.setLevel(60);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Acts only while the prompt is up. The left answer turns sound on and sets the game's
     * background music volume to 20, and the right answer turns it off. Either one ends the prompt
     * loop in run.
     */
    public void keyPressed(int key) {
	if (showSoundAsk) {
	    if (key == leftKey || key == -21) {
		CCanvas.backMusic.vol = 20;
		enableSoundEffect = true;
		showLogoEffect = true;
		showSoundAsk = false;
	    } else if (key == rightKey || key == -22) {
		enableSoundEffect = false;
		showLogoEffect = true;
		showSoundAsk = false;
	    }
	}
    }

    public void keyReleased(int key) {
    }

    public void paint(Graphics g) {
	g.setColor(0x000000);
	g.fillRect(0, 0, deviceScreenWidth, deviceScreenHeight);
	g.setClip(0, 0, screenWidth, screenHeight);
	// With no prompt image, the logo is centred. Otherwise, if half the space left by the prompt
	// exceeds half the logo height, the logo and prompt are centred as one block; if not, the logo
	// sits directly above the bottom-aligned prompt. The shift halves the whole difference: with
	// logo 100 and prompt 60, (320-60)/2 = 130 > 50, so y = 160 >> 1 = 80.
	if (showGameLogo) {
	    g.setColor(0x000000);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    if (soundask == null) {
		g.drawImage(gamelogo, screenWidth / 2, screenHeight / 2 - gamelogo.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
	    } else if ((screenHeight - soundask.getHeight()) / 2 > gamelogo.getHeight() / 2) {
		g.drawImage(gamelogo, screenWidth / 2, (screenHeight - gamelogo.getHeight() - soundask.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
	    } else {
		g.drawImage(gamelogo, screenWidth / 2, screenHeight - gamelogo.getHeight() - soundask.getHeight(), Graphics.HCENTER | Graphics.TOP);
	    }
	} else if (showSoundAsk) {
	    g.setColor(0x000000);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    if ((screenHeight - soundask.getHeight()) / 2 > gamelogo.getHeight() / 2) {
		g.drawImage(gamelogo, screenWidth / 2, (screenHeight - gamelogo.getHeight() - soundask.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
	    } else {
		g.drawImage(gamelogo, screenWidth / 2, screenHeight - gamelogo.getHeight() - soundask.getHeight(), Graphics.HCENTER | Graphics.TOP);
	    }
	    g.drawImage(soundask, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
	} else if (showLogoEffect) {
	    g.setColor(0x000000);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    g.translate(((screenWidth - bg.getWidth()) >> 1), ((screenHeight - bg.getHeight()) >> 1));
	    drawLogo(g);
	    g.translate(-(screenWidth - bg.getWidth()) >> 1, -(screenHeight - bg.getHeight()) >> 1);
	} else {
	    g.setColor(0x0);
	    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	    g.setClipOver();
	}
    }

    /**
     * When sound is declined, the player is closed and discarded, so no later call can start it.
     */
    public void playSound() {
	try {
	    if (enableSoundEffect) {
		if (play != null) {
		    play.start();
		}
	    } else {
		play.close();
		play = null;
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Maps the 40x40 bottom corners of the 240x320 area to the two soft keys, so the prompt can be
     * answered by touch.
     */
    public void pointerPressed(int x, int y) {
	if (x > 0 && x < 40 && y > 280 && y < 320) {
	    keyPressed(leftKey);
	}
	if (x > 200 && x < 240 && y > 280 && y < 320) {
	    keyPressed(rightKey);
	}
    }

    public void run() {
	try {
	    if (showGameLogo) {
		repaint();
		serviceRepaints();
		Thread.sleep(2000);
		showGameLogo = false;
	    }
	    while (showSoundAsk) {
		repaint();
		serviceRepaints();
		Thread.sleep(200);
	    }
	    while (showLogoEffect) {
		if (index == 0) {
		    playSound();
		}
		repaint();
		serviceRepaints();
		Thread.sleep(logoInfo[index][6]);
		index++;

		// Tops up each pass to at least sleeptime ms since the previous pass. The first pass only
		// records the time.
		if (lastTime == 0) {
		    lastTime = System.currentTimeMillis();
		} else {
		    long dtime = System.currentTimeMillis() - lastTime;
		    if (dtime < sleeptime) {
			Thread.sleep(sleeptime - dtime);
		    }
		    lastTime = System.currentTimeMillis();
		}
		if (index >= logoInfo.length) {
		    showLogoEffect = false;
		}
	    }
	    if (!showLogoEffect) {
		Thread.sleep(2000);
	    }
	} catch (Exception e) {
	} finally {
	    // Runs after normal completion or any exception, so the player is closed, the resources
	    // are dropped and the game canvas is shown in every case, with isMusic set before that
	    // canvas is built.
	    StopThread();
	    if (this.play != null) {
		this.play.close();
		this.play = null;
	    }
	    this.clear();
	    //进入游戏
	    try {
		CCanvas.isMusic = enableSoundEffect; // the sound prompt's answer: music, and with it the effects
		MainMIDlet.display.setCurrent(new CCanvas());
	    } catch (Exception e) {
	    }
	}
    }
}
