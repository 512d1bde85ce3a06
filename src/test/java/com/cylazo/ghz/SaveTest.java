package com.cylazo.ghz;

import static org.briviro.StartApp.click;
import static org.briviro.StartApp.dialogAfter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import mm.purchasesdk.Purchase;

import org.briviro.MidpRunner;
import org.briviro.StartApp;
import org.briviro.core123.JavaApplicationManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Save slots (save, load, delete through the dialogs) and the purchases behind the billing stand-in. */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SaveTest {
	CCanvas c;

	@Before
	public void setUp() throws Exception {
		// a fresh runtime and MIDlet for each test (the sandbox keeps statics between tests)
		java.lang.reflect.Field jam = JavaApplicationManager.class.getDeclaredField("jam");
		jam.setAccessible(true);
		jam.set(null, null);
		MainMIDlet.instance = null;
		MainMIDlet.setlive = 0;
		CCanvas.gameStatus = CCanvas.GS_TITLE;
		StartApp.start();
		StartApp.pump(300); // billing init answers
		c = StartApp.drivenCanvas();
	}

	@After
	public void tearDown() {
		Purchase.setPaidForTest(false);
		CCanvas.canvas.loop = null;
		StartApp.stop();
	}

	void tap(int x, int y) {
		c.HandleInput(CCanvas.EV_PRESS, x, y);
		c.HandleInput(CCanvas.EV_RELEASE, x, y);
	}

	void tapSlot(int slot, boolean delete) {
		tap(delete ? CCanvas.DEL_X + 5 : CCanvas.SLOT_X + 5, CCanvas.SLOT_Y + slot * (CCanvas.SLOT_H + 8) + 20);
	}

	/** The first mission, received; done (its reward paid) or not. */
	void mission(boolean done) {
		Mission ms = new Mission();
		ms.isOk = done;
		c.recevMissions = new ArrayList();
		c.recevMissions.addElement(ms);
	}

	/** Offer id's dialog shows its title; OK orders from the stand-in. */
	AlertDialog buy(final int id) {
		AlertDialog d = dialogAfter(() -> c.Offer(id));
		assertEquals(CCanvas.SMS_TITLE[id], String.valueOf(shadowOf(d).getTitle()));
		click(d, AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	@Test
	public void saveThenLoadRestoresTheGame() {
		CCanvas.gameStatus = CCanvas.GS_MAP;
		c.player = new Sprite((byte) 1, null, (short) 0, (short) 0);
		c.player.ROW = 16;
		c.player.COL = 20;
		c.haveMenoy = 321;
		Mate m = (Mate) c.ownTeam.mate.getElement(0);
		m.level = 9;
		m.pAttU = 77;
		Mate.goods.addElement(c.goodDatas[1]);
		Mate.goodNums.addElement(Byte.valueOf((byte) 4));
		Mission ms = new Mission();
		ms.ID = 2;
		ms.value = new byte[] {3, 1};
		ms.missionValue = 1;
		c.recevMissions.addElement(ms);
		c.scriptVar[3] = 6;
		c.drawSUI = true;
		AlertDialog saved = dialogAfter(() -> tapSlot(0, false));
		assertEquals(BriviroActivity.instance.getString(R.string.dialog_button_parent_layout),
				((android.widget.TextView) ((android.view.ViewGroup) shadowOf(saved).getView()).getChildAt(0)).getText().toString());
		click(saved, AlertDialog.BUTTON_POSITIVE);
		assertFalse(c.isDrawOnce);

		// from the title: a new game's data, then the load screen
		c.drawSUI = false;
		c.mapID = 3; // another map's game
		CCanvas.gameStatus = CCanvas.GS_TITLE;
		c.LoadDatas();
		c.drawLUI = true;
		c.ReadSlotInfo();
		assertTrue(c.slotInfo[0], c.slotInfo[0].contains(" 9级")); // the slot's own level
		tapSlot(0, false);
		for (int i = 0; i < 8; i++) {
			c.frame(); // the saved map loads
		}
		assertEquals(CCanvas.GS_MAP, CCanvas.gameStatus);
		assertNotNull(CCanvas.map.tileGroup);
		assertEquals(0, c.mapID);
		assertEquals(16, c.player.ROW);
		assertEquals(20, c.player.COL);
		assertFalse(c.drawLUI);
		assertEquals(321, c.haveMenoy);
		m = (Mate) c.ownTeam.mate.getElement(0);
		assertEquals(9, m.level);
		assertEquals(77, m.pAttU);
		assertEquals(1, ((Good) Mate.goods.getElement(0)).id);
		assertEquals(4, ((Byte) Mate.goodNums.getElement(0)).byteValue());
		ms = (Mission) c.recevMissions.getElement(0);
		assertEquals(2, ms.ID);
		assertEquals(1, ms.missionValue);
		assertArrayEquals(new byte[] {3, 1}, ms.value);
		assertEquals(6, c.scriptVar[3]);
	}

	@Test
	public void deleteEmptiesASlotThroughTheDialogs() {
		CCanvas.gameStatus = CCanvas.GS_MAP;
		assertTrue(CCanvas.WriteSlot(0, c.SaveData()));
		c.drawLUI = true;
		c.ReadSlotInfo();
		assertNotNull(c.slotInfo[0]);
		AlertDialog ask = dialogAfter(() -> tapSlot(0, true));
		AlertDialog sure = dialogAfter(() -> click(ask, AlertDialog.BUTTON_POSITIVE));
		assertNotNull(CCanvas.ReadSlot(0));
		click(sure, AlertDialog.BUTTON_POSITIVE);
		assertNull(CCanvas.ReadSlot(0));
		assertNull(c.slotInfo[0]);
	}

	@Test
	public void offersUnpaidUnlockNothingAndTheGatesHold() {
		// 0: the trial gate once the first mission is done; unpaid takes MainMIDlet.sb(0) back to the title
		mission(true);
		CCanvas.gameStatus = CCanvas.GS_MAP;
		AlertDialog d = dialogAfter(() -> c.UpdateSMS());
		assertEquals(CCanvas.SMS_TITLE[0], String.valueOf(shadowOf(d).getTitle()));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(CCanvas.GS_TITLE, CCanvas.gameStatus);
		assertFalse(c.isActivated());
		// 2: saving into slot 2 asks for open saving and writes nothing
		CCanvas.gameStatus = CCanvas.GS_MAP;
		mission(false);
		c.drawSUI = true;
		d = dialogAfter(() -> tapSlot(1, false));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertNull(CCanvas.ReadSlot(1));
		assertFalse(c.OpenSave);
		// 3: the revive refused ends the game
		MainMIDlet.setlive = 1;
		buy(3);
		assertEquals(3, MainMIDlet.setlive);
		MainMIDlet.setlive = 0;
		// 1, 4, 5 from the shop; 6
		c.drawSUI = false;
		tap(CCanvas.SHOP_X + 2, CCanvas.SHOP_Y + 2);
		assertTrue(c.drawShop);
		int level = ((Mate) c.ownTeam.mate.getElement(0)).level;
		for (int i = 0; i < CCanvas.SHOP_IDS.length; i++) {
			final int y = 75 + i * 40;
			click(dialogAfter(() -> tap(200, y)), AlertDialog.BUTTON_POSITIVE);
		}
		buy(6);
		assertFalse(c.sms_fai.isActive || c.OpenSave || c.DoubleEXP || c.sms_upExp.isActive || c.isSuccess);
		assertEquals(level, ((Mate) c.ownTeam.mate.getElement(0)).level);
		assertFalse(new SMS(0).hasSendNum == 5 || new SMS(1).isActive || new SMS(2).isActive || new SMS(3).isActive);
	}

	@Test
	public void paidAnswersUnlockEachOffer() throws Exception {
		Purchase.setPaidForTest(true);
		buy(0);
		assertEquals(5, new SMS(0).hasSendNum);
		mission(true);
		CCanvas.gameStatus = CCanvas.GS_MAP;
		assertFalse(c.TrialGate());
		buy(1);
		assertTrue(new SMS(1).isActive);
		buy(2);
		assertTrue(c.OpenSave && new SMS(3).isActive);
		MainMIDlet.setlive = 1;
		buy(3);
		assertEquals(2, MainMIDlet.setlive);
		MainMIDlet.setlive = 0;
		Mate m = (Mate) c.ownTeam.mate.getElement(0);
		int level = m.level;
		buy(4);
		assertEquals(level + 3, m.level);
		assertTrue(c.isSuccess && c.DrawDJUpThreeTiShi);
		buy(5);
		assertTrue(c.DoubleEXP && c.sms_upExp.isActive && new SMS(2).isActive);
		// the flags are read back by a new canvas
		CCanvas n = StartApp.drivenCanvas();
		assertTrue(n.isActivated() && n.sms_fai.isActive && n.OpenSave && n.DoubleEXP && n.sms_upExp.isActive);
	}

	@Test
	public void slotLayoutAndGateRules() throws Exception {
		c.mapID = 3;
		c.haveMenoy = 1000;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(c.SaveData()));
		assertEquals(CCanvas.SAVE_VERSION, dis.readByte());
		dis.readUTF();
		assertEquals(3, dis.readShort());
		assertEquals(-1, dis.readByte()); // no player: row, col -1
		assertEquals(-1, dis.readByte());
		assertEquals(1000, dis.readInt());

		// the trial gate: shut on the map, no script running, once the first mission is done, until activated; a load keeps it
		CCanvas.gameStatus = CCanvas.GS_MAP;
		mission(false);
		assertFalse(c.TrialGate());
		mission(true);
		c.script = new Script((short) 0, (short) 0);
		assertFalse(c.TrialGate());
		c.script = null;
		c.LoadData(c.SaveData());
		assertTrue(c.TrialGate());
		assertTrue(c.SMSInput(CCanvas.EV_RELEASE, 10, 300)); // the map takes no input behind it
		CCanvas.gameStatus = CCanvas.GS_TITLE;
		assertFalse(c.TrialGate());

		// saving in battle shows the notice and writes nothing
		CCanvas.gameStatus = CCanvas.GS_BATTLE;
		c.SaveSlot(0);
		assertTrue(c.NotSaveGame);
		assertNull(CCanvas.ReadSlot(0));
	}
}
