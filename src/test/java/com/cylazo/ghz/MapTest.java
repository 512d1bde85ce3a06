package com.cylazo.ghz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.briviro.core123.BriviroView;
import org.briviro.core123.DeviceManager;
import org.briviro.plugin.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.briviro.MidpRunner;
import org.briviro.StartApp;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The map (CCanvas's map, walking and script part) with the content's map 0, driven frame by frame in the test thread. */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapTest {
	CCanvas c;

	/** The app started on its own device; the game canvas with its loop stopped, on map 0. */
	@Before
	public void setUp() throws Exception {
		StartApp.start();
		c = StartApp.drivenCanvas();
		c.EnterMap(0, -1, -1);
		frames(8);
		assertEquals(CCanvas.GS_MAP, CCanvas.gameStatus);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			c.frame();
		}
	}

	int rgb(int x, int y) {
		return BriviroView.virtualScreen.getPixel(x, y) & 0xffffff;
	}

	/** The player's tile after the key (an Android key code) and the frames of one step. */
	void key(int code, int n) {
		c.MykeyPressed(code);
		frames(n);
	}

	/** The NPCs stand still (their walks are npcsMoveByTheirTypes' job). */
	void freeze() {
		for (Sprite s : c.sprites) {
			s.SPRITE_MOVE_TYPE = s == c.player ? s.SPRITE_MOVE_TYPE : Sprite.SPRITE_MOVE_NO;
		}
	}

	void at(Sprite s, int row, int col) {
		assertEquals("row", row, s.ROW);
		assertEquals("col", col, s.COL);
	}

	@Test
	public void loadsDrawsAndWalks() {
		freeze();
		Sprite p = c.player;
		at(p, 14, 6);
		assertEquals("清风村", CCanvas.map.mapName);
		assertEquals(8, c.sprites.length);
		assertEquals(1, CCanvas.musicIndex);
		// drawn: path under the player's feet, grass beside it, the player's blue body, the wall at the left edge
		frames(20);
		int px = p.x + CCanvas.mapX, py = p.y + CCanvas.mapY;
		assertEquals(0xd6ba80, rgb(px + 24, py - 4)); // path tile (214,186,128) right of the body
		assertEquals(0x46a046, rgb(px, py - 70)); // grass above
		assertEquals(0x3c6edc, rgb(px - 14, py - 20)); // the body (60,110,220)
		assertEquals(0x696973, rgb(2 + CCanvas.mapX, py - 4)); // the wall column 0
		// a direction key: one tile right, 4 px a frame
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		at(p, 14, 7);
		assertEquals(6 * 16 + 8 + 4, p.x);
		frames(3);
		assertEquals(7 * 16 + 8, p.x);
		// the joystick: pressed right of its centre, the player walks while it is held
		c.pointerPressed(100, 260);
		frames(8);
		c.pointerReleased(100, 260);
		frames(4);
		at(p, 14, 9);
		c.pointerPressed(60, 240);
		c.pointerDragged(60, 220);
		frames(4);
		c.pointerReleased(60, 220);
		frames(4);
		at(p, 13, 9);
		// blocked: the wall at column 0
		c.PlaceSprite(p, 8, 1);
		key(KeyEvent.KEYCODE_DPAD_LEFT, 4);
		at(p, 8, 1);
		// blocked by an NPC: the elder at 12,12 (his script needs a confirm)
		c.PlaceSprite(p, 13, 12);
		key(KeyEvent.KEYCODE_DPAD_UP, 4);
		at(p, 13, 12);
		assertNull(c.script);
	}

	@Test
	public void npcsMoveByTheirTypes() {
		Sprite villager = c.FindSprite(1), dog = c.FindSprite(4), patrol = c.FindSprite(6), wander = c.FindSprite(5);
		boolean left = false, moved = false;
		for (int i = 0; i < 400; i++) {
			frames(1);
			moved |= villager.ROW != 17 || villager.COL != 9;
			assertTrue(Math.abs(villager.ROW - 17) <= 2 && Math.abs(villager.COL - 9) <= 2);
			assertEquals(18, dog.ROW);
			left |= dog.COL != 16;
			assertTrue(patrol.ROW == 2 || patrol.COL == 26);
		}
		assertTrue(moved && left);
		assertTrue(wander.ROW != 24 || wander.COL != 10); // the UDLR walker has left its start
		freeze();
		// follow: a follower keeps next to the player
		dog.SPRITE_MOVE_TYPE = Sprite.SPRITE_MOVE_GS;
		c.PlaceSprite(dog, 15, 7);
		c.PlaceSprite(c.player, 14, 7);
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		}
		at(c.player, 14, 11);
		at(dog, 14, 10);
		// A*: round the house (rows 3-6, cols 3-9) to the tile behind it
		Sprite child = c.FindSprite(2);
		c.PlaceSprite(child, 7, 6);
		assertTrue(c.MoveAstar(child, 2, 6));
		assertTrue(child.bMoveAstar);
		frames(300);
		at(child, 2, 6);
		assertFalse(child.bMoveAstar);
		assertEquals(Sprite.SPRITE_MOVE_NO, child.SPRITE_MOVE_TYPE);
		assertFalse(c.MoveAstar(child, 4, 4)); // inside the house
		assertTrue(new Astar(child, 2, 6, 2, 6).RunAstar(false)); // the goal where it stands
	}

	@Test
	public void scriptsAndMission() {
		freeze();
		Sprite p = c.player;
		// the signpost's tile script: its dialogue, then the child walks to 15,17 by A*
		c.PlaceSprite(p, 14, 13);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		assertNotNull(c.script);
		assertEquals(1, c.scriptStatus);
		assertTrue(c.say.startsWith("路牌"));
		frames(2);
		assertEquals(0x1d2b4a, rgb(CCanvas.SAY_X + 4, CCanvas.SAY_Y + 90)); // the dialogue box
		c.pointerPressed(300, 100);
		c.pointerReleased(300, 100);
		frames(200);
		at(c.FindSprite(2), 15, 17);
		assertTrue(c.say.startsWith("小虎"));
		key(KeyEvent.KEYCODE_DPAD_CENTER, 2);
		assertNull(c.script);
		assertTrue(c.scriptOpen[1]);
		key(KeyEvent.KEYCODE_DPAD_LEFT, 6); // once only
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		assertNull(c.script);
		// the villager's touch script: walking into him
		int money = c.haveMenoy;
		Sprite v = c.FindSprite(1);
		v.SPRITE_MOVE_TYPE = Sprite.SPRITE_MOVE_NO;
		c.PlaceSprite(v, 17, 9);
		c.PlaceSprite(p, 17, 10);
		key(KeyEvent.KEYCODE_DPAD_LEFT, 2);
		assertEquals(3, c.script.ID);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 4);
		assertEquals(money + 50, c.haveMenoy);
		// the elder: faced and confirmed, he talks, gives the mission and starts the battle
		c.PlaceSprite(p, 13, 12);
		key(KeyEvent.KEYCODE_DPAD_UP, 2);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 2);
		Script elder = c.script;
		assertEquals(0, elder.ID);
		for (int i = 0; i < 6 && c.battle == null; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER, 3);
		}
		assertEquals(CCanvas.GS_BATTLE, CCanvas.gameStatus);
		assertEquals(1, c.battle.enemyTeam.id);
		assertEquals(1, c.recevMissions.getSize());
		Mission m = (Mission) c.recevMissions.getElement(0);
		assertEquals("驱狼", m.missionName);
		assertTrue(c.scriptOpen[4]);
		assertSame(elder, c.battle.battleScript);
		assertEquals(7, c.battle.scriptIndex);
		// the battle counts the kill (Battle: missionValue) and its state 3 reloads the map and hands the script back
		m.missionValue = 1;
		for (int i = 0; i < 50 && c.battle.battleStatus == Battle.BS_LOADRES; i++) {
			frames(1); // the battle loads
		}
		c.battle.battleStatus = Battle.BS_UNLOADRES;
		frames(8);
		assertEquals(CCanvas.GS_MAP, CCanvas.gameStatus);
		assertTrue(c.say.startsWith("村长：好身手"));
		key(KeyEvent.KEYCODE_DPAD_CENTER, 2);
		assertNull(c.script);
		assertEquals(1, c.scriptVar[1]);
		// the reward: money, exp, goods, arm (his script started as a confirm starts it: on the map with
		// no script the trial gate (CCanvas.TrialGate) may now hold the keys)
		Mate leader = (Mate) c.ownTeam.mate.getElement(0);
		int level = leader.level;
		money = c.haveMenoy;
		c.StartScript(c.FindScript(c.sprite_Script, 0, -1, -1, true));
		frames(2);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 3);
		assertTrue(c.say.startsWith("村长：多谢"));
		assertTrue(m.isOk);
		assertEquals(money + 200, c.haveMenoy);
		assertTrue(leader.level > level);
		assertEquals(3, ((Byte) Mate.goodNums.getElement(Mate.goods.indexOf(c.goodDatas[0]))).byteValue()); // the villager's and two
		assertTrue(Mate.arms.indexOf(c.armDatas[2]) >= 0);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 2);
		assertEquals(2, c.scriptVar[1]);
	}

	@Test
	public void battleReturnReloadsTheMap() {
		freeze();
		Sprite p = c.player;
		c.PlaceSprite(p, 16, 20);
		Mate[] mates = new Mate[c.ownTeam.mate.getSize()];
		for (int i = 0; i < mates.length; i++) {
			mates[i] = (Mate) c.ownTeam.mate.getElement(i);
		}
		c.battle = new Battle(mates, (short) 1);
		CCanvas.gameStatus = CCanvas.GS_BATTLE;
		for (int i = 0; i < 8 && c.battle.battleStatus == Battle.BS_LOADRES; i++) {
			frames(1);
		}
		assertNull(CCanvas.map); // load step 0 dropped the map
		c.battle.battleStatus = Battle.BS_UNLOADRES;
		for (int i = 0; i < 8 && CCanvas.gameStatus != CCanvas.GS_MAP; i++) {
			frames(1);
		}
		assertEquals(CCanvas.GS_MAP, CCanvas.gameStatus);
		assertNull(c.battle);
		assertNotNull(CCanvas.map.tileGroup);
		at(p, 16, 20);
		frames(20);
		assertEquals(0, CCanvas.GS_SS_TYPE);
		assertEquals(0xd6ba80, rgb(p.x + CCanvas.mapX, p.y + CCanvas.mapY + 4));
	}

	@Test
	public void rules() throws Exception {
		// map cells: run lengths (bits 11-15), tile id (bits 3-10), passage bit 2, 255 empty
		Map m = new Map();
		m.tileWSize = 3;
		m.tileHSize = 2;
		m.tileGroup = new short[1][2][3];
		short[] cells = {(short) (2 << 11 | 5 << 3 | 4), (short) (3 << 11 | 255 << 3), (short) (1 << 11 | 1 << 3 | 1)};
		java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream o = new java.io.DataOutputStream(bo);
		o.writeShort(cells.length);
		for (short s : cells) {
			o.writeShort(s);
		}
		m.LoadTileRLEValue(0, new DataInputStream(new ByteArrayInputStream(bo.toByteArray())));
		assertEquals(5 << 3 | 4, m.tileGroup[0][0][1]);
		assertEquals(-1, m.tileGroup[0][1][0]);
		assertEquals(1 << 3 | 1, m.tileGroup[0][1][2]);
		Sprite s = new Sprite(Sprite.SPRITE_NPC, null, (short) 0, (short) 0);
		assertEquals(1, m.getTilePassage(s, 0, 0, 0));
		assertEquals(0, m.getTilePassage(s, 0, 1, 2));
		assertEquals(1, m.getTilePassage(s, 0, 5, 5)); // off the map
		assertEquals(1, CCanvas.map.getTilePassage(s, 0, 20, 25)); // the content's pond
		// FromQY's settings, cut short after the add-string field (two empty texts, four flags, four empty texts, then
		// one stored character, "1"): its first line "1" sets isDouble
		Device dev = DeviceManager.device;
		byte[] qy = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 7, 40};
		DeviceManager.device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
			(p, meth, args) -> meth.getName().equals("getResourceAsStream") ? new ByteArrayInputStream(qy) : meth.invoke(dev, args));
		try {
			assertTrue(new FromQY("/qy", null).getIsDouble());
		} finally {
			DeviceManager.device = dev;
		}
		// the camera: clamped to the map (40 x 30 tiles)
		CCanvas.map.forceCam = true;
		CCanvas.mapX = 100;
		CCanvas.mapY = -2000;
		CCanvas.map.updateCamera(true);
		assertEquals(0, CCanvas.mapX);
		assertEquals(-(30 * 16 - CCanvas.SCREEN_H - 1), CCanvas.mapY);
		// drawAction: each frame for its delay, isDrawOver after the last, nothing for action -1
		Image screen = Image.createImage(CCanvas.SCREEN_W, CCanvas.SCREEN_H);
		Graphics g = screen.getGraphics();
		BSprite b = new BSprite();
		b.ani = new Animation(new String[] {"b_s1"});
		c.LoadAnimation(b.ani, "b_s1.dat");
		DataInputStream raw = new DataInputStream(DeviceManager.device.getResourceAsStream("/b_s1.dat"));
		raw.skipBytes(3); // header; then the module count, 5 shorts a module, then the frame count
		assertEquals(raw.readShort() * Animation.MODULE_INFO_SIZE, b.ani.modules.length);
		raw.skipBytes(b.ani.modules.length * 2);
		assertEquals(raw.readShort(), b.ani.frames.length);
		assertEquals(2 * Animation.ACTION_INFO_SIZE, b.ani.actions[0].length); // stand: 2 frames of 4 ticks
		assertEquals(4, b.ani.actions[0][0]);
		assertNotNull(b.ani.images[0]);
		b.actionIndex = 0;
		for (int i = 0; i < 4; i++) {
			c.drawAction(g, b, true, 0, 0);
		}
		assertEquals(1, b.frameIndex);
		for (int i = 0; i < 4; i++) {
			assertFalse(b.isDrawOver);
			c.drawAction(g, b, true, 0, 0);
		}
		assertTrue(b.isDrawOver);
		assertEquals(0, b.frameIndex);
		b.actionIndex = -1;
		b.x = 100;
		b.y = 100;
		g.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
		g.setColor(0x123456);
		g.fillRect(0, 0, 200, 200);
		c.drawAction(g, b, true, 0, 0);
		assertEquals(0x123456, screen.getBitmap().getPixel(100, 90) & 0xffffff);
		// script conditions: open flag, variable ==, >=, <
		Script t = new Script((short) 0, (short) 3);
		t.O_OPEN_NUM = 5;
		assertTrue(c.ScriptOk(t));
		c.scriptOpen[5] = true;
		assertFalse(c.ScriptOk(t));
		t.O_IS_OPEN = true;
		t.O_VAR_NUM = 6;
		t.O_VAR_VALUE = 2;
		int[][] want = {{1, 2, 1}, {1, 3, 0}, {2, 3, 1}, {2, 1, 0}, {3, 1, 1}, {3, 2, 0}};
		for (int[] w : want) {
			t.O_VAR_TYPE = (byte) w[0];
			c.scriptVar[6] = (byte) w[1];
			assertEquals(w[1] + " " + w[0], w[2] == 1, c.ScriptOk(t));
		}
		// a battle script: a key release advances it, its end resumes the battle
		c.battle = new Battle(null, (short) 1);
		c.StartScript(c.FindScript(c.sprite_Script, 2, -1, -1, true));
		c.battle.isRunScript = true;
		c.RunCommand();
		assertEquals(1, c.scriptStatus);
		CCanvas.keyState = CCanvas.KEY_FIRE;
		c.battleScriptReKey();
		c.RunCommand();
		assertNull(c.script);
		assertFalse(c.battle.isRunScript);
		CCanvas.keyState = 0;
	}
}
