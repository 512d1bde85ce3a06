package com.cylazo.ghz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.briviro.StartApp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.briviro.MidpRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Battles as the canvas runs them (frames driven here, not in real time), then the rules under them. */
@RunWith(MidpRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", application = StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BattleTest {
	private static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private CCanvas c;
	private Battle b;

	@After
	public void tearDown() {
		System.setSecurityManager(null);
		MainMIDlet.setlive = 0;
		StartApp.stop();
	}

	/** The app up, a game canvas with a fresh game on the screen, its loop stopped so frames run here. */
	private void canvas() throws Exception {
		StartApp.trapExit();
		StartApp.start();
		shadowOf(Looper.getMainLooper()).idle();
		c = StartApp.drivenCanvas();
		CCanvas.rnd = new Random(7);
		CCanvas.gameStatus = CCanvas.GS_MAP;
	}

	private void battle(int team) {
		c.StartBattle((short) team);
		b = c.battle;
		assertEquals(CCanvas.GS_BATTLE, CCanvas.gameStatus);
		assertTrue("command phase", until(() -> b.battleStatus == Battle.BS_BATTLE && b.selBattleMenu, 2000));
	}

	private boolean until(BooleanSupplier f, int max) {
		for (int i = 0; i < max && !f.getAsBoolean(); i++) {
			c.frame();
		}
		return f.getAsBoolean();
	}

	private void keys(int... codes) {
		for (int k : codes) {
			c.MykeyPressed(k);
			c.frame();
		}
	}

	private Monster monster() {
		return (Monster) b.enemyTeam.monsters.getElement(0);
	}

	@Test
	public void commandPhaseSkillGoodsDefendThenTheEnemyHits() throws Exception {
		canvas();
		Mate.goods.addElement(c.goodDatas[0]);
		Mate.goodNums.addElement(new Byte((byte) 1));
		battle(1);
		Mate m0 = b.mates[0], m1 = b.mates[1];
		assertEquals(2, b.mates.length);
		assertEquals(m0, b.srcRole);
		// mate 0: Skill, the sword wave on the wolf
		keys(LEFT, FIRE, FIRE, FIRE);
		assertTrue(until(() -> b.selBattleMenu && b.srcRole == m1, 400));
		assertTrue(monster().lifeValue < monster().life);
		assertEquals(m0.mp - 10, m0.mpValue);
		// mate 1: Goods, the wound salve on itself (the turn goes on), then Defend
		m1.lifeValue = 50;
		keys(DOWN, FIRE, FIRE, DOWN, FIRE);
		assertTrue(until(() -> b.selBattleMenu && b.srcRole == m1, 400));
		assertEquals(130, m1.lifeValue);
		assertEquals(0, Mate.goods.getSize());
		keys(RIGHT, FIRE);
		assertTrue(m1.isFanYu);
		// the wolf's turn hits the party
		int life = m0.lifeValue + m1.lifeValue;
		assertTrue(until(() -> b.enemyAtt, 100));
		assertTrue(until(() -> !b.enemyAtt, 400));
		assertTrue(m0.lifeValue + m1.lifeValue < life);
	}

	@Test
	public void aHealthyMateTakesTheHitMeantForItsTeammate() throws Exception {
		canvas();
		battle(1);
		for (int i = 0; i < 400 && !b.enemyAtt; i++) {
			if (b.selBattleMenu) { // Defend, selected then confirmed
				tap(369, 280);
				tap(369, 280);
			}
			c.frame();
		}
		Mate aimed = (Mate) b.destRole[0], other = aimed == b.mates[0] ? b.mates[1] : b.mates[0];
		assertTrue(until(() -> !b.enemyAtt, 400));
		assertEquals(aimed.life, aimed.lifeValue);
		assertTrue(other.lifeValue < other.life);
	}

	@Test
	public void aDefenderWhoseDoubleDefenceRollFailsStillSubtractsItsDefence() throws Exception {
		canvas();
		CCanvas.rnd = new Random() { // every roll its highest: no double defence, critical, dodge or status
			@Override
			public int nextInt(int n) {
				return n - 1;
			}
		};
		Battle t = new Battle(new Mate[0], (short) 1);
		Monster e = new Monster();
		Mate m = c.mateDatas[0];
		m.sprite = new BSprite();
		t.srcRole = e;
		t.destRole = new Role[] {m};
		t.enemyAtt = true;
		e.pAttD = 20;
		e.pAttU = 41;
		m.pf = 8;
		c.skillDatas[0].sprite = new BSprite();
		for (int skill = 0; skill < 2; skill++) {
			t.skillAtt = skill == 0 ? null : c.skillDatas[0];
			int[] hit = new int[2];
			for (int fanYu = 0; fanYu < 2; fanYu++) {
				m.isFanYu = fanYu == 1;
				m.lifeValue = m.life;
				if (skill == 0) {
					t.PuTongAtt();
				} else {
					t.SkillAtt();
				}
				hit[fanYu] = m.life - m.lifeValue;
			}
			assertEquals(hit[0], hit[1]);
		}
	}

	@Test
	public void removingArmsGivesBackTheRatesTheyRaised() throws Exception {
		canvas();
		Mate m = c.mateDatas[0];
		m.sPi = 390;
		m.bJi = 390;
		Arm shoes = c.armDatas[4], jade = c.armDatas[3]; // sPi +5%, bJi +5%
		c.ownTeam.addMateArm(m, shoes);
		c.ownTeam.addMateArm(m, jade);
		assertEquals(409, m.sPi);
		c.ownTeam.delMateArm(m, shoes);
		c.ownTeam.delMateArm(m, jade);
		assertEquals(390, m.sPi);
		assertEquals(390, m.bJi);
	}

	/** A tap: pressed in one frame, released before the next (as a quick finger or StartApp's tap). */
	private void tap(int x, int y) {
		c.pointerPressed(x, y);
		c.frame();
		c.pointerReleased(x, y);
		c.frame();
	}

	@Test
	public void tapsOnTheCommandButtons() throws Exception {
		canvas();
		battle(1);
		tap(197, 280); // Skill, not selected: selected only
		assertEquals(Battle.MENU_SKILL, b.selBattleIndex);
		assertTrue(b.selBattleMenu);
		tap(111, 280); // Attack: selected, then confirmed: the target choice, no blow yet
		tap(111, 280);
		assertTrue(b.selEnemy);
		assertNull(b.destRole);
		tap(160, 190); // the wolf
		assertTrue(b.destRole != null && !b.selEnemy);
	}

	@Test
	public void guidedWinPaysLevelsUpAndReturnsToTheMap() throws Exception {
		canvas();
		c.mateDatas[0].exp = 90;
		c.battleType = Battle.BT_JUQIN;
		battle(1);
		c.frame();
		// the guide has picked Attack on the first enemy; the cursor keys are locked
		assertTrue(b.istutorial);
		assertFalse(b.isKey);
		keys(LEFT);
		assertEquals(Battle.MENU_ATT, b.selBattleIndex);
		monster().lifeValue = 1;
		keys(FIRE, FIRE);
		assertTrue(until(() -> b.battleStatus == Battle.BS_WIN, 400));
		Mate m0 = b.mates[0];
		for (int i = 0; i < 8 && b.battleStatus == Battle.BS_WIN; i++) {
			keys(FIRE);
		}
		assertTrue(until(() -> CCanvas.gameStatus == CCanvas.GS_MAP, 100));
		assertNull(c.battle);
		assertEquals(2, m0.level);
		assertEquals(90 + 30 - 100, m0.exp);
		assertEquals(30, c.haveMenoy);
	}

	@Test
	public void lostBattleOffersTheReviveAndRefusedReturnsToTheTitle() throws Exception {
		canvas();
		battle(1);
		Mate m0 = b.mates[0], m1 = b.mates[1];
		m1.isLive = false;
		m1.lifeValue = 0;
		m0.lifeValue = 1;
		keys(RIGHT, FIRE);
		assertTrue(until(() -> b.battleStatus == Battle.BS_LOSE, 600));
		AlertDialog revive = StartApp.dialogAfter(c::frame);
		assertEquals(3, CCanvas.smsID);
		assertEquals(1, MainMIDlet.setlive);
		StartApp.click(revive, AlertDialog.BUTTON_NEGATIVE); // refused
		assertEquals(3, MainMIDlet.setlive);
		c.frame();
		StartApp.drag(240, 160, 240, 160);
		c.frame();
		assertEquals(CCanvas.GS_TITLE, CCanvas.gameStatus);
		assertNull(c.battle);
	}

	@Test
	public void elementsDamageStatusesAndLevels() throws Exception {
		canvas();
		Battle t = new Battle(new Mate[0], (short) 1);
		Mate a = new Mate();
		Monster d = new Monster();
		t.srcRole = a;
		// each element beats the next (0>1>2>3>4>0) and loses to the one before; 5 beats all others
		for (int i = 0; i < 5; i++) {
			a.py = (byte) i;
			d.py = (byte) ((i + 1) % 5);
			assertEquals(1, t.RoleAttribute(d));
			d.py = (byte) ((i + 4) % 5);
			assertEquals(2, t.RoleAttribute(d));
			d.py = (byte) i;
			assertEquals(0, t.RoleAttribute(d));
		}
		a.py = 5;
		d.py = 3;
		assertEquals(1, t.RoleAttribute(d));
		// plain hits land in [pAttD - pf, pAttU - pf), raised 15% by the element, 25% by a critical
		a.py = 0;
		d.py = 1;
		a.pAttD = 20;
		a.pAttU = 30;
		d.pf = 5;
		a.sprite = new BSprite();
		d.sprite = new BSprite();
		t.destRole = new Role[] {d};
		t.ownAtt = true;
		for (int i = 0; i < 20; i++) {
			d.lifeValue = 1000;
			t.PuTongAtt();
			int hit = 1000 - d.lifeValue;
			assertTrue(hit >= 15 * 115 / 100 && hit <= 24 * 115 / 100);
		}
		a.bJi = 10000;
		d.lifeValue = 1000;
		t.PuTongAtt();
		assertTrue(d.isBaoJi && 1000 - d.lifeValue >= 15 * 125 / 100 * 115 / 100);
		a.bJi = 0;
		d.sPi = 10000;
		d.lifeValue = 1000;
		t.PuTongAtt();
		assertTrue(d.isSanBi);
		assertEquals(1000, d.lifeValue);
		// a skill's paralysis: the monster loses its next turns, then it wears off after two
		d.sPi = 0;
		d.sprite.type = 1;
		d.sprite.ani = new Animation(null);
		c.LoadAnimation(d.sprite.ani, "b_s4.dat");
		t.skillAtt = c.skillDatas[2];
		t.skillAtt.sprite = new BSprite();
		d.life = 500;
		for (int i = 0; i < 200 && !d.isMB; i++) {
			d.lifeValue = 500;
			t.SkillAtt();
		}
		assertTrue(d.isMB);
		assertEquals(2, d.mbNum);
		assertEquals(5, d.sprite.srcActIndex);
		t.EnemyRoleAct(d);
		assertFalse(t.enemyAtt);
		t.EnemyRoleAct(d);
		assertFalse(d.isMB);
		// poison takes 20% of life a turn but never the last point
		d.isZD = true;
		d.zdNum = 3;
		d.isMB = true;
		d.mbNum = 5;
		d.lifeValue = 300;
		t.EnemyRoleAct(d);
		assertEquals(200, d.lifeValue);
		d.lifeValue = 10;
		t.EnemyRoleAct(d);
		assertEquals(1, d.lifeValue);
		// MateUpLevel: a level needs yaoExp, the next needs L*L*20+80; skills of the new levels are learned
		Mate m = c.mateDatas[0];
		m.exp = m.yaoExp - 1;
		c.MateUpLevel(m);
		assertEquals(1, m.level);
		m.exp = 100 + 160;
		c.MateUpLevel(m);
		assertEquals(3, m.level);
		assertEquals(2, m.upLevel);
		assertEquals(0, m.exp);
		assertEquals(3 * 3 * 20 + 80, m.yaoExp);
		assertEquals(c.skillDatas[2].name, m.standSkills);
		assertEquals(m.life, m.lifeValue);
	}
}
