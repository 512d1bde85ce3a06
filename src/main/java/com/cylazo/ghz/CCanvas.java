package com.cylazo.ghz;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.briviro.core123.DeviceManager;

import android.view.KeyEvent;

/**
 * The game's main canvas: one frame loop (update, then repaint) dispatching on gameStatus, the
 * input state, the shared drawing helpers and the game data.
 */
public class CCanvas extends Canvas implements Runnable {

	// ===== Screen, drawing, text, utilities =====
	public static CCanvas canvas = null;
	public static final int SCREEN_W = 480, SCREEN_H = 320;
	public int SCREEN_ZX = SCREEN_W >> 1;
	public static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
	public static final int FRAME_TIME = 40; // ms per frame, 25 fps
	public static byte FONT_WIDTH = 16, FONT_HIGHT = 18;
	public static int FONT_ROW_SIZE = 26; // characters per cutscene caption row
	public Font s_Font = null;
	public static Image infoImage = null, selMImage1 = null;
	public static Image[] menuImage = new Image[3];
	// Screenshots: a transition of SCREEN_MEASURE steps, SCREEN_TIME steps per call, in stripes of INTERVAL pixels
	public static int SCREEN_MEASURE = 10, SCREEN_TIME = 1, INTERVAL = 16;
	public static int maxTime = 0;
	public int menuBx, menuBy, menuBw, menuBh;
	public Image loadBarImage = null, menuBtnImage = null;
	public static final int MENU_BTN_X = SCREEN_W - 64, MENU_BTN_Y = 4, MENU_BTN_W = 60, MENU_BTN_H = 28;
	public static Random rnd = new Random();
	public Thread loop = null;
	public boolean paused = false;
	public boolean inFrame = false;

	public CCanvas() {
		if (canvas != null) {
			canvas.loop = null; // the replaced canvas's loop ends
		}
		canvas = this;
		setFullScreenMode(true);
		s_Font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		if (s_Font.stringWidth("国") > 0) {
			FONT_WIDTH = (byte) s_Font.stringWidth("国");
			FONT_HIGHT = (byte) s_Font.getHeight();
			FONT_ROW_SIZE = (SCREEN_W - 30) / FONT_WIDTH;
		}
		infoImage = createImage("/info");
		selMImage1 = createImage("/selM1");
		for (int i = 0; i < menuImage.length; i++) {
			menuImage[i] = createImage("/menu-" + i);
		}
		LoadDatas();
		InitTitle();
		loop = new Thread(this);
		loop.setDaemon(true);
		loop.start();
	}

	public void run() {
		while (loop == Thread.currentThread()) {
			long t = System.currentTimeMillis();
			if (!paused) {
				try {
					frame();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			long d = FRAME_TIME - (System.currentTimeMillis() - t);
			waitAnyTime(d > 2 ? d : 2);
		}
	}

	/** One frame: queued input, update, repaint, then the end of the frame's key and touch state. */
	public void frame() {
		drawOk = true;
		RunEvents();
		inFrame = true;
		update();
		repaint();
		serviceRepaints();
		inFrame = false;
		EndFrame();
	}

	public void update() {
		switch (gameStatus) {
		case GS_TITLE:
			UpdateTitle();
			break;
		case GS_CG:
			UpdateCG();
			break;
		case GS_LOADMAP:
		case GS_MAP:
			UpdateMap();
			break;
		case GS_BATTLE:
			UpdateBattle();
			break;
		}
		if (gototitle) {
			GoToTitle();
		}
		UpdateSMS();
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		switch (gameStatus) {
		case GS_TITLE:
			drawTitle(g);
			break;
		case GS_CG:
			drawCGScreen(g);
			break;
		case GS_LOADMAP:
			drawLoadMap(g);
			break;
		case GS_MAP:
			drawMap(g);
			break;
		case GS_BATTLE:
			drawBattleScreen(g);
			break;
		}
		drawMenus(g);
		drawSMSUI(g);
	}

	protected void showNotify() {
		paused = false;
	}

	protected void hideNotify() {
		paused = true;
	}

	/** Loads path + ".png"; null when it can't be read. */
	public static Image createImage(String path) {
		try {
			return Image.createImage(path + ".png");
		} catch (Exception e) {
			System.out.println("createImage " + path + ": " + e);
			return null;
		}
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
		}
	}

	/** tran 0 none, 1 mirrored, 2 mirrored and turned 180 (upside down), 3 turned 180; x, y is the top-left corner. */
	public static void drawTranImage(Graphics g, Image img, int x, int y, int tran) {
		final int[] t = {0, 2, 1, 3};
		if (img != null) {
			drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), t[tran & 3], x, y, ANCHOR);
		}
	}

	/** The end cap of a divider: type 0 left, 1 right (mirrored). */
	public static void drawInfoImage(Graphics g, int x, int y, int type) {
		drawTranImage(g, infoImage, x, y, type == 1 ? 1 : 0);
	}

	/** Text in color with a one-pixel edge in edgeColor. */
	public static void drawRString(Graphics g, String s, int x, int y, int color, int edgeColor, int anchor) {
		g.setColor(edgeColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public static void drawRString(Graphics g, String s, int x, int y, int color, int edgeColor) {
		drawRString(g, s, x, y, color, edgeColor, ANCHOR);
	}

	/** A framed box of lines with the corner image at its corners; x is its left (centre with HCENTER in anchor), y its middle. */
	public static void drawRectString(Graphics g, Image corner, String[] lines, int x, int y, int padX, int padY, int bgColor, int textColor, int anchor) {
		Font f = canvas != null ? canvas.s_Font : Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		int w = 0;
		for (int i = 0; i < lines.length; i++) {
			w = Math.max(w, f.stringWidth(lines[i]));
		}
		w += padX * 2;
		int h = lines.length * FONT_HIGHT + padY * 2;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
		}
		y -= h >> 1;
		drawPanel(g, corner, x, y, w, h, bgColor);
		g.setColor(textColor);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + padX, y + padY + i * FONT_HIGHT, ANCHOR);
		}
	}

	/** A filled box with a gold frame and, when given, the corner ornament in its four corners. */
	public static void drawPanel(Graphics g, Image corner, int x, int y, int w, int h, int bgColor) {
		g.setColor(bgColor);
		g.fillRect(x, y, w, h);
		g.setColor(0xf9d752);
		g.drawRect(x, y, w - 1, h - 1);
		if (corner != null) {
			int cw = corner.getWidth(), ch = corner.getHeight();
			drawTranImage(g, corner, x, y, 0);
			drawTranImage(g, corner, x + w - cw, y, 1);
			drawTranImage(g, corner, x, y + h - ch, 2);
			drawTranImage(g, corner, x + w - cw, y + h - ch, 3);
		}
	}

	/** White text with a black outline. */
	public static void fontSide(String s, int x, int y, int anchor, Graphics g) {
		drawRString(g, s, x, y, 0xffffff, 0x000000, anchor);
	}

	/** Shows or hides the OK touch button (DrawTouchMap type 0) for the current frame. */
	public static void drawOkImage(boolean show) {
		drawOk = show;
	}

	/**
	 * One step of a screen transition in horizontal stripes over x, y, w, h: type 1 opens (the
	 * stripes shrink away), type 0 closes (they grow to black). Returns true at the last step and
	 * starts over at the next call.
	 */
	public static boolean Screenshots(Graphics g, int type, int x, int y, int w, int h, int measure, int time, int interval) {
		maxTime += time;
		if (maxTime > measure) {
			maxTime = measure;
		}
		int c = interval * (type == 1 ? measure - maxTime : maxTime) / measure;
		g.setClip(x, y, w, h);
		g.setColor(0);
		for (int i = y; i < y + h; i += interval) {
			g.fillRect(x, i, w, c);
		}
		if (maxTime >= measure) {
			maxTime = 0;
			return true;
		}
		return false;
	}

	/** The big panel of the skills, goods and result pages: sets menuBx/By/Bw/Bh; draws it when draw is true. */
	public void drawBackMenu(Graphics g, boolean draw) {
		menuBw = 240;
		menuBh = 250;
		menuBx = (SCREEN_W - menuBw) >> 1;
		menuBy = 20;
		if (draw) {
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			drawPanel(g, selMImage1, menuBx, menuBy, menuBw, menuBh, 0x1d2b4a);
		}
	}

	/** Loading screen with a progress bar at step of total. */
	public void DrawLoadBar(Graphics g, int step, int total) {
		if (loadBarImage == null) {
			loadBarImage = createImage("/loadbar");
		}
		int x = (SCREEN_W - 204) >> 1, y = 240;
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		drawImage(g, loadBarImage, x, y, ANCHOR);
		g.setColor(0x3ec23e);
		g.fillRect(x + 2, y + 2, 200 * Math.min(step, total) / Math.max(total, 1), 12);
		g.setColor(0xffffff);
		g.drawString("加载中…", SCREEN_ZX, y - FONT_HIGHT - 4, Graphics.TOP | Graphics.HCENTER);
	}

	public void DisposeLoadBarImage() {
		loadBarImage = null;
	}

	/** type 0: the menu button at the top right (MENU_BTN_*). */
	public void DrawImgState(Graphics g, int type) {
		if (type == 0) {
			if (menuBtnImage == null) {
				menuBtnImage = createImage("/menuBtn");
			}
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			drawImage(g, menuBtnImage, MENU_BTN_X, MENU_BTN_Y, ANCHOR);
		}
	}

	public static void waitAnyTime(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Uniform in [min, max); min when max <= min. type is unused (callers pass 2). */
	public static int random(int type, int min, int max) {
		return max <= min ? min : min + rnd.nextInt(max - min);
	}

	public static int limit(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	/** Splits s at every sep; empty fields are kept. */
	public static String[] StringSplit(String s, String sep) {
		Vector v = new Vector();
		int st = 0, e;
		while ((e = s.indexOf(sep, st)) != -1) {
			v.addElement(s.substring(st, e));
			st = e + sep.length();
		}
		v.addElement(s.substring(st));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	// ===== Input and touch =====
	/** Game key codes held in keyState: Canvas game actions and the soft keys. */
	public static final int KEY_UP = 1, KEY_LEFT = 2, KEY_RIGHT = 5, KEY_DOWN = 6, KEY_FIRE = 8, KEY_SOFT_L = -6, KEY_SOFT_R = -7;
	public static final int NO_TOUCH = -1000;
	public static final int EV_KEY = 0, EV_PRESS = 2, EV_DRAG = 3, EV_RELEASE = 4;
	public static int keyState = 0;
	public static int keyLife = 0; // frame ends the key state lives on
	public static boolean b_Move = false, b_Released = true;
	public static boolean[] dirpressed = new boolean[4];
	public static boolean drawOk = true;
	public int pressedAction = 0;
	public int touchX = NO_TOUCH, touchY = NO_TOUCH;
	public int touchLife = 0;
	public Vector events = new Vector();
	public static final int[][] TOUCH_KEYS = {
		{400, 250, 76, 30, -5}, {400, 44, 76, 30, -7},
		{412, 112, 32, 32, -1}, {412, 176, 32, 32, -2}, {380, 144, 32, 32, -3}, {444, 144, 32, 32, -4}};
	public static final String[] TOUCH_NAMES = {"确定", "返回", "↑", "↓", "←", "→"};

	/** Android key codes (BriviroActivity.onKeyDown) and negative MIDP codes (e.g. -5). */
	public void MykeyPressed(int keyCode) {
		Input(EV_KEY, keyCode < 0 ? MidpKey(keyCode) : AndroidKey(keyCode), 0);
	}

	/** The D-pad's centre is taken by the long-clickable view and never reaches the activity. */
	protected void keyPressed(int keyCode) {
		if (keyCode == -5)
			MykeyPressed(keyCode);
	}


	protected void pointerPressed(int x, int y) {
		Input(EV_PRESS, x, y);
	}

	protected void pointerDragged(int x, int y) {
		Input(EV_DRAG, x, y);
	}

	protected void pointerReleased(int x, int y) {
		Input(EV_RELEASE, x, y);
	}

	public static int MidpKey(int k) {
		switch (k) {
		case -1: case '2': return KEY_UP;
		case -2: case '8': return KEY_DOWN;
		case -3: case '4': return KEY_LEFT;
		case -4: case '6': return KEY_RIGHT;
		case -5: case '5': return KEY_FIRE;
		case -6: case -21: return KEY_SOFT_L;
		case -7: case -22: return KEY_SOFT_R;
		}
		return 0;
	}

	public static int AndroidKey(int k) {
		switch (k) {
		case KeyEvent.KEYCODE_DPAD_UP: case KeyEvent.KEYCODE_2: return KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN: case KeyEvent.KEYCODE_8: return KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT: case KeyEvent.KEYCODE_4: return KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT: case KeyEvent.KEYCODE_6: return KEY_RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER: case KeyEvent.KEYCODE_5: return KEY_FIRE;
		case KeyEvent.KEYCODE_SOFT_LEFT: return KEY_SOFT_L;
		case KeyEvent.KEYCODE_SOFT_RIGHT: case KeyEvent.KEYCODE_ESCAPE: return KEY_SOFT_R;
		}
		return 0;
	}

	/** Input from other threads waits for the frame loop; on the loop's own thread (or with no loop) it runs at once. */
	public void Input(int type, int a, int b) {
		if (loop == null || Thread.currentThread() == loop) {
			HandleInput(type, a, b);
		} else {
			synchronized (events) {
				events.addElement(new int[] {type, a, b});
			}
		}
	}

	public void RunEvents() {
		while (true) {
			int[] e;
			synchronized (events) {
				if (events.isEmpty()) {
					return;
				}
				e = (int[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			HandleInput(e[0], e[1], e[2]);
		}
	}

	/** Sets the key or touch state, then hands the event to the open menu or the current game state. */
	public void HandleInput(int type, int a, int b) {
		int life = inFrame ? 2 : 1; // set during a frame: the next frame sees it too
		if (type == EV_KEY) {
			if (a == 0) {
				return;
			}
			keyState = a;
			keyLife = life;
		} else {
			if (type == EV_PRESS || touchX != NO_TOUCH || b_Released) { // a point the game took (Setx) stays taken till the touch ends
				touchX = a;
				touchY = b;
			}
			if (type == EV_PRESS) {
				b_Move = false;
				b_Released = false;
				touchLife = 0;
			} else if (type == EV_DRAG) {
				b_Move = true;
			} else {
				b_Released = true;
				touchLife = life;
			}
		}
		if (SMSInput(type, a, b) || MenuInput(type, a, b)) {
			return;
		}
		switch (gameStatus) {
		case GS_TITLE:
		case GS_CG:
			TitleInput(type, a, b);
			break;
		case GS_MAP:
			MapInput(type, a, b);
			break;
		case GS_BATTLE:
			BattleInput(type, a, b);
			break;
		}
	}

	public void EndFrame() {
		if (keyLife > 0 && --keyLife == 0) {
			keyState = 0;
		}
		if (touchLife > 0 && --touchLife == 0) {
			touchX = touchY = NO_TOUCH;
		}
	}

	public static boolean isKeyPrCode(int code) {
		return code != 0 && keyState == code;
	}

	public boolean PressedPoi(int x, int y, int w, int h) {
		return touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
	}

	public int getX() {
		return touchX;
	}

	public int getY() {
		return touchY;
	}

	public void Setx() {
		touchX = NO_TOUCH;
	}

	public void Sety() {
		touchY = NO_TOUCH;
	}

	/** On-screen controls, each sending its key when touched: 0 confirm (-5), 1 back (-7), 2 arrows (-1..-4). */
	public void DrawTouchMap(Graphics g, int type) {
		if (type == 0 && !drawOk) {
			return;
		}
		int from = type == 2 ? 2 : type, to = type == 2 ? 6 : type + 1;
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		for (int i = from; i < to; i++) {
			int[] k = TOUCH_KEYS[i];
			drawPanel(g, null, k[0], k[1], k[2], k[3], 0x203050);
			g.setColor(0xffffff);
			g.drawString(TOUCH_NAMES[i], k[0] + (k[2] >> 1), k[1] + ((k[3] - FONT_HIGHT) >> 1), Graphics.TOP | Graphics.HCENTER);
			if (PressedPoi(k[0], k[1], k[2], k[3])) {
				Setx();
				Sety();
				MykeyPressed(k[4]);
			}
		}
	}

	// ===== Music =====
	/** Track ids play /t_N.mp3: 0 title, 2 battle, musicIndex the map's. */
	public static Music backMusic = new Music();
	public static boolean isMusic = true;
	public static boolean SoundOnOff = true;
	public static int musicIndex = 1;

	// ===== Title, menus, system menu, help, cutscene =====
	public static final int GS_TITLE = 2, GS_CG = 4, GS_LOADMAP = 10, GS_MAP = 12, GS_BATTLE = 14;
	public static int gameStatus = GS_TITLE;
	public static int GS_SS_TYPE = 0;
	public static boolean gototitle = false;
	public MyButton[] NewMainMenu = new MyButton[4]; // new game, continue, help, exit
	public boolean isMenu = false;
	public byte[] menuMeasure = null;
	public int menuMove = 0;
	public boolean isBackIn = false;
	public int drawBackH = 0;
	public boolean isExPlayer = true;
	public boolean drawSystemMenu = false;
	public boolean drawIsOk = false;
	public Image BackMainMenu = null;
	public MyButton isBackYes = null, isBackNo = null, ButtonTrue = null;
	public boolean drawHelp = false;
	public Image titleImage = null;
	public int titleSel = 0, sysSel = 0;
	public MyButton[] sysMenu = null; // save, load, help, back to title (ButtonTrue), close
	public CG cg = null;
	public QYHelp help = null;
	public static final int TITLE_BX = 170, TITLE_BY = 100, TITLE_BH = 56, SYS_BX = 160, SYS_BY = 36, SYS_BH = 50;
	public static final String[] HELP_MENU = {"行走", "战斗", "按键", "关于"};
	public static final String[] HELP_TEXT = {
		"方向键或2/4/6/8：移动、选择。\n确定键、回车键或5：确定、对话。\n左软键：系统菜单。\n右软键或Esc：返回、关闭帮助。\n返回键：退出游戏。",
		"带领伙伴们走遍地图，与人交谈，赢下沿途的战斗。\n常从系统菜单保存游戏：保存、读取、帮助、返回主菜单。"};
	public static final int[] HELP_BACK = {404, 7, 68, 30};
	public static final int[][] HELP_XY = {{0, 0}, {30, 130}, {266, 40}, {24, 170}, {100, 170}};

	/** Builds the title buttons once; plays the title track (0). */
	public void InitTitle() {
		if (titleImage == null) {
			titleImage = createImage("/titleBg");
		}
		for (int i = 0; i < NewMainMenu.length; i++) {
			if (NewMainMenu[i] == null) {
				NewMainMenu[i] = new MyButton("tbt" + i + ".png", "tbt" + i + "_1.png", TITLE_BX, TITLE_BY + i * TITLE_BH);
			}
		}
		titleSel = 0;
		if (isMusic) {
			backMusic.bass_play(0);
		}
	}

	public void UpdateTitle() {
		for (int i = 0; i < NewMainMenu.length; i++) {
			if (NewMainMenu[i].response) {
				NewMainMenu[i].Setresponse();
				TitleChoice(i);
			}
		}
	}

	/** 0 new game (then the opening cutscene), 1 continue (load screen), 2 help, 3 exit prompt. */
	public void TitleChoice(int i) {
		if (i == 0) {
			LoadDatas();
			cg = new CG();
			cg.CG_Status = 1;
			cg.CG_NUM = 1;
			maxTime = 0;
			gameStatus = GS_CG;
		} else if (i == 1) {
			drawLUI = true;
		} else if (i == 2) {
			OpenHelp();
		} else if (i == 3) {
			BriviroActivity.instance.runOnUiThread(new Runnable() {
				public void run() {
					BriviroActivity.instance.showExit();
				}
			});
		}
	}

	public void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		drawImage(g, titleImage, 0, 0, ANCHOR);
		for (int i = 0; i < NewMainMenu.length; i++) {
			NewMainMenu[i].paint(g);
		}
		MyImage m = NewMainMenu[titleSel].image;
		g.setColor(0xffffff);
		g.drawRect(m.img_x - 3, m.img_y - 3, m.GetWidth() + 5, m.GetHeight() + 5);
	}

	/** One cutscene tick; when it has ended, frees it and enters the first map. */
	public void UpdateCG() {
		if (cg == null) {
			return;
		}
		if (cg.CG_Status == 0) {
			cg.CGDispose();
			cg = null;
			gameStatus = GS_LOADMAP;
			EnterMap(0, -1, -1);
			return;
		}
		cg.CGAction();
	}

	public void drawCGScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		if (cg != null) {
			cg.drawCG(g);
		}
	}

	/** Keys 1/6 pick a title button and 8 presses it; touches go to the buttons. Nothing during the cutscene. */
	public void TitleInput(int type, int a, int b) {
		if (gameStatus != GS_TITLE) {
			return;
		}
		if (type == EV_KEY) {
			if (a == KEY_UP || a == KEY_DOWN) {
				titleSel = (titleSel + (a == KEY_UP ? NewMainMenu.length - 1 : 1)) % NewMainMenu.length;
			} else if (a == KEY_FIRE) {
				NewMainMenu[titleSel].response = true;
			}
		}
		PointerButtons(NewMainMenu, type, a, b);
	}

	public static void PointerButtons(MyButton[] bs, int type, int x, int y) {
		for (int i = 0; i < bs.length; i++) {
			if (type == EV_PRESS) {
				bs[i].PointerPressed(x, y);
			} else if (type == EV_RELEASE) {
				bs[i].PointerReleased(x, y);
			}
		}
	}

	/** Battle draws the system menu and its layers itself while in its command phase. */
	public boolean BattleDrawsMenus() {
		return gameStatus == GS_BATTLE && battle != null && battle.battleStatus == Battle.BS_BATTLE;
	}

	/** Input for an open menu layer; true when it took the event. Opens the system menu on the map and in battle. */
	public boolean MenuInput(int type, int a, int b) {
		boolean key = type == EV_KEY;
		if (drawHelp) {
			if (key && a == KEY_SOFT_R || type == EV_PRESS && PressedPoi(HELP_BACK[0], HELP_BACK[1], HELP_BACK[2], HELP_BACK[3])) {
				drawHelp = false;
			} else if (key && (a == KEY_UP || a == KEY_DOWN)) {
				int n = help.menu.length, i = (help.index + (a == KEY_UP ? n - 1 : 1)) % n, y = help.menuY + (help.img_kuang[1].getHeight() + help.jg) * i + help.MyMove + 1;
				help.pointerPressed(help.menuX + 1, y);
				help.pointerReleased(help.menuX + 1, y);
			} else if (type == EV_PRESS) {
				help.pointerPressed(a, b);
			} else if (type == EV_DRAG) {
				help.pointerDragged(a, b);
			} else if (type == EV_RELEASE) {
				help.pointerReleased(a, b);
			}
			return true;
		}
		if (drawSUI || drawLUI) {
			return true; // the save screen reads the key and touch state itself
		}
		if (drawSystemMenu) {
			if (drawIsOk) {
				InitBackOk();
				PointerButtons(new MyButton[] {isBackYes, isBackNo}, type, a, b);
				if (key && (a == KEY_FIRE || a == KEY_SOFT_L)) {
					isBackYes.response = true;
				} else if (key && a == KEY_SOFT_R) {
					isBackNo.response = true;
				}
				if (!BattleDrawsMenus()) {
					if (isBackYes.response) {
						GoToTitle();
					} else if (isBackNo.response) {
						isBackNo.Setresponse();
						drawIsOk = false;
					}
				}
				return true;
			}
			InitSystemMenu();
			PointerButtons(sysMenu, type, a, b);
			if (key && (a == KEY_UP || a == KEY_DOWN)) {
				sysSel = (sysSel + (a == KEY_UP ? sysMenu.length - 1 : 1)) % sysMenu.length;
			} else if (key && (a == KEY_FIRE || a == KEY_SOFT_L)) {
				sysMenu[sysSel].response = true;
			} else if (key && a == KEY_SOFT_R) {
				drawSystemMenu = false;
			}
			for (int i = 0; i < sysMenu.length; i++) {
				if (sysMenu[i].response) {
					sysMenu[i].Setresponse();
					SystemMenuChoice(i);
				}
			}
			return true;
		}
		if (gameStatus == GS_MAP && key && a == KEY_SOFT_L || (gameStatus == GS_MAP || BattleDrawsMenus()) && type == EV_PRESS && PressedPoi(MENU_BTN_X, MENU_BTN_Y, MENU_BTN_W, MENU_BTN_H)) {
			InitSystemMenu();
			sysSel = 0;
			drawIsOk = false;
			drawSystemMenu = true;
			return true;
		}
		return false;
	}

	/** 0 save (in battle only the "can't save" notice), 1 load, 2 help, 3 back to the title (yes/no prompt), 4 close. */
	public void SystemMenuChoice(int i) {
		if (i == 0) {
			if (gameStatus == GS_BATTLE) {
				NotSaveGame = true;
			} else {
				drawSUI = true;
			}
		} else if (i == 1) {
			drawLUI = true;
		} else if (i == 2) {
			OpenHelp();
		} else if (i == 3) {
			InitBackOk();
			isBackYes.Setresponse();
			isBackNo.Setresponse();
			drawIsOk = true;
		} else {
			drawSystemMenu = false;
		}
	}

	public void InitSystemMenu() {
		if (sysMenu == null) {
			sysMenu = new MyButton[5];
			for (int i = 0; i < sysMenu.length; i++) {
				sysMenu[i] = new MyButton("sysm" + i + ".png", "sysm" + i + "_1.png", SYS_BX, SYS_BY + i * SYS_BH);
			}
			ButtonTrue = sysMenu[3];
		}
	}

	/** The back-to-title prompt's picture and buttons, as Battle creates them. */
	public void InitBackOk() {
		if (BackMainMenu == null) {
			BackMainMenu = createImage("/BackMainMenu");
		}
		if (isBackYes == null) {
			isBackYes = new MyButton("bt2.png", "bt2_1.png", SCREEN_W / 2 - 40 - 40, 196);
		}
		if (isBackNo == null) {
			isBackNo = new MyButton("bt3.png", "bt3_1.png", SCREEN_W / 2 + 40, 196);
		}
	}

	public void OpenHelp() {
		if (help == null) {
			Image[] pages = {createImage("/helpP0"), createImage("/helpP1")};
			Image[] frames = new Image[HELP_XY.length];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = createImage("/helpF" + i);
			}
			help = new QYHelp(true, SCREEN_W, SCREEN_H, HELP_MENU, pages, HELP_TEXT, frames, HELP_XY, new int[] {3, 2}, 8);
		}
		drawHelp = true;
	}

	/** Menu layers drawn over the current state's screen (in battle's command phase Battle draws them; the save area draws its screen). */
	public void drawMenus(Graphics g) {
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		if (BattleDrawsMenus()) {
			return;
		}
		if (drawSystemMenu) {
			if (drawIsOk) {
				InitBackOk();
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				drawImage(g, BackMainMenu, SCREEN_W >> 1, SCREEN_H >> 1, Graphics.HCENTER | Graphics.VCENTER);
				isBackYes.paint(g);
				isBackNo.paint(g);
			} else {
				drawSystemMenu(g);
			}
		}
		if (drawHelp) {
			drawHelpUI(g);
		}
	}

	/** Back to the title from a game (the lost screen's gototitle, Yes on the map's prompt). */
	public void GoToTitle() {
		gototitle = false;
		NotSaveGame = false;
		isMenu = false;
		menuMeasure = null;
		drawIsOk = false;
		drawSystemMenu = false;
		drawHelp = false;
		drawSUI = drawLUI = false;
		menuMove = 0;
		isBackIn = false;
		drawBackH = 0;
		battle = null;
		index = 0;
		b_Command = false;
		script = null;
		scriptStatus = 0;
		fontIndex = 0;
		say = null;
		isExPlayer = true;
		b_Move = false;
		b_Released = true;
		pressedAction = 0;
		cg = null;
		gameStatus = GS_TITLE;
		InitTitle();
	}

	public void drawSystemMenu(Graphics g) {
		InitSystemMenu();
		drawBackMenu(g, true);
		for (int i = 0; i < sysMenu.length; i++) {
			sysMenu[i].paint(g);
		}
		g.setColor(0xffffff);
		g.drawRect(SYS_BX - 3, SYS_BY + sysSel * SYS_BH - 3, sysMenu[sysSel].image.GetWidth() + 5, sysMenu[sysSel].image.GetHeight() + 5);
	}

	/** The help screen (QYHelp) and, in its title bar, the touch button that closes it (as -7 does). */
	public void drawHelpUI(Graphics g) {
		if (help == null) {
			OpenHelp();
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		help.drawHelp(g);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		drawPanel(g, null, HELP_BACK[0], HELP_BACK[1], HELP_BACK[2], HELP_BACK[3], 0x203050);
		g.setColor(0xffffff);
		g.setFont(s_Font);
		g.drawString("返回", HELP_BACK[0] + (HELP_BACK[2] >> 1), HELP_BACK[1] + ((HELP_BACK[3] - s_Font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	// ===== Save and load =====
	/*
	 * Save slots: the record store SAVE_RMS holds SAVE_SLOTS records, record slot + 1 for slot
	 * slot; an empty record is an empty slot. A slot record (big-endian, DataOutputStream):
	 *  byte SAVE_VERSION; UTF place (map name); short mapID; byte player ROW, COL; int haveMenoy;
	 *  int isLive;
	 *  byte n + n bytes: the party (ownTeam.mate) as mateDatas indexes;
	 *  byte n (mateDatas) + per mate: an int per MATE_FIELDS entry (booleans 1/0), 5 arm ids (-1 none);
	 *  the bag lists Mate.goods, goodNums, arms, armNums, armArms, headArms, armorArms, jewelryArms,
	 *  footArms: each byte n + n bytes (goods and arms by id, the others as stored);
	 *  byte n missions + per mission: byte ID, TYPE, missionType, missionValue, UTF name, UTF info,
	 *  short money, exp, boolean isOk, isRecv, then the byte lists value, goods, arms (n = -1: null);
	 *  byte n + n booleans scriptOpen; byte n + n bytes scriptVar.
	 * Slot 0 is free; the others need the open-save purchase (OpenSave).
	 */
	public boolean drawSUI = false, drawLUI = false;
	public boolean NotSaveGame = false;
	public boolean isDrawOnce = false;
	public int deleteSaveRIndex = 0;
	public static final String SAVE_RMS = "ghz_save";
	public static final int SAVE_SLOTS = 3, SAVE_VERSION = 2;
	public static final String[] MATE_FIELDS = {"level", "exp", "yaoExp", "life", "lifeValue", "mp", "mpValue", "pAttU", "pAttD",
		"fAttU", "fAttD", "pf", "sPi", "bJi", "sJi", "miji", "py", "isAddMate", "isSel"};
	public static final int SL_X = 60, SL_Y = 20, SL_W = 360, SL_H = 280, SLOT_X = 76, SLOT_Y = 60, SLOT_W = 250, SLOT_H = 54,
		DEL_X = 334, DEL_W = 70, BACK_X = 200, BACK_Y = 252, BACK_W = 80, BACK_H = 32;
	public String[] slotInfo = null;
	public int saveIndex = 0;
	public int dialogFrame = -100, slDrawn = -1;

	/** The save (drawSUI) or load (drawLUI) screen: the slots and what each holds, Delete per slot, Back. */
	public void drawSaveLoadUI(Graphics g) {
		if (slDrawn == smsFrame) {
			return; // already drawn this frame
		}
		slDrawn = smsFrame;
		if (slotInfo == null) {
			ReadSlotInfo();
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		drawPanel(g, null, SL_X, SL_Y, SL_W, SL_H, 0x102040);
		drawRString(g, drawSUI ? "保存游戏" : "读取游戏", SCREEN_ZX, SL_Y + 8, 0xffff00, 0x804000, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < SAVE_SLOTS; i++) {
			int y = SLOT_Y + i * (SLOT_H + 8);
			g.setColor(i == saveIndex ? 0x3a5a9a : 0x24365e);
			g.fillRect(SLOT_X, y, SLOT_W, SLOT_H);
			g.setColor(0xffffff);
			g.drawRect(SLOT_X, y, SLOT_W - 1, SLOT_H - 1);
			String lock = drawSUI && i > 0 && !OpenSave ? "  （未开启）" : "";
			g.drawString("存档" + (i + 1) + lock, SLOT_X + 8, y + 4, ANCHOR);
			g.setColor(slotInfo[i] == null ? 0x9090a0 : 0xb0ffb0);
			g.drawString(slotInfo[i] == null ? "空" : slotInfo[i], SLOT_X + 8, y + 6 + FONT_HIGHT, ANCHOR);
			if (slotInfo[i] != null) {
				drawSLButton(g, "删除", DEL_X, y + 10, DEL_W, SLOT_H - 20, 0x802020);
			}
		}
		drawSLButton(g, "返回", BACK_X, BACK_Y, BACK_W, BACK_H, 0x205020);
	}

	public void drawSLButton(Graphics g, String s, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawString(s, x + (w >> 1), y + ((h - FONT_HIGHT) >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	/** Input while the save or load screen is up: touches (on release) and keys; it takes every event. */
	public boolean SaveLoadInput(int type, int a, int b) {
		int act = -1; // 0 use the slot, 1 delete it, 2 back
		if (slotInfo == null) {
			ReadSlotInfo();
		}
		if (type == EV_RELEASE) {
			for (int i = 0; i < SAVE_SLOTS; i++) {
				int y = SLOT_Y + i * (SLOT_H + 8);
				if (a >= SLOT_X && a < SLOT_X + SLOT_W && b >= y && b < y + SLOT_H) {
					saveIndex = i;
					act = 0;
				} else if (a >= DEL_X && a < DEL_X + DEL_W && b >= y && b < y + SLOT_H) {
					saveIndex = i;
					act = 1;
				}
			}
			if (a >= BACK_X && a < BACK_X + BACK_W && b >= BACK_Y && b < BACK_Y + BACK_H) {
				act = 2;
			}
		} else if (type == EV_KEY) {
			if (a == KEY_UP || a == KEY_DOWN) {
				saveIndex = (saveIndex + (a == KEY_UP ? SAVE_SLOTS - 1 : 1)) % SAVE_SLOTS;
			}
			act = a == KEY_FIRE ? 0 : a == KEY_SOFT_L ? 1 : a == KEY_SOFT_R ? 2 : -1;
		}
		if (act == 2) {
			drawSUI = drawLUI = false;
		} else if (act == 1 && slotInfo != null && slotInfo[saveIndex] != null) {
			// the dialog opens once: a repeat within a second of the request is ignored
			if (!isDrawOnce || smsFrame - dialogFrame > 25) {
				isDrawOnce = true;
				dialogFrame = smsFrame;
				deleteSaveRIndex = saveIndex;
				BriviroActivity.instance.ShowIsSave(1);
			}
		} else if (act == 0 && drawSUI) {
			SaveSlot(saveIndex);
		} else if (act == 0 && drawLUI && slotInfo != null && slotInfo[saveIndex] != null) {
			LoadSlot(saveIndex);
		}
		return true;
	}

	/** Saving: not in battle (NotSaveGame's notice), slots past the first ask for the open-save purchase; then the "saved" notice. */
	public void SaveSlot(int slot) {
		if (gameStatus == GS_BATTLE) {
			drawSUI = false;
			NotSaveGame = true;
		} else if (slot > 0 && !OpenSave) {
			Offer(2);
		} else if (WriteSlot(slot, SaveData())) {
			ReadSlotInfo();
			isDrawOnce = true;
			dialogFrame = smsFrame;
			BriviroActivity.instance.ShowIsSave(0);
		}
	}

	/** A new game's data, then the slot's; the game goes on at the saved map and place. */
	public void LoadSlot(int slot) {
		byte[] d = ReadSlot(slot);
		if (d == null) {
			return;
		}
		LoadDatas();
		try {
			int[] at = LoadData(d);
			drawLUI = drawSUI = false;
			drawSystemMenu = false;
			NotSaveGame = false;
			battle = null;
			script = null;
			b_Command = false;
			index = 0;
			EnterMap(at[0], at[1], at[2]);
		} catch (Exception e) {
			System.out.println("LoadSlot " + slot + ": " + e);
		}
	}

	/** Deletes the slot (after BriviroActivity's two confirmations). */
	public void NewInitSaveInfo(int slot) {
		WriteSlot(slot, new byte[0]);
		ReadSlotInfo();
	}

	/** What each slot shows: place, party leader's level and money; null for an empty slot. */
	public void ReadSlotInfo() {
		String[] s = new String[SAVE_SLOTS];
		for (int i = 0; i < SAVE_SLOTS; i++) {
			byte[] d = ReadSlot(i);
			if (d != null) {
				try {
					DataInputStream dis = new DataInputStream(new java.io.ByteArrayInputStream(d));
					dis.readByte();
					String place = dis.readUTF();
					int id = dis.readShort();
					dis.skipBytes(2);
					int money = dis.readInt();
					dis.skipBytes(4);
					int lv = 0, n = dis.readByte(), lead = n > 0 ? dis.readByte() : -1;
					if (lead >= 0) { // the leader's saved level: past the party, the mate count and the mates before it
						dis.skipBytes(n + lead * (MATE_FIELDS.length * 4 + 5));
						lv = dis.readInt();
					}
					s[i] = (place.length() > 0 ? place : "地图" + id) + "  " + lv + "级  金钱：" + money;
				} catch (Exception e) {
					s[i] = "?";
				}
			}
		}
		slotInfo = s;
	}

	/** The slot's record, or null when it is empty or can't be read. */
	public static byte[] ReadSlot(int slot) {
		try {
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(SAVE_RMS, true);
			try {
				byte[] d = rs.getNumRecords() > slot ? rs.getRecord(slot + 1) : null;
				return d == null || d.length == 0 ? null : d;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean WriteSlot(int slot, byte[] d) {
		try {
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(SAVE_RMS, true);
			try {
				while (rs.getNumRecords() < SAVE_SLOTS) {
					rs.addRecord(new byte[0], 0, 0);
				}
				rs.setRecord(slot + 1, d, 0, d.length);
			} finally {
				rs.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			System.out.println("WriteSlot " + slot + ": " + e);
			return false;
		}
	}

	/** The game as a slot record (layout at the top of this section). */
	public byte[] SaveData() {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream dos = new java.io.DataOutputStream(bos);
		try {
			dos.writeByte(SAVE_VERSION);
			dos.writeUTF(map != null && map.mapName != null ? map.mapName : "");
			dos.writeShort(mapID);
			dos.writeByte(player != null ? player.ROW : -1);
			dos.writeByte(player != null ? player.COL : -1);
			dos.writeInt(haveMenoy);
			dos.writeInt(isLive);
			ArrayList party = ownTeam.mate;
			dos.writeByte(party.getSize());
			for (int i = 0; i < party.getSize(); i++) {
				dos.writeByte(IndexOf(mateDatas, party.getElement(i)));
			}
			dos.writeByte(mateDatas.length);
			for (int i = 0; i < mateDatas.length; i++) {
				Mate m = mateDatas[i];
				for (int j = 0; j < MATE_FIELDS.length; j++) {
					Field f = Mate.class.getField(MATE_FIELDS[j]);
					dos.writeInt(f.getType() == boolean.class ? (f.getBoolean(m) ? 1 : 0) : ((Number) f.get(m)).intValue());
				}
				for (int j = 0; j < 5; j++) {
					dos.writeByte(m.mateArms != null && m.mateArms[j] != null ? m.mateArms[j].id : -1);
				}
			}
			ArrayList[] bag = BagLists();
			for (int i = 0; i < bag.length; i++) {
				dos.writeByte(bag[i].getSize());
				for (int j = 0; j < bag[i].getSize(); j++) {
					Object o = bag[i].getElement(j);
					dos.writeByte(o instanceof Good ? ((Good) o).id : o instanceof Arm ? ((Arm) o).id : ((Byte) o).byteValue());
				}
			}
			dos.writeByte(recevMissions.getSize());
			for (int i = 0; i < recevMissions.getSize(); i++) {
				Mission m = (Mission) recevMissions.getElement(i);
				dos.writeByte(m.ID);
				dos.writeByte(m.TYPE);
				dos.writeByte(m.missionType);
				dos.writeByte(m.missionValue);
				dos.writeUTF(m.missionName != null ? m.missionName : "");
				dos.writeUTF(m.missionInfo != null ? m.missionInfo : "");
				dos.writeShort(m.money);
				dos.writeShort(m.exp);
				dos.writeBoolean(m.isOk);
				dos.writeBoolean(m.isRecv);
				WriteBytes(dos, m.value);
				WriteBytes(dos, m.goods);
				WriteBytes(dos, m.arms);
			}
			dos.writeByte(scriptOpen.length);
			for (int i = 0; i < scriptOpen.length; i++) {
				dos.writeBoolean(scriptOpen[i]);
			}
			WriteBytes(dos, scriptVar);
		} catch (Exception e) {
			System.out.println("SaveData: " + e);
		}
		return bos.toByteArray();
	}

	/** Puts a slot record's game in place over a new game's data; returns the map id, row and col to enter. */
	public int[] LoadData(byte[] d) throws Exception {
		DataInputStream dis = new DataInputStream(new java.io.ByteArrayInputStream(d));
		if (dis.readByte() != SAVE_VERSION) {
			throw new java.io.IOException("save version");
		}
		dis.readUTF();
		int[] at = {dis.readShort(), dis.readByte(), dis.readByte()};
		mapID = at[0];
		haveMenoy = dis.readInt();
		isLive = dis.readInt();
		ownTeam.mate = new ArrayList();
		for (int i = dis.readByte(); i > 0; i--) {
			ownTeam.mate.addElement(mateDatas[dis.readByte()]);
		}
		for (int i = 0, n = dis.readByte(); i < n; i++) {
			Mate m = mateDatas[i];
			for (int j = 0; j < MATE_FIELDS.length; j++) {
				SetField(m, MATE_FIELDS[j], String.valueOf(dis.readInt()));
			}
			m.mateArms = new Arm[5];
			for (int j = 0; j < 5; j++) {
				int a = dis.readByte();
				m.mateArms[j] = a < 0 ? null : armDatas[a];
			}
			m.isLive = true;
		}
		ArrayList[] bag = BagLists();
		for (int i = 0; i < bag.length; i++) {
			bag[i].removeAllElements();
			for (int j = dis.readByte(); j > 0; j--) {
				byte v = dis.readByte();
				bag[i].addElement(i == 0 ? goodDatas[v] : i == 2 ? armDatas[v] : new Byte(v));
			}
		}
		recevMissions = new ArrayList();
		for (int i = dis.readByte(); i > 0; i--) {
			Mission m = new Mission();
			m.ID = dis.readByte();
			m.TYPE = dis.readByte();
			m.missionType = dis.readByte();
			m.missionValue = dis.readByte();
			m.missionName = dis.readUTF();
			m.missionInfo = dis.readUTF();
			m.money = dis.readShort();
			m.exp = dis.readShort();
			m.isOk = dis.readBoolean();
			m.isRecv = dis.readBoolean();
			m.value = ReadBytes(dis);
			m.goods = ReadBytes(dis);
			m.arms = ReadBytes(dis);
			recevMissions.addElement(m);
		}
		scriptOpen = new boolean[dis.readByte()];
		for (int i = 0; i < scriptOpen.length; i++) {
			scriptOpen[i] = dis.readBoolean();
		}
		scriptVar = ReadBytes(dis);
		return at;
	}

	public static ArrayList[] BagLists() {
		return new ArrayList[] {Mate.goods, Mate.goodNums, Mate.arms, Mate.armNums, Mate.armArms, Mate.headArms, Mate.armorArms, Mate.jewelryArms, Mate.footArms};
	}

	public static int IndexOf(Object[] a, Object o) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == o) {
				return i;
			}
		}
		return -1;
	}

	/** byte n + n bytes; n = -1 for null. */
	public static void WriteBytes(java.io.DataOutputStream dos, byte[] b) throws java.io.IOException {
		dos.writeByte(b == null ? -1 : b.length);
		if (b != null) {
			dos.write(b);
		}
	}

	public static byte[] ReadBytes(DataInputStream dis) throws java.io.IOException {
		int n = dis.readByte();
		if (n < 0) {
			return null;
		}
		byte[] b = new byte[n];
		dis.readFully(b);
		return b;
	}

	// ===== Map, walking, NPCs, scripts, missions =====
	/*
	 * Map N is /mapN.txt: UTF-8 text with a byte-order mark (FromQY.read), one record a line, fields
	 * split by '|', '#' lines are comments.
	 *  M|map file (Map.LoadMap layout)|music track|start row|start col
	 *  S|sprite id|animation (.dat and image name)|row|col|move type (Sprite.SPRITE_MOVE_*)|args
	 *    args: random, up-down, left-right: tiles it may stray from its start (default 2);
	 *    path: row,col,row,col,... (walked to and fro). The player is the party leader's sprite.
	 *  T|script id|row|col|end row|end col|conditions   tile script (runs when the player steps in)
	 *  P|script id|sprite id|conditions                 sprite script (confirm or touch on the NPC)
	 *    conditions: O_OPEN_NUM|O_IS_OPEN|O_VAR_NUM|O_VAR_TYPE|O_VAR_VALUE|S_OPEN_NUM|S_IS_OPEN|S_VAR_NUM
	 *    |S_VAR_TYPE|S_VAR_VALUE|IS_PRESSED. It runs while scriptOpen[O_OPEN_NUM] == O_IS_OPEN (number 0:
	 *    no test) and scriptVar[O_VAR_NUM] compares with O_VAR_VALUE by O_VAR_TYPE (0 no test, 1 ==,
	 *    2 >=, 3 <). At its end scriptOpen[S_OPEN_NUM] = S_IS_OPEN (unless 0) and scriptVar[S_VAR_NUM]
	 *    is set (S_VAR_TYPE 1) or raised (2) by S_VAR_VALUE. IS_PRESSED 1: only the confirm key or a
	 *    touch runs it, else walking into it does too. Of the scripts of one place the first that may run runs.
	 *  C|command|args   the commands of the script above it:
	 *    0 say|text; 1 battle|team|battleType|battleScriptID (-1, or >= 0: the script goes on inside the
	 *    battle; see StartBattle) — back on the map the script goes on after this command; 2 move|sprite id|row|col|wait 1/0 (A*); 3 accept mission|id; 4 money|n;
	 *    5 good|id|count; 6 arm|id; 7 open flag|n|1/0; 8 variable|n|value; 9 mission done|id (pays its
	 *    money, exp, goods and arms, else the script ends there without its S_* settings).
	 * /mission.txt is a table of Mission fields, laid out as the data tables below (missionType 0: value = kills, enemy team ids).
	 */
	public static final int CMD_SAY = 0, CMD_BATTLE = 1, CMD_MOVE = 2, CMD_MISSION = 3, CMD_MONEY = 4, CMD_GOOD = 5, CMD_ARM = 6,
		CMD_OPEN = 7, CMD_VAR = 8, CMD_MISSION_OK = 9;
	public static final int TILE = 16, PLAYER_SPEED = 4, NPC_SPEED = 2;
	public static final int SAY_X = 10, SAY_Y = 214, SAY_W = 460, SAY_H = 98;
	public static final int[] DIR_ROW = {0, -1, 1, 0, 0}, DIR_COL = {0, 0, 0, -1, 1}; // 1 up, 2 down, 3 left, 4 right (Mokey's codes)
	public static final int[] UDLR = {1, 3, 2, 4};
	public static Map map = null;
	public static short mapX = 0, mapY = 0;
	public Script script = null;
	public int index = 0;
	public boolean b_Command = false;
	public int scriptStatus = 0, fontIndex = 0;
	public String say = null;
	public String[] sayLines = null;
	public Vector sayTexts = new Vector();
	public int battleType = 0, battleScriptID = -1;
	public Script[] tile_Script = null, sprite_Script = null;
	public int drawMNT = 0, drawMNMeasure = 0;
	public int mapID = 0, startRow = -1, startCol = -1, loadStep = 1;
	public String[] mapLines = null;
	public Sprite player = null;
	public Sprite[] sprites = null; // the NPCs, then the player
	public Sprite moveWait = null; // the sprite a move command waits for
	public boolean mokeyHeld = false;
	public Vector keyQueue = new Vector(); // direction keys (1-4) and fire (5) wait till the player stands
	public Mission[] missionDatas = null;
	public boolean[] scriptOpen = new boolean[64];
	public byte[] scriptVar = new byte[64];

	/** Loads map id with the player at row, col (-1, -1: the map's own start). */
	public void EnterMap(int id, int row, int col) {
		if (map != null) {
			UnLoadMapRes();
		}
		mapID = id;
		startRow = row;
		startCol = col;
		mapLines = null;
		sprites = null;
		tile_Script = sprite_Script = null;
		EndScript(false);
		loadStep = 1;
		gameStatus = GS_LOADMAP;
	}

	/** Steps 1 map, 2 sprites, 3 scripts and missions, 4 camera, 5 music; then loadStep (and battle.loadIndex) is 6. */
	public void LoadMapRES(Graphics g, int step) {
		DrawLoadBar(g, step, 6);
		try {
			switch (step) {
			case 1:
				if (mapLines == null) {
					String t = FromQY.read("map" + mapID + ".txt");
					mapLines = t == null ? new String[0] : StringSplit(t, "\n");
				}
				map = new Map();
				map.LoadMap("/" + MapLine("M")[1]);
				break;
			case 2:
				LoadSprites();
				break;
			case 3:
				if (tile_Script == null) {
					LoadScripts();
				}
				if (missionDatas == null) {
					missionDatas = (Mission[]) LoadTable("mission.txt", Mission.class);
				}
				break;
			case 4:
				mapX = (short) (SCREEN_ZX - player.x);
				mapY = (short) ((SCREEN_H >> 1) - player.y + 8);
				break;
			case 5:
				musicIndex = Integer.parseInt(MapLine("M")[2]);
				if (battle == null) {
					backMusic.bass_play(musicIndex);
				}
				break;
			}
		} catch (Exception e) {
			System.out.println("LoadMapRES " + step + ": " + e);
		}
		loadStep = step < 6 ? step + 1 : 6;
		if (battle != null) {
			battle.loadIndex = (byte) loadStep;
		}
	}

	/** The fields of the map file's first line of kind k. */
	public String[] MapLine(String k) {
		for (int i = 0; i < mapLines.length; i++) {
			String[] f = StringSplit(mapLines[i].trim(), "|");
			if (f[0].equals(k)) {
				return f;
			}
		}
		return null;
	}

	public static short[] ParseShorts(String[] f, int from) {
		short[] v = new short[f.length - from];
		for (int i = 0; i < v.length; i++) {
			v[i] = Short.parseShort(f[from + i].trim());
		}
		return v;
	}

	public void PlaceSprite(Sprite sp, int row, int col) {
		sp.ROW = sp.SRCROW = (byte) row;
		sp.COL = sp.SRCCOL = (byte) col;
		sp.x = (short) (col * TILE + (TILE >> 1));
		sp.y = (short) (row * TILE + TILE);
		sp.moveType = 0;
	}

	/** Builds the sprites on a new entry (kept after a battle) and loads their animations. */
	public void LoadSprites() {
		if (sprites == null) {
			Vector v = new Vector();
			for (int i = 0; i < mapLines.length; i++) {
				String[] f = StringSplit(mapLines[i].trim(), "|");
				if (!f[0].equals("S")) {
					continue;
				}
				short[] n = ParseShorts(new String[] {f[1], f[3], f[4], f[5]}, 0);
				Sprite sp = new Sprite(Sprite.SPRITE_NPC, new Animation(new String[] {f[2]}), (short) 0, (short) 0);
				sp.spriteID = n[0];
				PlaceSprite(sp, n[1], n[2]);
				sp.SPRITE_MOVE_TYPE = sp.srcMoveType = (byte) n[3];
				sp.moveSpeed = NPC_SPEED;
				short[] a = f.length > 6 ? ParseShorts(StringSplit(f[6], ","), 0) : new short[] {2};
				sp.moves = new byte[sp.SPRITE_MOVE_TYPE == Sprite.SPRITE_MOVE_PATH ? a.length : 3];
				for (int j = 0; j < a.length && j < sp.moves.length; j++) {
					sp.moves[j] = (byte) a[j];
				}
				if (sp.SPRITE_MOVE_TYPE == Sprite.SPRITE_MOVE_PATH) {
					sp.pathMoveNum = (byte) (a.length >> 1);
				} else {
					sp.moves = new byte[] {(byte) n[1], (byte) n[2], (byte) a[0]};
				}
				v.addElement(sp);
			}
			Mate leader = (Mate) ownTeam.mate.getElement(0);
			player = new Sprite(Sprite.SPRITE_PLAYER, new Animation(bSpriteDatas[leader.s_ID].path), (short) 0, (short) 0);
			player.moveSpeed = PLAYER_SPEED;
			player.DIR = 2;
			String[] m = MapLine("M");
			PlaceSprite(player, startRow >= 0 ? startRow : Integer.parseInt(m[3]), startCol >= 0 ? startCol : Integer.parseInt(m[4]));
			v.addElement(player);
			sprites = new Sprite[v.size()];
			v.copyInto(sprites);
		}
		for (int i = 0; i < sprites.length; i++) {
			Sprite sp = sprites[i];
			if (sp.ani.images == null) {
				LoadAnimation(sp.ani, sp.ani.imagePath[0] + ".dat");
			}
			sp.actionIndex = 0;
		}
	}

	/** Reads the T/P script lines and their C command lines. */
	public void LoadScripts() {
		Vector tiles = new Vector(), spr = new Vector(), all = new Vector(), cmds = new Vector();
		sayTexts = new Vector();
		for (int i = 0; i < mapLines.length; i++) {
			String[] f = StringSplit(mapLines[i].trim(), "|");
			boolean t = f[0].equals("T");
			if (t || f[0].equals("P")) {
				short[] v = ParseShorts(f, 1);
				Script s = t ? new Script(v[0], v[1], v[2]) : new Script(v[0], v[1]);
				int k = t ? 5 : 2;
				if (t) {
					s.End_Row = v[3];
					s.End_Col = v[4];
				}
				s.O_OPEN_NUM = (byte) v[k];
				s.O_IS_OPEN = v[k + 1] == 1;
				s.O_VAR_NUM = (byte) v[k + 2];
				s.O_VAR_TYPE = (byte) v[k + 3];
				s.O_VAR_VALUE = (byte) v[k + 4];
				s.S_OPEN_NUM = (byte) v[k + 5];
				s.S_IS_OPEN = v[k + 6] == 1;
				s.S_VAR_NUM = (byte) v[k + 7];
				s.S_VAR_TYPE = (byte) v[k + 8];
				s.S_VAR_VALUE = (byte) v[k + 9];
				s.IS_PRESSED = v[k + 10] == 1;
				(t ? tiles : spr).addElement(s);
				all.addElement(s);
				cmds.addElement(new Vector());
			} else if (f[0].equals("C") && !cmds.isEmpty()) {
				short[] c;
				if (Short.parseShort(f[1]) == CMD_SAY) {
					c = new short[] {CMD_SAY, (short) sayTexts.size()};
					sayTexts.addElement(f[2]);
				} else {
					c = ParseShorts(f, 1);
				}
				((Vector) cmds.lastElement()).addElement(c);
			}
		}
		for (int i = 0; i < all.size(); i++) {
			Vector c = (Vector) cmds.elementAt(i);
			((Script) all.elementAt(i)).command = new short[c.size()][];
			c.copyInto(((Script) all.elementAt(i)).command);
		}
		tile_Script = new Script[tiles.size()];
		tiles.copyInto(tile_Script);
		sprite_Script = new Script[spr.size()];
		spr.copyInto(sprite_Script);
	}

	/** The script's O_* conditions hold. */
	public boolean ScriptOk(Script s) {
		if (s.O_OPEN_NUM > 0 && scriptOpen[s.O_OPEN_NUM] != s.O_IS_OPEN) {
			return false;
		}
		int v = scriptVar[s.O_VAR_NUM];
		switch (s.O_VAR_TYPE) {
		case 1:
			return v == s.O_VAR_VALUE;
		case 2:
			return v >= s.O_VAR_VALUE;
		case 3:
			return v < s.O_VAR_VALUE;
		}
		return true;
	}

	/** The first script of list at sprite spriteID (or, with spriteID -1, covering row, col) that may run now. */
	public Script FindScript(Script[] list, int spriteID, int row, int col, boolean pressed) {
		for (int i = 0; list != null && i < list.length; i++) {
			Script s = list[i];
			boolean at = spriteID >= 0 ? s.Sprite_ID == spriteID
				: row >= s.Tile_Row && row <= Math.max(s.End_Row, s.Tile_Row) && col >= s.Tile_Col && col <= Math.max(s.End_Col, s.Tile_Col);
			if (at && (pressed || !s.IS_PRESSED) && ScriptOk(s)) {
				return s;
			}
		}
		return null;
	}

	public void StartScript(Script s) {
		EndScript(false);
		script = s;
		Mokey.MOxyReleased();
		mokeyHeld = false;
		keyQueue.removeAllElements();
	}

	/** Closes the running script; apply sets its S_* values. A battle script's end resumes the battle. */
	public void EndScript(boolean apply) {
		if (apply && script != null) {
			if (script.S_OPEN_NUM > 0) {
				scriptOpen[script.S_OPEN_NUM] = script.S_IS_OPEN;
			}
			if (script.S_VAR_TYPE == 1) {
				scriptVar[script.S_VAR_NUM] = script.S_VAR_VALUE;
			} else if (script.S_VAR_TYPE == 2) {
				scriptVar[script.S_VAR_NUM] += script.S_VAR_VALUE;
			}
		}
		script = null;
		index = 0;
		b_Command = false;
		scriptStatus = fontIndex = 0;
		say = null;
		sayLines = null;
		moveWait = null;
		if (battle != null) {
			battle.isRunScript = false;
		}
	}

	public Sprite FindSprite(int id) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i].spriteID == id && sprites[i] != player) {
				return sprites[i];
			}
		}
		return null;
	}

	public Sprite isTileNPC(Sprite self, int row, int col, boolean isAttack) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			Sprite sp = sprites[i];
			if (sp != self && sp.isVisible && (sp.ROW == row && sp.COL == col || sp.moveType != 0 && sp.SRCROW == row && sp.SRCCOL == col)) {
				return sp;
			}
		}
		return null;
	}

	/** Runs the command at index; one that waits (dialogue, a move) sets b_Command until it is done. */
	public void RunCommand() {
		if (script == null) {
			return;
		}
		if (script.command == null || index >= script.command.length) {
			EndScript(true);
			return;
		}
		short[] c = script.command[index];
		switch (c[0]) {
		case CMD_SAY:
			say = (String) sayTexts.elementAt(c[1]);
			sayLines = WrapText(say, SAY_W - 24);
			fontIndex = 0;
			scriptStatus = 1;
			b_Command = true;
			return;
		case CMD_BATTLE: // StartBattle keeps script and index (past this command) for the return to the map
			battleType = c[2];
			battleScriptID = c[3];
			index++;
			StartBattle(c[1]);
			return;
		case CMD_MOVE:
			Sprite sp = FindSprite(c[1]);
			if (sp != null && MoveAstar(sp, c[2], c[3]) && c[4] == 1) {
				moveWait = sp;
				b_Command = true;
				return;
			}
			break;
		case CMD_MISSION:
			if (FindMission(c[1]) == null) {
				Mission m = missionDatas[c[1]].copy();
				m.isRecv = true;
				recevMissions.addElement(m);
			}
			break;
		case CMD_MONEY:
			haveMenoy += c[1];
			break;
		case CMD_GOOD:
			AddBag(Mate.goods, Mate.goodNums, goodDatas[c[1]], c[2]);
			break;
		case CMD_ARM:
			AddBag(Mate.arms, Mate.armNums, armDatas[c[1]], 1);
			break;
		case CMD_OPEN:
			scriptOpen[c[1]] = c[2] == 1;
			break;
		case CMD_VAR:
			scriptVar[c[1]] = (byte) c[2];
			break;
		case CMD_MISSION_OK:
			if (!FinishMission(c[1])) {
				EndScript(false);
				return;
			}
			break;
		}
		index++;
	}

	public Mission FindMission(int id) {
		for (int i = 0; i < recevMissions.getSize(); i++) {
			if (((Mission) recevMissions.getElement(i)).ID == id) {
				return (Mission) recevMissions.getElement(i);
			}
		}
		return null;
	}

	/** Pays an accepted, done and unpaid mission's reward; false otherwise. */
	public boolean FinishMission(int id) {
		Mission m = FindMission(id);
		if (m == null || m.isOk || m.missionType != 0 || m.missionValue < m.value[0]) {
			return false;
		}
		m.isOk = true;
		haveMenoy += m.money;
		for (int i = 0; i < ownTeam.mate.getSize(); i++) {
			Mate mt = (Mate) ownTeam.mate.getElement(i);
			mt.exp += m.exp;
			MateUpLevel(mt);
		}
		for (int i = 0; m.goods != null && i < m.goods.length; i++) {
			AddBag(Mate.goods, Mate.goodNums, goodDatas[m.goods[i]], 1);
		}
		for (int i = 0; m.arms != null && i < m.arms.length; i++) {
			AddBag(Mate.arms, Mate.armNums, armDatas[m.arms[i]], 1);
		}
		return true;
	}

	/** n of o into the bag (at most 99); a new arm is filed by addArm. */
	public void AddBag(ArrayList items, ArrayList nums, Object o, int n) {
		int i = items.indexOf(o);
		if (i == -1) {
			items.addElement(o);
			nums.addElement(new Byte((byte) Math.min(n, 99)));
			if (o instanceof Arm) {
				addArm((Arm) o, (byte) (items.getSize() - 1));
			}
		} else {
			nums.setElement(i, new Byte((byte) Math.min(((Byte) nums.getElement(i)).byteValue() + n, 99)));
		}
	}

	/** s cut into lines no wider than w. */
	public String[] WrapText(String s, int w) {
		Vector v = new Vector();
		int st = 0;
		for (int i = 1; i <= s.length(); i++) {
			if (i == s.length() || s_Font.stringWidth(s.substring(st, i + 1)) > w) {
				v.addElement(s.substring(st, i));
				st = i;
			}
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public int SayRows() {
		return Math.max(1, (SAY_H - 16) / FONT_HIGHT);
	}

	/** Fire or a touch: the next lines of the dialogue, or its end. */
	public void ScriptConfirm() {
		if (scriptStatus != 1) {
			return;
		}
		fontIndex += SayRows();
		if (sayLines == null || fontIndex >= sayLines.length) {
			scriptStatus = fontIndex = 0;
			say = null;
			sayLines = null;
			b_Command = false;
			index++;
		}
	}

	public void drawScript(Graphics g) {
		if (scriptStatus != 1 || sayLines == null) {
			return;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		drawPanel(g, null, SAY_X, SAY_Y, SAY_W, SAY_H, 0x1d2b4a);
		g.setColor(0xffffff);
		for (int i = 0; i < SayRows() && fontIndex + i < sayLines.length; i++) {
			g.drawString(sayLines[fontIndex + i], SAY_X + 12, SAY_Y + 8 + i * FONT_HIGHT, ANCHOR);
		}
		g.setColor(0xf9d752);
		g.fillTriangle(SAY_X + SAY_W - 22, SAY_Y + SAY_H - 14, SAY_X + SAY_W - 10, SAY_Y + SAY_H - 14, SAY_X + SAY_W - 16, SAY_Y + SAY_H - 7);
	}

	/** A key release (or touch) while a battle script runs. */
	public void battleScriptReKey() {
		if (isKeyPrCode(KEY_FIRE) || PressedPoi(0, 0, SCREEN_W, SCREEN_H)) {
			ScriptConfirm();
		}
	}

	/** Drops the map's images and animations; sprites, scripts and positions stay for the return. */
	public void UnLoadMapRes() {
		if (map != null && map.tileGroup != null) {
			map.dispose();
		}
		map = null;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			AnimationDispose(sprites[i].ani);
		}
		Mokey.MOxyReleased();
		mokeyHeld = false;
	}

	public void Face(Sprite sp, int d) {
		sp.DIR = (byte) d;
		if (d >= 3) {
			sp.SPRITE_TRAN_TYPE = d == 4 ? Sprite.SPRITE_TRAN_X : Sprite.SPRITE_TRAN_NULL;
		}
	}

	/** Starts a one-tile move in direction d (1-4) unless the tile is blocked or taken. */
	public boolean StepSprite(Sprite sp, int d) {
		Face(sp, d);
		int r = sp.ROW + DIR_ROW[d], c = sp.COL + DIR_COL[d];
		if (map.getTilePassage(sp, 0, r, c) == 1 || isTileNPC(sp, r, c, false) != null) {
			return false;
		}
		sp.SRCROW = sp.ROW;
		sp.SRCCOL = sp.COL;
		sp.ROW = (byte) r;
		sp.COL = (byte) c;
		sp.moveType = (byte) d;
		return true;
	}

	/** A step toward row, col along the longer axis first. */
	public boolean StepToward(Sprite sp, int row, int col) {
		int dr = row - sp.ROW, dc = col - sp.COL;
		int a = dr < 0 ? 1 : (dr > 0 ? 2 : 0), b = dc < 0 ? 3 : (dc > 0 ? 4 : 0);
		if (Math.abs(dc) > Math.abs(dr)) {
			int t = a;
			a = b;
			b = t;
		}
		return a != 0 && StepSprite(sp, a) || b != 0 && StepSprite(sp, b);
	}

	/** Moves sp toward its tile; true on arrival. */
	public boolean MoveStep(Sprite sp) {
		if (sp.moveType == 0) {
			return false;
		}
		int tx = sp.COL * TILE + (TILE >> 1), ty = sp.ROW * TILE + TILE;
		sp.x += limit(tx - sp.x, -sp.moveSpeed, sp.moveSpeed);
		sp.y += limit(ty - sp.y, -sp.moveSpeed, sp.moveSpeed);
		if (sp.x == tx && sp.y == ty) {
			sp.moveType = 0;
			return true;
		}
		return false;
	}

	/** Plans sp's way to row, col with Astar; it walks it as SPRITE_MOVE_ASTAR, then takes its own move type back. */
	public boolean MoveAstar(Sprite sp, int row, int col) {
		Astar a = new Astar(sp, sp.ROW, sp.COL, row, col);
		if (!a.RunAstar(false)) {
			return false;
		}
		a.pathList.removeElement(a.pathList.getSize() - 1); // the start tile
		if (sp.SPRITE_MOVE_TYPE != Sprite.SPRITE_MOVE_ASTAR) {
			sp.srcMoveType = sp.SPRITE_MOVE_TYPE;
		}
		sp.SPRITE_MOVE_TYPE = Sprite.SPRITE_MOVE_ASTAR;
		sp.moveAstar = a;
		sp.bMoveAstar = sp.moveCommand = true;
		sp.moveNum = 0;
		return true;
	}

	/** One decision of an idle NPC by its move type; moveNum counts the frames it waits. */
	public void UpdateNPC(Sprite sp) {
		if (sp.moveType != 0) {
			return;
		}
		switch (sp.SPRITE_MOVE_TYPE) {
		case Sprite.SPRITE_MOVE_ASTAR:
			ArrayList p = sp.moveAstar.pathList;
			if (p.getSize() == 0) {
				sp.SPRITE_MOVE_TYPE = sp.srcMoveType;
				sp.bMoveAstar = sp.moveCommand = false;
				sp.moveAstar = null;
			} else if (StepToward(sp, ((AstarObject) p.getElement(p.getSize() - 1)).Row, ((AstarObject) p.getElement(p.getSize() - 1)).Col)) {
				p.removeElement(p.getSize() - 1);
			} else if (++sp.moveNum > 25) { // blocked for a second: plan again
				AstarObject end = (AstarObject) p.getElement(0);
				MoveAstar(sp, end.Row, end.Col);
			}
			return;
		case Sprite.SPRITE_MOVE_GS:
			if (Math.abs(player.ROW - sp.ROW) + Math.abs(player.COL - sp.COL) > 1) {
				StepToward(sp, player.SRCROW, player.SRCCOL);
			}
			return;
		case Sprite.SPRITE_MOVE_PATH:
			int i = sp.pathMoveIndex << 1;
			if (sp.ROW != sp.moves[i] || sp.COL != sp.moves[i + 1]) {
				StepToward(sp, sp.moves[i], sp.moves[i + 1]);
			} else if (sp.pathMoveNum > 1) {
				if (sp.pathMoveIndex + (sp.pathMoveType == 1 ? 1 : -1) < 0 || sp.pathMoveIndex + (sp.pathMoveType == 1 ? 1 : -1) >= sp.pathMoveNum) {
					sp.pathMoveType = (byte) (3 - sp.pathMoveType);
				}
				sp.pathMoveIndex += sp.pathMoveType == 1 ? 1 : -1;
			}
			return;
		}
		if (sp.moveNum > 0) {
			sp.moveNum--;
			return;
		}
		int d;
		switch (sp.SPRITE_MOVE_TYPE) {
		case Sprite.SPRITE_MOVE_RANDDOWM:
			d = random(2, 1, 5);
			break;
		case Sprite.SPRITE_MOVE_UPDOWN:
			d = random(2, 1, 3);
			break;
		case Sprite.SPRITE_MOVE_LEFTRIGHT:
			d = random(2, 3, 5);
			break;
		case Sprite.SPRITE_MOVE_UDLR: // ahead, else turn left, else right, back only when nothing else is free
			int k = 0;
			while (k < 3 && UDLR[k] != sp.DIR) {
				k++;
			}
			for (int t = 0; t < 4 && !StepSprite(sp, UDLR[(k + (t == 3 ? 2 : t == 2 ? 3 : t)) & 3]); t++) {
			}
			sp.moveNum = 4;
			return;
		default:
			return;
		}
		sp.moveNum = (byte) random(2, 20, 60);
		if (Math.abs(sp.ROW + DIR_ROW[d] - sp.moves[0]) <= sp.moves[2] && Math.abs(sp.COL + DIR_COL[d] - sp.moves[1]) <= sp.moves[2]) {
			StepSprite(sp, d);
		}
	}

	/** The player tries direction d: walking into an NPC runs its touch script. */
	public void WalkPlayer(int d) {
		Face(player, d);
		Sprite npc = isTileNPC(player, player.ROW + DIR_ROW[d], player.COL + DIR_COL[d], false);
		Script s = npc == null ? null : FindScript(sprite_Script, npc.spriteID, -1, -1, false);
		if (s != null) {
			FaceTo(npc, player);
			StartScript(s);
		} else if (npc == null) {
			StepSprite(player, d);
		}
	}

	public void FaceTo(Sprite sp, Sprite to) {
		int dr = to.ROW - sp.ROW, dc = to.COL - sp.COL;
		Face(sp, dc > 0 ? 4 : (dc < 0 ? 3 : (dr < 0 ? 1 : 2)));
	}

	/** Confirm: the script of npc (or of the NPC the player faces), else a pressed tile script where he stands. */
	public void MapConfirm(Sprite npc) {
		if (npc == null) {
			npc = isTileNPC(player, player.ROW + DIR_ROW[player.DIR], player.COL + DIR_COL[player.DIR], false);
		}
		Script s = npc != null ? FindScript(sprite_Script, npc.spriteID, -1, -1, true) : FindScript(tile_Script, -1, player.ROW, player.COL, true);
		if (s != null) {
			if (npc != null) {
				FaceTo(player, npc);
				FaceTo(npc, player);
			}
			StartScript(s);
		}
	}

	public void UpdateMap() {
		if (gameStatus != GS_MAP || sprites == null || map == null || drawSystemMenu || drawHelp || drawSUI || drawLUI) {
			return;
		}
		if (script != null) {
			if (!b_Command) {
				RunCommand();
			} else if (moveWait != null && !moveWait.bMoveAstar) {
				moveWait = null;
				b_Command = false;
				index++;
			}
		} else if (player.moveType == 0) {
			int k = keyQueue.isEmpty() ? 0 : ((Integer) keyQueue.elementAt(0)).intValue();
			if (k != 0) {
				keyQueue.removeElementAt(0);
			}
			for (int d = 1; d <= 4 && k != 5; d++) {
				if (dirpressed[d - 1] || k == d) {
					WalkPlayer(d);
					break;
				}
			}
			if (k == 5) {
				MapConfirm(null);
			}
		}
		for (int i = 0; i < sprites.length; i++) {
			Sprite sp = sprites[i];
			if (sp != player && (script == null || sp.bMoveAstar)) {
				UpdateNPC(sp);
			}
			if (MoveStep(sp) && sp == player && script == null) {
				Script s = FindScript(tile_Script, -1, sp.ROW, sp.COL, false);
				if (s != null) {
					StartScript(s);
				}
			}
		}
	}

	public void drawLoadMap(Graphics g) {
		LoadMapRES(g, loadStep);
		if (loadStep >= 6) {
			gameStatus = GS_MAP;
			GS_SS_TYPE = 1;
			maxTime = 0;
			drawMNT = 1;
			drawMNMeasure = 0;
			DisposeLoadBarImage();
		}
	}

	/** sp's action frame at its point on the screen; frames advance by their delays. */
	public void drawSprite(Graphics g, Sprite sp) {
		Animation ani = sp.ani;
		if (!sp.isVisible || sp.actionIndex < 0 || ani == null || ani.actions == null || sp.actionIndex >= ani.actions.length) {
			return;
		}
		short[] act = ani.actions[sp.actionIndex];
		int n = act.length / Animation.ACTION_INFO_SIZE;
		if (n == 0) {
			return;
		}
		if (sp.frameIndex >= n) {
			sp.frameIndex = 0;
		}
		drawFrame(g, ani, act[sp.frameIndex * Animation.ACTION_INFO_SIZE + 1], sp.x + mapX, sp.y + mapY, sp.SPRITE_TRAN_TYPE == Sprite.SPRITE_TRAN_X, ANCHOR);
		if (sp.delayID < act[sp.frameIndex * Animation.ACTION_INFO_SIZE]) {
			sp.delayID++;
		} else {
			sp.delayID = 1;
			sp.frameIndex = (byte) ((sp.frameIndex + 1) % n);
		}
	}

	/** The map under a camera on the player, the sprites by depth, joystick, menu button, name banner, dialogue, entry transition. */
	public void drawMap(Graphics g) {
		if (map == null || sprites == null) {
			return;
		}
		mapX = (short) (SCREEN_ZX - player.x);
		mapY = (short) ((SCREEN_H >> 1) - player.y + 8);
		map.drawMapBuffreImage(g, 0);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		Sprite[] s = new Sprite[sprites.length];
		for (int i = 0; i < s.length; i++) {
			int j = i;
			for (; j > 0 && s[j - 1].y > sprites[i].y; j--) {
				s[j] = s[j - 1];
			}
			s[j] = sprites[i];
		}
		for (int i = 0; i < s.length; i++) {
			drawSprite(g, s[i]);
		}
		if (script == null) {
			Mokey.drawMokey(g);
			g.setColor(0xe0e0f0);
			g.fillArc(Mokey.yuanx1 - 16, Mokey.yuany1 - 16, 32, 32, 0, 360);
		}
		DrawImgState(g, 0);
		if (drawMNT == 1) {
			int m = ++drawMNMeasure, y = m < 10 ? m * 4 - 30 : (m < 60 ? 10 : 10 - (m - 60) * 4);
			drawPanel(g, null, SCREEN_ZX - 70, y, 140, FONT_HIGHT + 8, 0x1d2b4a);
			drawRString(g, map.mapName, SCREEN_ZX, y + 4, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
			drawMNT = m >= 70 ? 0 : 1;
		}
		drawScript(g);
		if (GS_SS_TYPE != 0 && Screenshots(g, 1, 0, 0, SCREEN_W, SCREEN_H, SCREEN_MEASURE, SCREEN_TIME, INTERVAL)) {
			GS_SS_TYPE = 0;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
	}

	public void SetDir(int d) {
		for (int i = 0; i < 4; i++) {
			dirpressed[i] = i + 1 == d;
		}
	}

	/** Touch: the joystick, or a tap on a neighbouring NPC; direction keys: a step, fire: confirm (queued while he walks); with a script running both advance it. */
	public void MapInput(int type, int a, int b) {
		if (sprites == null || player == null) {
			return;
		}
		if (script != null) {
			if (type == EV_RELEASE || type == EV_KEY && a == KEY_FIRE) {
				ScriptConfirm();
			}
			return;
		}
		if (type == EV_KEY) {
			int k = a == KEY_UP ? 1 : a == KEY_DOWN ? 2 : a == KEY_LEFT ? 3 : a == KEY_RIGHT ? 4 : a == KEY_FIRE ? 5 : 0;
			if (k != 0 && keyQueue.size() < 3) {
				keyQueue.addElement(new Integer(k));
			}
		} else if (type == EV_PRESS) {
			mokeyHeld = Mokey.mob(Mokey.yuanx0, Mokey.yuany0, a, b, Mokey.r + 20);
			if (mokeyHeld) {
				SetDir(Mokey.getMOxyPressed(a, b));
			}
		} else if (type == EV_DRAG && mokeyHeld) {
			SetDir(Mokey.getMOxyDragged(0, a, b));
		} else if (type == EV_RELEASE) {
			if (mokeyHeld) {
				Mokey.MOxyReleased();
				mokeyHeld = false;
				return;
			}
			for (int i = 0; i < sprites.length; i++) {
				Sprite sp = sprites[i];
				if (sp != player && Math.abs(a - sp.x - mapX) < 16 && b < sp.y + mapY && b > sp.y + mapY - 44
					&& Math.abs(sp.ROW - player.ROW) + Math.abs(sp.COL - player.COL) == 1 && sp.moveType == 0) {
					MapConfirm(sp);
					return;
				}
			}
		}
	}

	// ===== Data tables, animation, party =====
	/*
	 * Tables: UTF-8 text resources read with FromQY.read (first character a byte-order mark), one
	 * entry per line in id order (array index = id). A line starting with '#' names the columns:
	 * each column sets the public field of that name (byte/short/int numbers, booleans 1/0, text,
	 * byte[] and String[] as ','-lists); fields without a column keep their defaults. Columns now:
	 *  bsprite.txt id|name|type|headID|path|musicID             (entry i animates b_s(i+1).dat)
	 *  skill.txt   id|name|spID|actID|zsId|info|level|area|srType|zsType|attAdd|fAdd|shAdd|shType|hfType|hfV
	 *              |addHP|addMP|isFH|isRemYZ|mebiJI|zdJI|bidoJI|round|isHeTi|musicID   (last = the finishing move)
	 *  good.txt    id|name|info|level|area|type|lifeHuFuJI|mpHuFuJI|lifeHuFuV|mpHuFuV|isOutS|isFuH|isTaoTu|xsID
	 *              |actID|time|isRemZD|isRemMB|isRemBD|attAdd|isAddZD|isAddMB|isAddBD|jiqi_in|jiqi_out
	 *  arm.txt     id|name|info|level|type(0 weapon,1 head,2 armor,3 jewelry,4 foot)|attAdd|sPiAdd|bJiAdd|hpAdd
	 *              |mpAdd|fAdd|miji|sJi|area|srType|zsType|xiID|actID|py|jiqi_in|jiqi_out
	 *  mate.txt    id|name|s_ID|sex|info|level|life|mp|pAttU|pAttD|fAttU|fAttD|pf|sPi|bJi|sJi|miji|exp|yaoExp|py
	 *              |skill|musicID                 (exp counts within the level, yaoExp = exp to the next)
	 *  monster.txt id|name|s_ID|sex|info|level|life|mp|pAttU|pAttD|fAttU|fAttD|pf|sPi|bJi|sJi|exp|money|py
	 *              |skill|good|arm|skillJi|goodJi|armJi|isTran|musicID|miji
	 * Animation .dat (big-endian): s8 dataType, s8 flag0, s8 flag1; s16 n + n*MODULE_INFO_SIZE s16 modules
	 * (image index, x, y, w, h); then frames, attBox, colBox and actions, each s16 count and per entry
	 * u8 n + n*<INFO_SIZE> s16: frame pieces (module, dx, dy, transform), boxes (x, y, w, h), action
	 * steps (delay in ticks, frame id). Pieces are drawn relative to the sprite's point.
	 */
	public static final String OWN_TEAM_FILE = "/ownTeam.data";
	public static final int FAIXI_SPRITE = 7; // bSpriteDatas entry of the revive animation
	public BSprite[] bSpriteDatas = null;
	public Skill[] skillDatas = null;
	public Good[] goodDatas = null;
	public Arm[] armDatas = null;
	public Mate[] mateDatas = null;
	public Monster[] monsterDatas = null;
	public ArrayList recevMissions = new ArrayList();
	public OwnTeam ownTeam = null;
	public Hashtable resImages = new Hashtable(), resNums = new Hashtable();
	public BSprite faiXiSpr = null;
	public int haveMenoy = 0;

	/** Fresh tables, empty bag, missions and money, and the party from OWN_TEAM_FILE (a new game). */
	public void LoadDatas() {
		bSpriteDatas = (BSprite[]) LoadTable("bsprite.txt", BSprite.class);
		skillDatas = (Skill[]) LoadTable("skill.txt", Skill.class);
		goodDatas = (Good[]) LoadTable("good.txt", Good.class);
		armDatas = (Arm[]) LoadTable("arm.txt", Arm.class);
		mateDatas = (Mate[]) LoadTable("mate.txt", Mate.class);
		for (int i = 0; i < mateDatas.length; i++) {
			InitRole(mateDatas[i]);
			mateDatas[i].moqi = new byte[mateDatas.length];
		}
		LoadMonsterDatas();
		ArrayList[] bag = BagLists();
		for (int i = 0; i < bag.length; i++) {
			bag[i].removeAllElements();
		}
		recevMissions = new ArrayList();
		scriptOpen = new boolean[64];
		scriptVar = new byte[64];
		haveMenoy = 0;
		ownTeam = new OwnTeam();
		ownTeam.LoadOwnTeam(OWN_TEAM_FILE);
	}

	/** Monster templates; Battle drops them after building its monsters, LoadRole(2) reloads them. */
	public void LoadMonsterDatas() {
		monsterDatas = (Monster[]) LoadTable("monster.txt", Monster.class);
		for (int i = 0; i < monsterDatas.length; i++) {
			InitRole(monsterDatas[i]);
		}
	}

	public static void InitRole(Role r) {
		r.lifeValue = r.life;
		r.mpValue = r.mp;
	}

	public static Object[] LoadTable(String file, Class c) {
		Vector rows = new Vector();
		String text = FromQY.read(file);
		if (text != null) {
			String[] lines = StringSplit(text, "\n"), head = null;
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
				if (line.length() == 0) {
					continue;
				}
				if (line.charAt(0) == '#') {
					head = StringSplit(line.substring(1), "|");
					continue;
				}
				String[] v = StringSplit(line, "|");
				try {
					Object o = c.newInstance();
					for (int j = 0; j < head.length && j < v.length; j++) {
						SetField(o, head[j], v[j]);
					}
					rows.addElement(o);
				} catch (Exception e) {
					System.out.println(file + ": " + line + ": " + e);
				}
			}
		}
		Object[] a = (Object[]) java.lang.reflect.Array.newInstance(c, rows.size());
		rows.copyInto(a);
		return a;
	}

	public static void SetField(Object o, String name, String v) throws Exception {
		Field f = o.getClass().getField(name);
		Class t = f.getType();
		if (t == String.class) {
			f.set(o, v);
		} else if (t == boolean.class) {
			f.setBoolean(o, v.equals("1") || v.equals("true"));
		} else if (t == byte.class) {
			f.setByte(o, Byte.parseByte(v));
		} else if (t == short.class) {
			f.setShort(o, Short.parseShort(v));
		} else if (t == int.class) {
			f.setInt(o, Integer.parseInt(v));
		} else if (t == String[].class) {
			f.set(o, v.length() == 0 ? null : StringSplit(v, ","));
		} else if (t == byte[].class) {
			String[] s = v.length() == 0 ? new String[0] : StringSplit(v, ",");
			byte[] b = new byte[s.length];
			for (int i = 0; i < s.length; i++) {
				b[i] = Byte.parseByte(s[i].trim());
			}
			f.set(o, b);
		}
	}

	/** An independent copy of a monster template (arrays copied, objects shared). */
	public static Monster MonsterCopy(Monster m) {
		Monster c = new Monster();
		Field[] fs = Monster.class.getFields();
		for (int i = 0; i < fs.length; i++) {
			if (Modifier.isStatic(fs[i].getModifiers())) {
				continue;
			}
			try {
				Object v = fs[i].get(m);
				fs[i].set(c, v instanceof byte[] ? ((byte[]) v).clone() : v);
			} catch (Exception e) {
			}
		}
		return c;
	}

	/** Fills ani from the .dat resource datFile (layout above) and loads ani.imagePath's images. */
	public void LoadAnimation(Animation ani, String datFile) {
		try {
			DataInputStream dis = new DataInputStream(DeviceManager.device.getResourceAsStream("/" + datFile));
			ani.dataType = dis.readByte();
			ani.flag0 = dis.readByte();
			ani.flag1 = dis.readByte();
			ani.modules = new short[dis.readShort() * Animation.MODULE_INFO_SIZE];
			for (int i = 0; i < ani.modules.length; i++) {
				ani.modules[i] = dis.readShort();
			}
			ani.frames = ReadAniTable(dis, Animation.SPRITE_INFO_SIZE);
			ani.attBox = ReadAniTable(dis, Animation.ATTBOX_INFO_SIZE);
			ani.colBox = ReadAniTable(dis, Animation.COLBOX_INFO_SIZE);
			ani.actions = ReadAniTable(dis, Animation.ACTION_INFO_SIZE);
			dis.close();
		} catch (Exception e) {
			System.out.println("LoadAnimation " + datFile + ": " + e);
		}
		if (ani.imagePath != null) {
			ani.images = new Image[ani.imagePath.length];
			for (int i = 0; i < ani.images.length; i++) {
				ani.images[i] = createImage("/" + ani.imagePath[i]);
			}
		}
	}

	public static short[][] ReadAniTable(DataInputStream dis, int size) throws java.io.IOException {
		short[][] t = new short[dis.readShort()][];
		for (int i = 0; i < t.length; i++) {
			t[i] = new short[dis.readUnsignedByte() * size];
			for (int j = 0; j < t[i].length; j++) {
				t[i][j] = dis.readShort();
			}
		}
		return t;
	}

	public void AnimationDispose(Animation ani) {
		if (ani == null) {
			return;
		}
		if (ani.images != null) {
			for (int i = 0; i < ani.images.length; i++) {
				ani.images[i] = null;
			}
		}
		ani.images = null;
		ani.modules = null;
		ani.frames = null;
		ani.attBox = null;
		ani.colBox = null;
		ani.actions = null;
	}

	/** Draws sp's current action frame at its point moved by dx, dy. */
	public void drawAction(Graphics g, BSprite sp, boolean advance, int dx, int dy) {
		drawActionAt(g, sp, advance, sp.x + dx, sp.y + dy);
	}

	/** Draws sp's current action frame at x, y. */
	public void drawAction(Graphics g, BSprite sp, boolean advance, int x, int y, int anchor) {
		drawActionAt(g, sp, advance, x, y);
	}

	/**
	 * Nothing for action -1. Each frame shows for its delay in ticks (counted in delayID) when
	 * advance is set; after the action's last frame it starts over and isDrawOver is set.
	 */
	public void drawActionAt(Graphics g, BSprite sp, boolean advance, int x, int y) {
		Animation ani = sp.ani;
		if (sp.actionIndex < 0 || ani == null || ani.actions == null || sp.actionIndex >= ani.actions.length) {
			return;
		}
		short[] act = ani.actions[sp.actionIndex];
		int n = act.length / Animation.ACTION_INFO_SIZE;
		if (n == 0) {
			sp.isDrawOver = true;
			return;
		}
		if (sp.frameIndex >= n || sp.frameIndex < 0) {
			sp.frameIndex = 0;
		}
		int f = sp.frameIndex * Animation.ACTION_INFO_SIZE;
		drawFrame(g, ani, act[f + 1], x, y, sp.SPRITE_TRAN_TYPE == BSprite.SPRITE_TRAN_X, ANCHOR);
		if (advance) {
			if (sp.delayID < act[f]) {
				sp.delayID++;
			} else {
				sp.delayID = 1;
				if (++sp.frameIndex >= n) {
					sp.frameIndex = 0;
					sp.isDrawOver = true;
				}
			}
		}
	}

	/** Draws frame frameId's pieces relative to x, y; mirror flips them around x. */
	public void drawFrame(Graphics g, Animation ani, int frameId, int x, int y, boolean mirror, int anchor) {
		if (ani.frames == null || ani.images == null || frameId < 0 || frameId >= ani.frames.length) {
			return;
		}
		short[] f = ani.frames[frameId];
		for (int i = 0; i + Animation.SPRITE_INFO_SIZE <= f.length; i += Animation.SPRITE_INFO_SIZE) {
			int m = f[i] * Animation.MODULE_INFO_SIZE;
			int w = ani.modules[m + 3], dx = f[i + 1], t = f[i + 3];
			if (mirror) {
				dx = -dx - w;
				t = t < 4 ? t ^ 2 : t;
			}
			drawRegion(g, ani.images[ani.modules[m]], ani.modules[m + 1], ani.modules[m + 2], w, ani.modules[m + 4], t, x + dx, y + f[i + 2], ANCHOR);
		}
	}

	/** Loads the party's animations and faces; type 2 (battle) also the monster templates and the revive animation. */
	public void LoadRole(byte type) {
		if (ownTeam != null && ownTeam.mate != null) {
			ownTeam.LoadMateRes();
		}
		if (type == 2) {
			if (monsterDatas == null) {
				LoadMonsterDatas();
			}
			if (faiXiSpr == null) {
				faiXiSpr = new BSprite();
				faiXiSpr.ani = new Animation(new String[] {"b_s" + (FAIXI_SPRITE + 1)});
				LoadAnimation(faiXiSpr.ani, "b_s" + (FAIXI_SPRITE + 1) + ".dat");
			}
		}
	}

	/** Levels up while exp reaches yaoExp (cap 99): stats grow, life and mp refill, upLevel and standSkills tell what changed. */
	public void MateUpLevel(Mate m) {
		int old = m.level;
		while (m.level < 99 && m.yaoExp > 0 && m.exp >= m.yaoExp) {
			m.exp -= m.yaoExp;
			m.level++;
			m.yaoExp = m.level * m.level * 20 + 80;
			m.life += m.life / 10 + 10;
			m.mp += m.mp / 10 + 5;
			m.pAttU += 3;
			m.pAttD += 2;
			m.fAttU += 3;
			m.fAttD += 2;
			m.pf += 1;
		}
		if (m.level == old) {
			return;
		}
		InitRole(m);
		m.drawLifeValue = 50;
		m.drawmpValue = 50;
		m.upLevel = (byte) (m.level - old);
		String s = "";
		for (int i = 0; m.skill != null && i < m.skill.length; i++) {
			Skill sk = skillDatas[m.skill[i]];
			if (sk.level > old && sk.level <= m.level) {
				s += (s.length() > 0 ? " " : "") + sk.name;
			}
		}
		m.standSkills = s;
	}

	/** Files a new arm (at index slot of Mate.arms) into the list of its kind. */
	public void addArm(Arm arm, byte slot) {
		ArrayList[] l = {Mate.armArms, Mate.headArms, Mate.armorArms, Mate.jewelryArms, Mate.footArms};
		if (arm.type >= 0 && arm.type < l.length) {
			l[arm.type].addElement(new Byte(slot));
		}
	}

	// ===== Battle glue =====
	public Battle battle = null;
	public static int battleData = 1;
	public static boolean isJS = false;
	public boolean BuyJSDJ = false;
	public static int isLive = 0;

	public static final int BATTLE_PARTY_MAX = 3; // Battle places at most three mates

	/**
	 * Starts a battle against enemy team teamId: the party is ownTeam's joined mates picked for
	 * battle (isSel). Set before the call: battleType (Battle.BT_*; BT_JUQIN is the guided, tutorial
	 * battle) and battleScriptID (>= 0: the running script goes on inside the battle at the first
	 * mate's first turn). A running script (script, index) is kept as the battle's script and
	 * resumes at index back on the map, so index should point past the command that started the battle.
	 */
	public void StartBattle(short teamId) {
		ArrayList l = new ArrayList();
		for (int i = 0; i < ownTeam.mate.getSize() && l.getSize() < BATTLE_PARTY_MAX; i++) {
			if (((Mate) ownTeam.mate.getElement(i)).isSel) {
				l.addElement(ownTeam.mate.getElement(i));
			}
		}
		Mate[] party = new Mate[l.getSize()];
		for (int i = 0; i < party.length; i++) {
			party[i] = (Mate) l.getElement(i);
		}
		battle = new Battle(party, teamId);
		battle.BATTLE_TYPE = (byte) battleType;
		battle.istutorial = battleType == Battle.BT_JUQIN;
		battle.isRunTime = true; // the turn gauges run once the battle is on screen
		if (script != null) {
			battle.battleScript = script;
			battle.scriptIndex = (short) index;
			if (battleScriptID >= 0) {
				battle.runSType = 0;
				battle.runSID = 0;
			}
		}
		if (monsterDatas == null) {
			LoadMonsterDatas();
		}
		battleData = 1;
		gameStatus = GS_BATTLE;
	}

	/** One battle tick; in a guided battle a mate's free command menu gets Attack on the first enemy picked. */
	public void UpdateBattle() {
		if (battle == null) {
			return;
		}
		if (battle.istutorial && battle.battleStatus == Battle.BS_BATTLE && battle.selBattleMenu && battle.isKey && !battle.isRunScript) {
			battle.setSelOwn(Battle.MENU_ATT, (short) 0);
		}
		battle.updataBattleAI();
	}

	public void drawBattleScreen(Graphics g) {
		if (battle != null) {
			battle.drawBattle(g);
		}
	}

	/** A key is pressed and released at once; a touch's release counts as a key release (result and lost screens). */
	public void BattleInput(int type, int a, int b) {
		if (battle == null) {
			return;
		}
		if (type == EV_KEY) {
			battle.KeyPressed(a);
			battle.KeyReleased(a);
		} else if (type == EV_RELEASE) {
			keyState = 0; // no key: one a button's touch sent (-5) is done and must not confirm again
			battle.KeyReleased(0);
		}
	}

	// ===== Purchases =====
	/*
	 * Offers (MainMIDlet.smsBuy ids): 0 activation, the trial gate: once the first mission is done (a
	 * received Mission with isOk, set when its giver's script pays the reward), on the map once no script
	 * runs, the game goes on only once sms_level.hasSendNum is 5 (refused: back to the title); 1 fly
	 * card (sms_fai: fly back to the first map's start, from the shop); 2 open save (slots past the
	 * first); 3 revive (Battle's lost screen); 4 level-up card (three levels for the party); 5 double
	 * exp (sms_upExp, read by Battle); 6 finishing move (Battle's fifth button, shown with BuyJSDJ).
	 * The shop (button SHOP_* on the map) offers 1, 2, 4 and 5. The bought flags are kept by SMS
	 * objects in SMS.RMS_NAME (record 1 activation, 2 fly card, 3 double exp, 4 open save).
	 */
	public static final String[] SMS_TITLE = {"激活游戏", "飞仙卡", "开启存档", "复活", "满级卡", "双倍卡", "绝杀"};
	public static final String[] SMS_TEXT = {
		"免费试玩已结束，激活游戏即可继续旅程，是否激活？",
		"购买飞仙卡？购买后可随时在商店飞回第一张地图的起点。",
		"购买开启存档？开启后可使用存档2和存档3。",
		"队伍全部阵亡，是否复活全体队员（生命全满）继续战斗？",
		"购买满级卡？全体队员立即提升三级。",
		"购买双倍卡？此后每场胜利的战斗获得双倍经验。",
		"购买绝杀？本场战斗中对全体敌人发动绝杀。"};
	public static int smsID = 0;
	public static String str3 = SMS_TITLE[3], str_GamePay3 = SMS_TEXT[3], str6 = SMS_TITLE[6], str_GamePay6 = SMS_TEXT[6];
	public static final int TIP_FRAMES = 60, SHOP_X = 348, SHOP_Y = 4, SHOP_W = 64, SHOP_H = 28;
	public static final int[] SHOP_IDS = {1, 2, 4, 5};
	public SMS sms_level = new SMS(0), sms_fai = new SMS(1), sms_upExp = new SMS(2), sms_save = new SMS(3);
	public boolean OpenSave = sms_save.isActive, DoubleEXP = sms_upExp.isActive;
	public boolean IsBuyMoneyDJ = false, IsBuyUpThreeDJ = false, IsBuyDoubleExpDJ = false, IsBuyReliveDJ = false, IsBuyFlyDJ = false;
	public boolean isSuccess = false;
	public int TiShiTime = 0;
	public int DJUpThreeTiShiDrawTime = 0;
	public boolean DrawDJUpThreeTiShi = false;
	public boolean trialAsk = false, drawShop = false;
	public int smsFrame = 0;

	{
		BuyJSDJ = !SMS.is_BBX; // the finishing move is offered in battle
	}

	public void setSendSMS() {
		sms_level.isActive = true;
		sms_level.save();
		trialAsk = false;
	}

	public void isFlyrms() {
		sms_fai.save();
	}

	public void SaveOpenSave() {
		sms_save.isActive = OpenSave;
		sms_save.save();
	}

	public void DoubleExprms() {
		sms_upExp.isActive = DoubleEXP;
		sms_upExp.save();
	}

	/** The level-up card: every party member gains three levels. */
	public void RoleUpLevel() {
		for (int i = 0; ownTeam != null && ownTeam.mate != null && i < ownTeam.mate.getSize(); i++) {
			Mate m = (Mate) ownTeam.mate.getElement(i);
			int to = Math.min(99, m.level + 3);
			while (m.level < to) {
				if (m.yaoExp <= 0) {
					m.yaoExp = m.level * m.level * 20 + 80;
				}
				m.exp = m.yaoExp;
				MateUpLevel(m);
			}
		}
	}

	public boolean isActivated() {
		return sms_level.hasSendNum >= 5;
	}

	/** The trial gate is shut: past the free part (a mission done) and not activated. */
	public boolean TrialGate() {
		if (gameStatus != GS_MAP || script != null || isActivated()) {
			return false;
		}
		for (int i = 0; i < recevMissions.getSize(); i++) {
			if (((Mission) recevMissions.getElement(i)).isOk) {
				return true;
			}
		}
		return false;
	}

	/** Shows offer id's dialog (BriviroActivity.showSMS through MainMIDlet.buy); OK orders it, Back refuses. */
	public void Offer(int id) {
		smsID = id;
		if (MainMIDlet.isreadyOK) {
			MainMIDlet.instance.buy(SMS_TITLE[id], SMS_TEXT[id]);
		} else if (BriviroActivity.instance != null) {
			BriviroActivity.instance.showTipText("计费信息初始化未完成，无法使用该功能！");
		}
	}

	/** Once a frame: the trial gate, the notice in battle, the tip timers. */
	public void UpdateSMS() {
		smsFrame++;
		if (!drawSUI && !drawLUI) {
			slotInfo = null; // read again when the screen opens
		}
		if (gameStatus == GS_BATTLE && drawSUI) {
			drawSUI = false;
			NotSaveGame = true;
		}
		if (!TrialGate()) {
			trialAsk = false;
		} else if (!trialAsk) {
			trialAsk = true;
			drawShop = false;
			Offer(0);
		}
		if (isSuccess && ++TiShiTime > TIP_FRAMES) {
			isSuccess = false;
			TiShiTime = 0;
		}
		if (DrawDJUpThreeTiShi && ++DJUpThreeTiShiDrawTime > TIP_FRAMES) {
			DrawDJUpThreeTiShi = false;
			DJUpThreeTiShiDrawTime = 0;
		}
	}

	/** Input for the trial gate, the save/load screen and the shop; true when taken. */
	public boolean SMSInput(int type, int a, int b) {
		if (drawSUI || drawLUI) {
			return SaveLoadInput(type, a, b);
		}
		if (TrialGate()) {
			if (type == EV_RELEASE) {
				if (a >= SCREEN_ZX - 130 && a < SCREEN_ZX - 10 && b >= 190 && b < 226) {
					Offer(0);
				} else if (a >= SCREEN_ZX + 10 && a < SCREEN_ZX + 130 && b >= 190 && b < 226) {
					MainMIDlet.instance.sb(0);
				}
			}
			return true;
		}
		if (drawShop) {
			if (type == EV_RELEASE) {
				int i = (b - 70) / 40;
				if (a >= 120 && a < 360 && b >= 70 && i < SHOP_IDS.length) {
					if (SHOP_IDS[i] == 1 && sms_fai.isActive) {
						drawShop = false;
						EnterMap(0, -1, -1);
					} else if (!(SHOP_IDS[i] == 2 && OpenSave || SHOP_IDS[i] == 5 && DoubleEXP)) {
						Offer(SHOP_IDS[i]);
					}
				} else if (a >= 200 && a < 280 && b >= 234 && b < 264) {
					drawShop = false;
				}
			} else if (type == EV_KEY && a == KEY_SOFT_R) {
				drawShop = false;
			}
			return true;
		}
		if (type == EV_RELEASE && gameStatus == GS_MAP && !drawSystemMenu && script == null && a >= SHOP_X && a < SHOP_X + SHOP_W && b >= SHOP_Y && b < SHOP_Y + SHOP_H) {
			drawShop = true;
			return true;
		}
		return false;
	}

	/** Drawn over every screen: the shop button and shop, the save/load screen, the trial gate, the success tips. */
	public void drawSMSUI(Graphics g) {
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		if (gameStatus == GS_MAP && !drawShop && !drawSystemMenu && !drawSUI && !drawLUI && script == null && !TrialGate()) {
			drawSLButton(g, "商店", SHOP_X, SHOP_Y, SHOP_W, SHOP_H, 0x6a3a8a);
		}
		if (drawShop) {
			drawPanel(g, null, 100, 30, 280, 240, 0x201030);
			drawRString(g, "商店", SCREEN_ZX, 38, 0xffff00, 0x804000, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < SHOP_IDS.length; i++) {
				int id = SHOP_IDS[i];
				boolean own = id == 1 && sms_fai.isActive || id == 2 && OpenSave || id == 5 && DoubleEXP;
				drawSLButton(g, id == 1 && own ? "飞回起点" : SMS_TITLE[id] + (own ? "（已拥有）" : ""), 120, 70 + i * 40, 240, 34, own ? 0x305030 : 0x3a3a8a);
			}
			drawSLButton(g, "关闭", 200, 234, 80, 30, 0x205020);
		}
		if (drawSUI || drawLUI) {
			drawSaveLoadUI(g);
		}
		if (TrialGate()) {
			drawRectString(g, selMImage1, new String[] {"免费试玩已结束。", "激活游戏即可继续。"}, SCREEN_ZX, 130, 20, 14, 0x301010, 0xffffff, Graphics.HCENTER);
			drawSLButton(g, "激活", SCREEN_ZX - 130, 190, 120, 36, 0x2a6a2a);
			drawSLButton(g, "主菜单", SCREEN_ZX + 10, 190, 120, 36, 0x6a2a2a);
		}
		if (isSuccess) {
			String tip = IsBuyFlyDJ ? (smsID == 2 ? "存档已开启，所有存档均可使用" : "已购买飞仙卡") : IsBuyUpThreeDJ ? "已使用满级卡"
				: IsBuyDoubleExpDJ ? "双倍经验已开启" : IsBuyReliveDJ ? "队伍已复活" : "购买成功";
			drawRectString(g, selMImage1, DrawDJUpThreeTiShi ? new String[] {tip, "全体队员提升了三级"} : new String[] {tip}, SCREEN_ZX, 60, 16, 10, 0x103010, 0xffff80, Graphics.HCENTER);
		}
	}
}
