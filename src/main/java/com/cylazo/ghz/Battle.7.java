package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen state: party and enemy turn gauges, skill menu, status effects, and release of
 * battle resources on exit.
 */
public class Battle {

	public Image ChoicePerson;// 选中人物框图片

	public Image imgBack, imgLifeBg;// 时间条背景图片、生命条背景图片

	public Mate[] mates = null;

	public EnemyTeam enemyTeam = null;

	public ArrayList monsters = new ArrayList();

	public byte battleStatus = 0;

	public byte BS_LOSE_INDEX = 0;// 判断战斗有一队是否被全杀光

	public Image backImage = null;

	public Animation sel = null;

	public byte selOwnIndex = -1;

	public boolean selOwn = false;

	public byte selOwnGoodIndex = -1;

	public BSprite battleSprite = null;

	public boolean selBattleMenu = false;

	public byte selBattleIndex = 0;

	public BSprite bgSprite = null;

	public Image infoImage = null, lifeImage1 = null, lifeImage2 = null;

	public String info = "进入战斗 ";

	public Role srcRole = null;

	public Skill skillAtt = null;

	public boolean telAtt = false;

	public boolean b_Back = true;

	public byte ATT_TYPE = 0;

	public Image jianImage = null, baojiImage = null, missImage = null, snumImage = null, lnumImage = null, fyImage = null;

	public byte selSkillIndex = -1;

	public byte skillStart = 0, skillEnd = 0;

	public String actInfo = "";

	public byte drawActInfoNum = 0;

	public short drawInfoY = -3;

	public boolean isRunTime = false, isOwnAttack = false, isEnemyAttack = false;

	public Image xiImg = null;

	public byte runSType = -1, runSID = -1;

	public boolean isRunScript = false;

	public Image tBackImg = null, mHeadImg = null;

	public Music sexMu1 = null, sexMu2 = null, sprMu = null;

	public boolean[] isPressedSkills = new boolean[5];

	public boolean isEnAt = false;

	public Role enRole = null;

	public boolean isKey = true;

	public byte sayBattleID = 0;

	/** 绘制己方信息以及时间条 */
	public void drawOwnInfo(Graphics g) {

		// The image is loaded on first use only; a failed load is swallowed and leaves the field
		// null.
		try {
			if (imgLifeBg == null)
				imgLifeBg = Image.createImage("/lifeBg.png");
		} catch (Exception e) {
		}
		int bx, by, bw, bh;
		int sx = 0;// 人物图标的坐标
		int sy;

		bx = backImage.getWidth();
		by = backImage.getHeight() + 30;
		bw = CCanvas.selMImage1.getWidth();
		bh = CCanvas.selMImage1.getHeight();

		drawInfo(g, info);

		sx = bx - bw + 0;
		sy = CCanvas.SCREEN_H - 30;

		sx = 10;
		sy = CCanvas.SCREEN_H - 30;

		int length = mates.length;

		if (length == 1) {
			sx = 5;
			sy = 25;

		} else if (length == 2) {
			sx = 5;
			sy = 25;

		} else if (length == 3) {
			sx = 5;
			sy = 25;

		}

		length = mates.length;
		for (int i = 0; i < length; i++) {
			Mate c = mates[i];
			// Each party member gets one row: life-bar background, head icon, then the selection
			// frame if this member is selected for acting or for an item.
			CCanvas.drawImage(g, imgLifeBg, sx + 50, sy - 15, CCanvas.ANCHOR);
			CCanvas.drawImage(g, c.NewHeadImage, sx + 10, sy - 15, CCanvas.ANCHOR);

			if (selOwnIndex == i) {
				g.setColor(0xffffffff);
				try {
					if (ChoicePerson == null)
						ChoicePerson = Image.createImage("/choicePerson.png");
					g.drawImage(ChoicePerson, sx + 9, sy - 16, CCanvas.ANCHOR);

				} catch (Exception e) {
				}
			}
			if (selOwnGoodIndex == i) {
				g.setColor(0xffffffff);
				try {
					if (ChoicePerson == null)
						ChoicePerson = Image.createImage("/choicePerson.png");
					g.drawImage(ChoicePerson, sx + 9, sy - 16, CCanvas.ANCHOR);

				} catch (Exception e) {
				}
			}
			drawLifeValue(g, sx + 57 + 6, sy - 10, c.drawLifeValue, 1);
			drawLifeValue(g, sx + 65 + 3, sy - 2, c.drawmpValue, 2);
			// Rows stack downward by the head image height plus 5 pixels.
			sy += c.NewHeadImage.getHeight() + 5;

		}

		// drawTime draws in coordinates shifted 120 pixels right; the translate must be undone so
		// later drawing is not offset.
		g.translate(120, 0);
		drawTime(g);
		g.translate(-120, 0);

	}

	/** 绘制技能类容 */

	public void drawSkills(Graphics g, Mate mate) {

		CCanvas.canvas.drawBackMenu(g, true);
		int bx = CCanvas.canvas.menuBx;
		int by = CCanvas.canvas.menuBy;
		int bw = CCanvas.canvas.menuBw;
		int bh = CCanvas.canvas.menuBh;
		CCanvas.drawRString(g, "技能", CCanvas.canvas.SCREEN_ZX, by + 10, 0xffff00, 13406003, 0x11);

		Skill skill;
		int tcolor;

		for (int i = skillStart; i < skillEnd; i++) {
			skill = (Skill) mate.attSkills.getElement(i);

			if (i == selSkillIndex) {

				// Menu rows are 26 pixels apart, counted from skillStart.
				drawMenuBack(g, CCanvas.menuImage[2], bx + 6, by + 40 + (selSkillIndex - skillStart) * 26, true);
				// The skill is greyed out unless current MP is strictly greater than hfV.
				tcolor = srcRole != null ? (srcRole.mpValue > skill.hfV ? 0xffff00 : 0x6f6f6f) : 0xffff00;
				CCanvas.drawRString(g, skill.name, CCanvas.canvas.SCREEN_ZX, by + 40 + (selSkillIndex - skillStart) * 26, tcolor, 1319735, 0x11);

				short ty = 210;

				CCanvas.drawInfoImage(g, bx + 3, 200, 0);
				CCanvas.drawInfoImage(g, bx + bw - infoImage.getWidth() - 3, 200, 1);
				g.setColor(0x5a4627);
				g.fillRect(infoImage.getWidth() + bx, 200, bw - infoImage.getWidth() * 2, 2);
				g.setClip(bx, 205, bw, by + bh - 210);
				g.setColor(0xffff00);

				byte sLine = 0;
				String text = skill.info;
				// Characters per line; bw must exceed 40 + FONT_WIDTH or this is 0 and the loop
				// never advances.
				int sl = (bw - 40) / CCanvas.FONT_WIDTH;

				for (int j = 0; j < text.length(); j += sl) {
					String ts = text.substring(j, (j + sl) < text.length() ? (j + sl) : text.length());
					g.drawString(ts, bx + 20, ty - drawInfoY - 5, CCanvas.ANCHOR);

					ty += CCanvas.FONT_HIGHT;

					sLine++;
				}

				g.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);

				// 说明文字超出显示区域时滚动
				int maxH;
				int sh = sLine * CCanvas.FONT_HIGHT;
				maxH = sh;
				// Long descriptions scroll up 2 pixels per frame. Once the offset passes the text
				// height, it wraps to -30 so the text comes in again from below.
				if (maxH > by + bh - 210) {
					if (drawInfoY >= maxH) {
						drawInfoY = (short) -30;
					} else {
						drawInfoY += 2;
					}
				} else {
					drawInfoY = -3;
				}

			} else {
				tcolor = srcRole != null ? (srcRole.mpValue > skill.hfV ? 0xfed8a3 : 0x6f6f6f) : 0xfed8a3;
				drawMenuBack(g, CCanvas.menuImage[1], bx + 6, by + 40 + (i - skillStart) * 26, false);
				CCanvas.drawRString(g, skill.name, CCanvas.canvas.SCREEN_ZX, by + 40 + (i - skillStart) * 26, tcolor, 1319735, 0x11);
			}

		}

		// drawActInfoNum counts the frames the action message stays on screen; it is reset to 0
		// once it runs out.
		if (drawActInfoNum > 0) {
			g.setColor(0x244161);
			int rh = CCanvas.FONT_HIGHT + 20, kx = bx, ky = by + (bh >> 1) - (rh >> 1), kw = bw;

			int bx1, by2;

			bx1 = CCanvas.selMImage1.getWidth();
			by2 = CCanvas.selMImage1.getHeight();

			g.fillRect(kx, ky, kw, rh);

			CCanvas.drawRString(g, actInfo, (bw >> 1) + bx - ((actInfo.length() * CCanvas.FONT_WIDTH) >> 1), ky + 10, 0xffff00, 13406003);

			g.setColor(0xf9d852);
			g.drawRect(kx, ky, kw - 1, rh);

			CCanvas.drawTranImage(g, CCanvas.selMImage1, kx, ky, 0);
			CCanvas.drawTranImage(g, CCanvas.selMImage1, kx, ky + rh - by2, 2);
			CCanvas.drawTranImage(g, CCanvas.selMImage1, kx + kw - bx1, ky, 1);
			CCanvas.drawTranImage(g, CCanvas.selMImage1, kx + kw - bx1, ky + rh - by2, 3);
			drawActInfoNum--;
		} else {
			drawActInfoNum = 0;
		}

		CCanvas.canvas.DrawTouchMap(g, 0);
		CCanvas.canvas.DrawTouchMap(g, 1);
		CCanvas.canvas.DrawTouchMap(g, 2);

	}

	/** 绘制时间条以及各种图标 */
	public void drawTime(Graphics g) {

		try {
			if (imgBack == null)
				imgBack = Image.createImage("/imgBack4.png");
		} catch (Exception e) {
		}

		if (isRunTime) {
			if (b_Back) {
				b_Back = false;
				g.setColor(0x000000);
			} else {
				b_Back = true;
				g.setColor(0x5a4627);
			}
		}

		g.setClip(20, 50, 200, 10);
		g.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);

		g.drawImage(imgBack, 20, 50, 0);// 绘制时间条背景

		int length = mates.length;

		for (int i = 0; i < length; i++) {
			Role c = mates[i];
			if (c.isLive) {
				// Gauge position is mijiValue*10/1024, capped at 200. At the 20000 action
				// threshold that is 200000>>10 = 195.
				c.drawMiJiValue = (short) ((c.mijiValue * 10) >> 10);
				if (c.drawMiJiValue > 200) {
					c.drawMiJiValue = 200;
				}

				CCanvas.drawImage(g, ((Mate) c).tHeadImg, c.drawMiJiValue + 12, 40, CCanvas.ANCHOR);

				int lu = c.miji;
				int su;
				// Gauges only advance while time runs and nobody is attacking, so drawing each
				// frame also drives turn timing.
				if (isRunTime && !isOwnAttack && !isEnemyAttack && battleStatus != 1) {
					su = lu;
					if (c.isBD) {
						// The isBD status halves gauge speed, but every frame still adds at least
						// 50.
						su = (lu * 5) / 10;
					}
					if (su < 50) {
						su = 50;
					}
					c.mijiValue += su;
					// A member acts once the gauge reaches 20000; the isFanYu flag is cleared at
					// that moment.
					if (c.mijiValue >= 20000) {
						((Mate) c).isFanYu = false;

						if (!c.isMB) {
							selOwn = true;
							selOwnIndex = (byte) i;

							// A pending script bound to this party slot (runSType 0) fires once,
							// then is cleared.
							if ((runSType == 0) && runSID == selOwnIndex && CCanvas.canvas.script != null) {
								isRunScript = true;
								runSType = -1;
								runSID = -1;
							}

							info = c.name + "  " + c.level + "级";// 我方行动产生时会变换信息
							isRunTime = false;

							if (c.isZD) {
								// The isZD status costs 20% of max life per turn but never kills:
								// life stays at least 1.
								c.lifeValue -= c.life * 20 / 100;

								if (c.lifeValue <= 0)
									c.lifeValue = 1;

								// Maps life onto a 0..50 bar. For example, life 200 and lifeValue
								// 100 give 500*50/1000 = 25.
								c.drawLifeValue = (short) (((c.lifeValue * 1000 / c.life) * 50) / 1000);
							}
						} else {
							// A member with isMB loses the turn: the gauge restarts from 0 and the
							// loop moves on to the next member.
							c.mijiValue = 0;
							c.drawMiJiValue = 0;
							info = c.name + "麻痹";// 我方行动产生时会变换信息
							updataRoleStatus(c);
							continue;
						}

						updataRoleStatus(c);
						setRoleAction(c);
						c.sprite.actionIndex = c.sprite.srcActIndex;
						c.sprite.frameIndex = 0;
						// Only one member becomes ready per frame; returning here also skips the
						// enemy gauges for this frame.
						return;
					}

				}

			} else {
				// Dead members drop all status effects and counters.
				c.isMB = false;
				c.mbNum = 0;
				c.isBD = false;
				c.bdNum = 0;
				c.isZD = false;
				c.zdNum = 0;
			}

		}

		int glen = enemyTeam.monsters.getSize();

		Role ccc;

		for (int i = 0; i < glen; i++) {

			ccc = (Role) enemyTeam.monsters.getElement(i);

			ccc.drawMiJiValue = (short) ((ccc.mijiValue * 10) >> 10);
			if (ccc.drawMiJiValue > 200) {
				ccc.drawMiJiValue = 200;
			}
			CCanvas.drawImage(g, mHeadImg, ccc.drawMiJiValue + 12, 50, CCanvas.ANCHOR);

			if (isRunTime && !isOwnAttack && !isEnemyAttack && battleStatus != 1) {
				int lu = ccc.miji;
				if (ccc.isBD) {
					// Halving is done by subtraction here, which rounds the other way from the
					// party code: lu 7 gives 4 here, against 3 for a party member.
					lu -= (lu * 5) / 10;
				}

				if (lu < 50)
					lu = 50;

				ccc.mijiValue += lu;

				if (ccc.mijiValue >= 20000) {

					// A script bound to this enemy index (runSType 1) runs instead of the enemy's
					// normal action, and enRole records who acts.
					if (runSType == 1 && runSID == i && CCanvas.canvas.script != null) {
						isRunScript = true;
						isRunTime = false;

						isEnAt = true;
						enRole = ccc;

						runSType = -1;
						runSID = -1;
						return;
					} else {
						EnemyRoleAct(ccc);
					}

					return;
				}

			}
		}

	}

	/** 根据菜单获取info */
	public void setBattleInfo() {
		switch (selBattleIndex) {
		case 0:
			info = "战斗菜单—攻";
			break;
		case 1:
			info = "战斗菜单—技";
			break;
		case 2:
			info = "战斗菜单—物";
			break;
		case 3:
			info = "战斗菜单—防";
			break;
		case 4:
			info = "战斗菜单-绝杀";
			break;
		default:
			break;
		}
	}

	/** 设置队伍全体复活 */
	public void setLive() {
		info = "队伍全体复活";

		BS_LOSE_INDEX = 1;
		CCanvas.canvas.faiXiSpr.actionIndex = 0;
		CCanvas.canvas.faiXiSpr.frameIndex = 0;
		CCanvas.canvas.faiXiSpr.isDrawOver = false;

	}

	/** 设置人物动作当生命值过低时 */
	public void setRoleAction(Role c) {
		// "Low life" means at or below 20% of max. For example, life 300 gives a threshold of 60.
		if (c.lifeValue > (c.life << 1) / 10) {
			c.sprite.actionIndex = 0;
			c.sprite.srcActIndex = 0;
		} else {
			if (c instanceof Mate) {
				if (c.sprite.type == 1) {
					c.sprite.actionIndex = 5;
				} else if (c.sprite.type == 2) {
					c.sprite.actionIndex = 3;
				}
				c.sprite.srcActIndex = c.sprite.actionIndex;
				c.sprite.frameIndex = 0;
			}
		}

		BSprite s;
		byte tact;

		// Status poses are applied in the order isMB, isZD, isBD, so a later status overrides an
		// earlier one. Action numbers depend on the sprite type and on whether the role is a Mate
		// or a Monster.
		if (c.isMB) {
			s = c.sprite;
			tact = 0;
			if (c instanceof Mate) {
				if (s.type == 1) {
					tact = 8;
				} else if (s.type == 2) {
					tact = 6;
				}
			} else if (c instanceof Monster) {
				if (s.type == 1) {
					tact = 5;
				} else if (s.type == 2) {
					tact = 3;
				}
			}

			c.sprite.srcActIndex = tact;
		}

		if (c.isZD) {
			s = c.sprite;
			tact = 0;

			if (c instanceof Mate) {
				if (s.type == 1) {
					tact = 10;
				} else if (s.type == 2) {
					tact = 8;
				}
			} else if (c instanceof Monster) {
				if (s.type == 1) {
					tact = 7;
				} else if (s.type == 2) {
					tact = 5;
				}
			}

			c.sprite.srcActIndex = tact;

		}

		if (c.isBD) {
			s = c.sprite;
			tact = 0;

			if (c instanceof Mate) {
				if (s.type == 1) {
					tact = 9;
				} else if (s.type == 2) {
					tact = 7;
				}
			} else if (c instanceof Monster) {
				if (s.type == 1) {
					tact = 6;
				} else if (s.type == 2) {
					tact = 4;
				}
			}

			c.sprite.srcActIndex = tact;

		}

		if (c.lifeValue <= 0) {
			c.isLive = false;
		}

		// A dead Mate's pose overrides every status pose.
		if (!c.isLive && c instanceof Mate) {
			if (c.sprite.type == 1) {
				c.sprite.srcActIndex = 6;
			} else if (c.sprite.type == 2) {
				c.sprite.srcActIndex = 4;
			}
		}

	}

	/** 管理玩家选中情况 */
	public void setSelOwn(short id, short sayId) {

		selOwn = false;
		selBattleMenu = true;

		// id indexes the 5-element isPressedSkills and also picks menu entries 0..4 in
		// setBattleInfo. selOwnIndex must already point at a valid member.
		isPressedSkills[id] = true;
		srcRole = mates[selOwnIndex];

		selBattleIndex = (byte) id;
		setBattleInfo();
		sayBattleID = (byte) sayId;
		
		isKey = false;

	}

	public void setSkillAtt() {

		if (skillAtt != null) {
			// If the skill's sprite is not the caster's own, the caster plays a move action (zsId,
			// or 1 when zsId is -1). Otherwise it plays the skill's actID directly.
			if (skillAtt.sprite != srcRole.sprite) {
				if (skillAtt.zsId != -1) {
					srcRole.sprite.actionIndex = skillAtt.zsId;// 行走动作
				} else {
					srcRole.sprite.actionIndex = 1;
				}
				srcRole.sprite.frameIndex = 0;

			} else {
				srcRole.sprite.actionIndex = skillAtt.actID;// 发动技能时的动作
				srcRole.sprite.frameIndex = 0;

			}
		} else {
			srcRole.sprite.actionIndex = 1;// 通常攻击时候的动作
			srcRole.sprite.frameIndex = 0;

		}
		telAtt = true;
		bgSprite.actionIndex = 0;
		bgSprite.frameIndex = 0;
		b_Back = true;
		ATT_TYPE = 2;
	}

	public void unLoadRES() {
		CCanvas.canvas.AnimationDispose(sel);
		sel = null;// 选择精灵动画
		// The battle sprites are disposed before their references are dropped. battleSprite and
		// bgSprite become null, so a second call fails.
		CCanvas.canvas.AnimationDispose(battleSprite.ani);
		battleSprite.ani = null;
		battleSprite = null;// 角色动作，人物移动动作
		CCanvas.canvas.AnimationDispose(bgSprite.ani);

		bgSprite.ani = null;

		bgSprite = null;
		backImage = null;// 背景图片
		infoImage = null;
		lifeImage1 = null;
		lifeImage2 = null;

		jianImage = null;
		baojiImage = null;
		missImage = null;
		snumImage = null;
		lnumImage = null;
		fyImage = null;

		tBackImg = null;

		mHeadImg = null;

		xiImg = null;

		int length = mates.length;
		for (int i = 0; i < length; i++) {

			mates[i].isFanYu = false;

			mates[i].mijiValue = 0;

			mates[i].drawMiJiValue = 0;

			mates[i].tHeadImg = null;

			BSprite s = mates[i].sprite;
			s.x = 0;
			s.y = 0;
			s.sx = s.x;
			s.sy = s.y;
			s.actionIndex = 0;

			mates[i] = null;

		}
		mates = null;

		int ads = enemyTeam.monsters.getSize();
		Monster mmm;
		for (int i = 0; i < ads; i++) {
			mmm = (Monster) enemyTeam.monsters.getElement(i);
			mmm.sprite = null;
		}

		enemyTeam.monsters.removeAllElements();

		enemyTeam.monsters = null;

		int ll = monsters.getSize();

		for (int i = 0; i < ll; i++) {
			mmm = (Monster) monsters.getElement(i);
			mmm.sprite = null;
		}

		monsters.removeAllElements();

		monsters = null;

		int llen = CCanvas.canvas.bSpriteDatas.length;

		for (int i = 0; i < llen; i++) {
			BSprite sss = CCanvas.canvas.bSpriteDatas[i];
			// Only non-party animations are disposed, so party animations stay loaded after the
			// battle.
			if (sss.ani != null && !sss.isMate) {
				CCanvas.canvas.AnimationDispose(sss.ani);
				sss.ani = null;
			}
		}

		if (sexMu1 != null) {
			sexMu1.bass_stop();
			sexMu1 = null;
		}

		if (sprMu != null) {
			sprMu.bass_stop();
			sprMu = null;
		}
		if (sexMu2 != null) {
			sexMu2.bass_stop();
			sexMu2 = null;
		}

		System.gc();

		CCanvas.waitAnyTime(20L);

	}

}
