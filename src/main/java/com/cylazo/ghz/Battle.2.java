package com.cylazo.ghz;

public class Battle {
	byte mateUpID=0;
	byte mateUpT=0;

	public static String[] rolePy = { "金", "木", "土", "水", "火", "圣" };
	public Mate[] mates = null;
	public EnemyTeam enemyTeam = null;
	public byte BATTLE_TYPE = 0;

	public byte battleStatus = 0;
	public byte BS_WIN_INDEX = 0;

	public byte selOwnIndex = -1, selEnemyIndex = -1;
	public boolean selOwn = false, selEnemy = false;
	public boolean selOwnGood = false;
	public byte selOwnGoodIndex = -1;
	public boolean selEnemyGood = false;
	public byte selEnemyGoodIndex = -1;
	public boolean selOwnSkill = false;
	public byte selOwnSkillIndex = -1;
	public boolean selBattleMenu = false;
	public byte selBattleIndex = 0; // 0:攻 1:技 2:物 3:防 4:绝杀

	public String info = "进入战斗 ";
	public Role srcRole = null;
	public Skill skillAtt = null;
	public boolean enemyAtt = false;

	public boolean selSkill = false;
	public byte selSkillIndex = -1;
	public byte skillStart = 0;
	public byte skillEnd = 0;

	public boolean selGood = false;
	public byte selGoodIndex = -1;
	public byte goodStart = 0;
	public byte goodEnd = 0;
	public byte flashNum = 5;

	public byte drawActInfoNum = 0;
	public short drawInfoY = -3;

	public boolean isKeyReleased = true;
	public boolean isRunTime = false;
	public byte overType = 0;
	public boolean isRunScript = false;

	public boolean[] isPressedSkills = new boolean[5];

	/**
	 * 敌方角色行动。
	 */
	public void EnemyRoleAct(Role srcRole){
		// A paralysed or frozen enemy loses its turn. Its special gauge is emptied and its sprite
		// is reset to its base action, so no attack is queued.
		if (srcRole.isMB || srcRole.isBD) {
			// The isZD drain takes 20% of max life per turn. For life 250 that is 250*20/100 = 50.
			// It is clamped at 1, so this drain alone never kills.
			if (srcRole.isZD) {
				srcRole.lifeValue -= srcRole.life * 20 / 100;
				if (srcRole.lifeValue <= 0) {
					srcRole.lifeValue = 1;
				}
			}
			if (srcRole.isMB) {
				info = srcRole.name + "麻痹";
			}
			if (srcRole.isBD) {
				info = srcRole.name + "冰冻";
			}
			srcRole.mijiValue = 0;
			srcRole.drawMiJiValue =0;
			updataRoleStatus(srcRole);
			setRoleAction(srcRole);
			srcRole.sprite.actionIndex = srcRole.sprite.srcActIndex;
			srcRole.sprite.frameIndex = 0;
			return;
		}
		this.srcRole = srcRole;
		// 技能攻击几率：skillJi
		int ran_att_sys = CCanvas.random(2, 0, 100);
		// The cast requires every enemy-side Role to be a Monster. A skill is picked only when the
		// roll is below skillJi and the role has skills. Otherwise skillAtt keeps whatever it held
		// before this call.
		if (ran_att_sys < ((Monster) srcRole).skillJi) {
			if(srcRole.skills!=null)
			{
				// 通过随机数获得技能的下标。
				int ran_skill_index = CCanvas.random(2, 0, srcRole.skills.length);
				skillAtt = srcRole.skills[ran_skill_index];
			}
		}
		// BossAI runs after the random pick and before skillAtt is read, so whatever it leaves in
		// skillAtt decides the action and the message.
		BossAI();
		// 使用技能攻击
		if (skillAtt != null) {
			info = srcRole.name + "使用" + skillAtt.name;
		}
		// 普通攻击
		else {
			info = srcRole.name + "使用普通攻击";
		}

		enemyAtt = true;

		// On an acting turn the isZD drain is applied after the action is chosen, with the same
		// 20% rule and floor of 1 as the skipped-turn branch.
		if (srcRole.isZD) {
				// 直接减少生命值。掉血
			srcRole.lifeValue -= srcRole.life * 20 / 100;
			if (srcRole.lifeValue <= 0) {
				srcRole.lifeValue = 1;
			}
		}
		isRunTime = false;
		// Status 4 hands control to the attack phase. isRunTime is cleared first so that phase
		// starts its own timing.
		battleStatus = 4;
		enemyAtt = true;
		updataRoleStatus(srcRole);
		setRoleAction(srcRole);

		srcRole.sprite.actionIndex = srcRole.sprite.srcActIndex;
		srcRole.sprite.frameIndex = 0;

	}

	public boolean isAttack = true;
	public boolean isKey = true;
	
	public void KeyAction() {//上下左右功能
		if(!isKey ){
			return;
		}
		
		// Codes 1 and 2 step list selections backward and codes 5 and 6 step them forward,
		// wrapping at both ends. Only codes 1 and 6 also reset drawInfoY.
		if (CCanvas.isKeyPrCode(1)) {
			if (selOwnGood) {

				selOwnGoodIndex--;
				if (selOwnGoodIndex <= -1) {
					selOwnGoodIndex = (byte) (mates.length - 1);
				}
			} else if (selEnemyGood) {

				selEnemyGoodIndex--;
				if (selEnemyGoodIndex <= -1) {
					selEnemyGoodIndex = (byte) (enemyTeam.monsters.getSize() - 1);
				}
			} else if (selOwnSkill) {

				selOwnSkillIndex--;
				if (selOwnSkillIndex <= -1) {
					selOwnSkillIndex = (byte) (mates.length - 1);
				}
			} else if (selEnemy) {
				selEnemyIndex--;
				if (selEnemyIndex <= -1) {
					selEnemyIndex = (byte) (enemyTeam.monsters.getSize() - 1);
				}
				Role role = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
				RoleAttribute(role);
				info = (role.name + "  " + role.level + "级");
			} else if (selBattleMenu) {
				// Menu indices follow the legend on selBattleIndex. When isJS is set this key
				// reaches 4 (绝杀) from 0, 1 and 3, and leaves 4 for 2.
				if (!CCanvas.isJS) {
					if (selBattleIndex == 2) {
						selBattleIndex = 0;
						info = "战斗菜单—攻";
					} else if (selBattleIndex == 4) {
						selBattleIndex = 2;
						info = "战斗菜单-物";
					} else if (selBattleIndex == 1) {
						selBattleIndex = 0;
						info = "战斗菜单—攻";
					} else if (selBattleIndex == 3) {
						selBattleIndex = 0;
						info = "战斗菜单—攻";
					}
				} else {
					if (selBattleIndex == 0) {
						selBattleIndex = 4;
						info = "战斗菜单—绝杀";
					} else if (selBattleIndex == 1) {
						selBattleIndex = 4;
						info = "战斗菜单—绝杀";
					} else if (selBattleIndex == 2) {
						selBattleIndex = 0;
						info = "战斗菜单—攻";
					} else if (selBattleIndex == 3) {
						selBattleIndex = 4;
						info = "战斗菜单—绝杀";
					} else if (selBattleIndex == 4) {
						selBattleIndex=2;
						info = "战斗菜单-物";
					}
				}
			} else if (selSkill) {
				if (srcRole != null) {
					selSkillIndex--;
					int skillsLen = srcRole.attSkills.getSize();
					if (skillsLen != 0) {
						// The skill list shows at most 5 entries, from skillStart up to but not
						// including skillEnd. The window shifts by one when the cursor leaves it.
						if (srcRole.attSkills != null && skillsLen > 5) {
							if (selSkillIndex < skillStart) {
								skillStart--;
								skillEnd--;
							}
						}

						// Wrapping from the first skill to the last also moves the window to the
						// last five. With 8 skills the cursor goes to 7 and the window to 3..8.
						if (selSkillIndex < 0) {
							selSkillIndex = (byte) (skillsLen - 1);
							if (srcRole.attSkills != null && skillsLen > 5) {
								skillEnd = (byte) skillsLen;
								skillStart = (byte) (skillsLen - 5);
							}
						}
						if (selSkillIndex >= 0) {
							info = "选择技能—" + ((Skill) srcRole.attSkills.getElement(selSkillIndex)).name;
						}
						flashNum = 5;
					}
				}
			} else if (selGood) {
				if (srcRole != null && Mate.goods != null) {
					selGoodIndex--;
					if (Mate.goods.getSize() > 5) {
						if (selGoodIndex < goodStart) {
							goodStart--;
							goodEnd--;
						}
					}
					if (selGoodIndex < 0) {
						selGoodIndex = (byte) (Mate.goods.getSize() - 1);
						if (Mate.goods.getSize() > 5) {
							goodEnd = (byte) Mate.goods.getSize();
							goodStart = (byte) (Mate.goods.getSize() - 5);
						}
					}
					info = "选择物品—" + ((Good) Mate.goods.getElement(selGoodIndex)).name;
					flashNum = 5;
				}
			}
			drawActInfoNum = 0;
			drawInfoY = -3;

		} else if (CCanvas.isKeyPrCode(6)) {
			if (selOwnGood) {
				selOwnGoodIndex++;
				if (selOwnGoodIndex >= mates.length) {
					selOwnGoodIndex = 0;
				}
			} else if (selEnemyGood) {
				selEnemyGoodIndex++;
				if (selEnemyGoodIndex >= enemyTeam.monsters.getSize()) {
					selEnemyGoodIndex = 0;
				}
			} else if (selOwnSkill) {
				selOwnSkillIndex++;
				if (selOwnSkillIndex >= mates.length) {
					selOwnSkillIndex = 0;
				}
			} else if (selEnemy) {
				selEnemyIndex++;
				if (selEnemyIndex >= enemyTeam.monsters.getSize()) {
					// Wrapping forward past the last enemy sets isAttack back to true. Stepping
					// backward never changes it.
					selEnemyIndex = 0;
					isAttack = true;
				}
				Role role = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
				byte rA = RoleAttribute(role);
				String rS = "";
				if (rA == 1) {
					rS = ">";
				} else if (rA == 2) {
					rS = "<";
				} else {
					rS = "=";
				}
				// rolePy is indexed by py, so py must be 0..5. RoleAttribute returning 1 shows
				// ">", 2 shows "<" and anything else shows "=".
				info = (role.name + "—" + role.level + "级—" + rolePy[srcRole.py] + rS + rolePy[role.py]);
			} else if (selBattleMenu) {
				if (selBattleIndex == 0) {
					selBattleIndex = 2;
					info = "战斗菜单—物";
				} else if (selBattleIndex == 1) {
					selBattleIndex = 2;
					info = "战斗菜单—物";
				} else if (selBattleIndex == 2) {
					// From 物 this key moves to 绝杀 only when SMS.is_BBX is false and BATTLE_TYPE is
					// not 1. Otherwise the cursor stays put.
					if (!SMS.is_BBX) {
						if (BATTLE_TYPE != 1) {
							selBattleIndex = 4;
							info = "战斗菜单-绝杀";
						}
					}

				} else if (selBattleIndex == 3) {
					selBattleIndex = 2;
					info = "战斗菜单—物";
				} else if (selBattleIndex == 4) {
					selBattleIndex = 0;
					info = "战斗菜单—攻";
				}
			} else if (selSkill) {
				if (srcRole != null) {
					selSkillIndex++;
					int skillsLen = srcRole.attSkills.getSize();
					if (skillsLen != 0) {
						if (skillsLen > 5) {
							if (selSkillIndex >= skillEnd) {
								skillStart++;
								skillEnd++;
							}
						}

						// Wrapping from the last skill back to 0 resets the window to 0..5.
						if (selSkillIndex == skillsLen) {
							selSkillIndex = 0;
							if (skillsLen > 5) {
								skillStart = 0;
								skillEnd = 5;
							}
						}
						if (selSkillIndex >= 0) {
							info = "选择技能—" + ((Skill) srcRole.attSkills.getElement(selSkillIndex)).name;
						}
						flashNum = 5;
					}
				}
			} else if (selGood) {
				if (srcRole != null && Mate.goods != null) {
					selGoodIndex++;
					if (Mate.goods.getSize() > 5) {
						if (selGoodIndex >= goodEnd) {
							goodStart++;
							goodEnd++;
						}
					}
					if (selGoodIndex == Mate.goods.getSize()) {
						selGoodIndex = 0;
						if (Mate.goods.getSize() > 5) {
							goodStart = 0;
							goodEnd = 5;
						}
					}
					info = "选择物品—" + ((Good) Mate.goods.getElement(selGoodIndex)).name;
					flashNum = 5;
				}
			}
			drawActInfoNum = 0;
			drawInfoY = -3;
		} else if (CCanvas.isKeyPrCode(2)) {
			if (selOwnGood) {
				selOwnGoodIndex--;
				if (selOwnGoodIndex <= -1) {
					selOwnGoodIndex = (byte) (mates.length - 1);
				}
			} else if (selEnemyGood) {
				selEnemyGoodIndex--;
				if (selEnemyGoodIndex <= -1) {
					selEnemyGoodIndex = (byte) (enemyTeam.monsters.getSize() - 1);
				}
			} else if (selOwnSkill) {
				selOwnSkillIndex--;
				if (selOwnSkillIndex <= -1) {
					selOwnSkillIndex = (byte) (mates.length - 1);
				}
			} else if (selEnemy) {
				selEnemyIndex--;
				if (selEnemyIndex <= -1) {
					selEnemyIndex = (byte) (enemyTeam.monsters.getSize() - 1);
				}
				Role role = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
				byte rA = RoleAttribute(role);
				String rS = "";
				if (rA == 1) {
					rS = ">";
				} else if (rA == 2) {
					rS = "<";
				} else {
					rS = "=";
				}
				info = (role.name + "—" + role.level + "级—" + rolePy[srcRole.py] + rS + rolePy[role.py]);
			} else if (selBattleMenu) {
				if (selBattleIndex == 0) {
					selBattleIndex = 1;
					info = "战斗菜单—技";
				} else if (selBattleIndex == 1) {
					selBattleIndex = 3;
					info = "战斗菜单—防";
				} else if (selBattleIndex == 2) {
					selBattleIndex = 1;
					info = "战斗菜单—技";
				} else if (selBattleIndex == 3) {
					selBattleIndex = 1;
					info = "战斗菜单—技";
				}
			}
			drawActInfoNum = 0;
		} else if (CCanvas.isKeyPrCode(5)) {
			if (selOwnGood) {
				selOwnGoodIndex++;
				if (selOwnGoodIndex >= mates.length) {
					selOwnGoodIndex = 0;
				}
			} else if (selEnemyGood) {
				selEnemyGoodIndex++;
				if (selEnemyGoodIndex >= enemyTeam.monsters.getSize()) {
					selEnemyGoodIndex = 0;
				}
			} else if (selOwnSkill) {
				selOwnSkillIndex++;
				if (selOwnSkillIndex >= mates.length) {
					selOwnSkillIndex = 0;
				}
			} else if (selEnemy) {
				selEnemyIndex++;
				if (selEnemyIndex >= enemyTeam.monsters.getSize()) {
					selEnemyIndex = 0;
					isAttack = true;
				}
				Role role = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
				byte rA = RoleAttribute(role);
				String rS = "";
				if (rA == 1) {
					rS = ">";
				} else if (rA == 2) {
					rS = "<";
				} else {
					rS = "=";
				}
				info = (role.name + "—" + role.level + "级—" + rolePy[srcRole.py] + rS + rolePy[role.py]);
			} else if (selBattleMenu) {
				if (selBattleIndex == 0) {
					selBattleIndex = 3;
					info = "战斗菜单—防";
				} else if (selBattleIndex == 1) {
					selBattleIndex = 3;
					info = "战斗菜单—防";
				} else if (selBattleIndex == 2) {
					if (BATTLE_TYPE != 1) {
						selBattleIndex = 3;
						info = "战斗菜单—防";
					}
				} else if (selBattleIndex == 3) {
					selBattleIndex = 1;
					info = "战斗菜单—技";
				}
			}
			drawActInfoNum = 0;
		}
	}

	public void KeyPressed(int key) {
	}

	public void KeyReleased(int key) {
		// Key releases are ignored in statuses 0, 1 and 3.
		if (battleStatus == 0 || battleStatus == 1 || battleStatus == 3) {
			return;
		}
		if (battleStatus == 5) {
			// On the result screen only codes -6 and 8, or a touch anywhere on screen, advance it.
			if (!CCanvas.isKeyPrCode(-6) && !CCanvas.isKeyPrCode(8) && !CCanvas.canvas.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H)) {
				return;
			}
			// Stage 0 looks for the first living mate with upLevel above 0. If one is found it
			// goes to stage 1 to show level-ups, otherwise straight to stage 2. Each stage
			// advances only while overType is 1.
			if (BS_WIN_INDEX == 0) {
				if (overType == 1) {
					boolean isHave=false;
					i:for(int i=0;i<mates.length;i++)
					{
						if(mates[i].isLive)
						{
							if(mates[i].upLevel>0)
							{
								isHave=true;
								mateUpID = (byte)i;
								mateUpT = 0;
								break i;
							}
						}
					}
					if(!isHave)
					{
						BS_WIN_INDEX = 2;
					}
					else
					{
						BS_WIN_INDEX = 1;
					}
					overType = 0;
				}
			} else if (BS_WIN_INDEX == 1) {
				if(overType==1)
				{
					Mate tempMate = mates[mateUpID];
					
					// mateUpT 0 shows the mate's stand skills, or skips the mate when that string
					// is empty. mateUpT 1 moves on to the next mate. When no later mate has
					// upLevel above 0, the sequence jumps to stage 2 with mateUpID reset to 0.
					switch(mateUpT)
					{
						case 0:{
							String standSkills = tempMate.standSkills;
							if(standSkills.equals(""))
							{
								mateUpID++;
								if(mateUpID>=mates.length)
								{
									BS_WIN_INDEX = 2;
									overType = 0;
								}
								mateUpT = 0;
								// 如果后面都没有升级，则提交到经验
								boolean isH = false;
								i:for(int i=mateUpID;i<mates.length;i++)
								{
									if(mates[i].upLevel>0)
									{
										isH = true;
										break i;
									}
								}
								if(!isH)
								{
									BS_WIN_INDEX = 2;
									mateUpID = 0;
									overType = 0;
								}
								
								return;
							}
							mateUpT = 1;
							
						}break;
						case 1:
						{
							mateUpID++;
							if(mateUpID>=mates.length)
							{
								BS_WIN_INDEX = 2;
								overType = 0;
							}
							mateUpT = 0;
							boolean isHave=false;
							i:for(int i=mateUpID;i<mates.length;i++)
							{
								if(mates[i].upLevel>0)
								{
									isHave=true;
									break i;
								}
							}
							if(!isHave)
							{
								BS_WIN_INDEX = 2;
								mateUpID = 0;
								overType = 0;
							}
							
							return;
						}
					}
				}
			} else if (BS_WIN_INDEX == 2) {
				if(overType==1)
				{
					BS_WIN_INDEX = 3;
					overType = 0;
				}
			} else if (BS_WIN_INDEX == 3) {
				// Stage 3 only sets overType to 1. Other code is left to react to it.
				if(overType==0)
				{
					overType = 1;
				}
			}
			return;
		}

		// In status 6, code -7 pressed without a confirm key or touch ends the battle and returns
		// to the title.
		if (battleStatus == 6 && !CCanvas.isKeyPrCode(-6) && !CCanvas.isKeyPrCode(8) && !CCanvas.canvas.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H)) {
			if (CCanvas.isKeyPrCode(-7)) {
				battleStatus = 1;
				// 设置为true,结束游戏。
				CCanvas.gototitle = true;
			}
		}

		// KeyAction runs before the script check, so cursor movement still applies while a battle
		// script is consuming keys.
		KeyAction();
		if (isRunScript) {
			CCanvas.canvas.battleScriptReKey();
			return;
		}
		if (battleStatus == 2) {
			if (isKeyReleased) {
				if (CCanvas.isKeyPrCode(-7)) {
					// 返回上一级选择
					if (isKey) {
						// Code -7 backs out one selection level. Returning to the battle menu
						// marks the current entry in isPressedSkills and rebuilds the info text.
						// Backing out of target or skill choice also drops the chosen skill.
						if (selEnemy) {
							selEnemy = false;
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							setBattleInfo();
							skillAtt = null;
						} else if (selBattleMenu) {
							selBattleMenu = false;
							selOwn = true;
							Role role = (Role) mates[selOwnIndex];
							info = role.name + "  " + role.level + "级 ";
						} else if (selSkill) {
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							selSkill = false;
							selSkillIndex = -1;
							skillAtt = null;
							setBattleInfo();
						} else if (selGood) {
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							selGood = false;
							selGoodIndex = -1;
							setBattleInfo();
						} else if (selOwnGood) {
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							selOwnGood = false;
							selOwnGoodIndex = -1;
							setBattleInfo();
						} else if (selEnemyGood) {
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							selEnemyGood = false;
							selEnemyGoodIndex = -1;
							setBattleInfo();
						} else if (selOwnSkill) {
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							selOwnSkill = false;
							selOwnSkillIndex = -1;
							setBattleInfo();
							skillAtt = null;
						}

						drawActInfoNum = 0;
					}
				} else if (CCanvas.isKeyPrCode(-6) || CCanvas.isKeyPrCode(8)) {
					KeyReleasedFire();
				}

			}
		}

	}
}
