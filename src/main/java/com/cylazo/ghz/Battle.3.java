package com.cylazo.ghz;

// Battle: handling of a player's selection (skills, goods, targets, menus)
// and the routines that play sounds and resolve a plain attack.
public class Battle {
	public Mate[] mates;// 我方成员
	public EnemyTeam enemyTeam;// 敌方成员
	// 我方英雄选择
	public byte selOwnIndex = -1;
	// 敌方英雄选择
	public byte selEnemyIndex = -1;
	// 我方选择
	public boolean selOwn;
	// 敌方选择
	public boolean selEnemy;
	// 我方物品选择
	public boolean selOwnGood;
	public byte selOwnGoodIndex = -1;
	// 敌方物品选择
	public boolean selEnemyGood;
	public byte selEnemyGoodIndex = -1;
	// 我方技能选择
	public boolean selOwnSkill;
	public byte selOwnSkillIndex = -1;
	// 菜单选项
	public boolean selBattleMenu;
	public byte selBattleIndex;// 菜单选中
	// 战斗信息
	public String info = "进入战斗 ";
	// ***原始角色***
	public Role srcRole;
	// ***目标角色***
	public Role[] destRole;
	// ***技能使用***
	public Skill skillAtt;
	// 选择技能目标
	public boolean isSelSkillDest;
	public BSprite[] skillSprites;
	public Role[] skillRoles;
	// 我方攻击
	public boolean ownAtt;
	// 敌方攻击
	public boolean enemyAtt;
	// 同时攻击
	public boolean telAtt;
	public boolean selSkill;// 技能选择
	public byte selSkillIndex = -1;
	public boolean selGood;// 物品选择
	public Good good;// 物品
	public BSprite[] goodSprites;
	public Role[] goodRoles;
	public boolean isDrawGS;// 绘制物品技能
	public byte selGoodIndex = -1;// 物品图标选择
	public byte goodStart;// 物品图标开始显示
	public byte goodEnd;// 物品图标结束显示
	public String actInfo = "";
	public byte drawActInfoNum;
	public boolean isKeyReleased = true;// 方向键放开
	public Music sexMu1;
	public Music sprMu;
	public byte roleType;
	public boolean[] isPressedSkills = new boolean[5];
	public boolean isAttack = true;
	public byte alertNum;
	public byte MySelSkillIndex = -1;
	public boolean isKey = true;

	/**
	 * Handles the confirm key. The first selection flag that is set decides the action, so the
	 * order of these checks matters.
	 */
	public void KeyReleasedFire() {
		if (selEnemy) {
			selEnemy = false;
			destRole = new Role[1];
			destRole[0] = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
			ownAtt = true;
			if (skillAtt != null) {
				info = srcRole.name + "使用" + skillAtt.name;
			} else {
				info = srcRole.name + "使用普通攻击";
			}
		} else if (selSkill) {
			if (srcRole.attSkills != null && selSkillIndex >= 0) {
				Skill tempSkill = (Skill) srcRole.attSkills.getElement(selSkillIndex);
				MySelSkillIndex = selSkillIndex;
				// The MP cost must be strictly below current MP, so a cost equal to MP is refused.
				// The level check decides which message is shown.
				if (tempSkill.hfV < srcRole.mpValue && srcRole.level >= tempSkill.level) {
					drawActInfoNum = 0;
				} else {
					drawActInfoNum = 5;
					if (srcRole.level < tempSkill.level) {
						actInfo = "等级不足";
					} else if (tempSkill.hfV >= srcRole.mpValue) {
						actInfo = "精神值不足";
					}
					// Returning here leaves selSkill set, so the player stays in the skill list
					// while actInfo is shown.
					return;
				}
				skillAtt = tempSkill;
				// ***单体己方***
				if (skillAtt.area == 0) {
					selSkill = false;
					selSkillIndex = -1;
					selOwnSkill = true;
					selOwnSkillIndex = 0;
					info = srcRole.name + "使用" + skillAtt.name;
				}
				// ***单体敌方***
				else if (skillAtt.area == 1) {

				}
				// ***群体己方***
				else if (skillAtt.area == 2) {
					selSkill = false;
					selSkillIndex = -1;
					info = srcRole.name + "使用" + skillAtt.name;

					skillAtt.sprite.actionIndex = skillAtt.actID;
					skillAtt.sprite.frameIndex = 0;
					ArrayList tempList = new ArrayList();
					// Dead mates are included only when the skill has isFH. Each target gets its
					// own sprite copy placed on it, so one animation plays per target.
					for (int i = 0; i < mates.length; i++) {
						if (mates[i].isLive) {
							tempList.addElement(mates[i]);
						} else if (skillAtt.isFH) {
							tempList.addElement(mates[i]);
						}
					}
					int tempSize = tempList.getSize();
					skillSprites = new BSprite[tempSize];
					skillRoles = new Role[tempSize];
					for (int i = 0; i < tempSize; i++) {
						Role tempRole = (Role) tempList.getElement(i);
						skillRoles[i] = tempRole;
						skillSprites[i] = BSpriteCopy(skillAtt.sprite);
						skillSprites[i].x = tempRole.sprite.x;
						skillSprites[i].y = tempRole.sprite.y;
					}
					// 技能自身动画
					srcRole.sprite.actionIndex = skillAtt.zsId;
					srcRole.sprite.frameIndex = 0;
					isSelSkillDest = true;
					isKeyReleased = false;
				}
				// ***群体敌方***
				else if (skillAtt.area == 3) {
					selSkill = false;
					selSkillIndex = -1;
					// Moves to enemy selection starting at the first monster. skillAtt stays set,
					// so the selEnemy branch reports the skill instead of a plain attack.
					selEnemy = true;
					selEnemyIndex = 0;
					isAttack = true;
					Role monster = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
					// Called here only to run the attribute check for the selected monster. Its
					// result is discarded.
					RoleAttribute(monster);
					info = monster.name + " " + monster.level + "级";
				}
				// ***全方增益***
				else if (skillAtt.area == 4) {

				}
				// ***全方减益***
				else if (skillAtt.area == 5) {
					selSkill = false;
					selSkillIndex = -1;
					info = srcRole.name + "使用" + skillAtt.name;

					destRole = new Role[enemyTeam.monsters.getSize()];
					for (int i = 0; i < destRole.length; i++) {
						destRole[i] = (Role) enemyTeam.monsters.getElement(i);
					}
					ownAtt = true;
					// The caster's sprite type is saved in roleType before it is forced to 2, so
					// it can be restored later.
					roleType = srcRole.sprite.type;
					srcRole.sprite.type = 2;
				}
				// ***单体增益***
				else if (skillAtt.area == 6) {
					selSkill = false;
					selSkillIndex = -1;
					info = srcRole.name + "使用" + skillAtt.name;

					skillAtt.sprite.actionIndex = skillAtt.actID;
					skillAtt.sprite.frameIndex = 0;
					skillAtt.sprite.x = srcRole.sprite.x;
					skillAtt.sprite.y = srcRole.sprite.y;
					// 技能自身动画
					srcRole.sprite.actionIndex = skillAtt.zsId;
					srcRole.sprite.frameIndex = 0;
					// This skill targets the caster.
					selOwnSkillIndex = selOwnIndex;
					isSelSkillDest = true;
					isKeyReleased = false;
				}
			} else {
				selBattleMenu = true;
				// isPressedSkills has 5 entries, so selBattleIndex must stay within 0 to 4.
				isPressedSkills[selBattleIndex] = true;
				selSkill = false;
				selSkillIndex = -1;
				setBattleInfo();
			}
		} else if (selGood) {
			goodStart = 0;
			goodEnd = 0;
			// With an empty bag the player is returned to the battle menu instead of indexing an
			// empty list.
			if (Mate.goods == null || Mate.goods.getSize() <= 0) {
				selBattleMenu = true;
				isPressedSkills[selBattleIndex] = true;
				selGood = false;
				selGoodIndex = -1;
				setBattleInfo();
				return;
			}
			Good tempGood = (Good) Mate.goods.getElement(selGoodIndex);
			if (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() > 0) {
				selGood = false;
				good = tempGood;
				if (good.area == 0) {
					// No item is consumed here. The count drops when the target is confirmed in
					// the selOwnGood branch, which still reads selGoodIndex, so that index must
					// stay valid until then.
					selOwnGood = true;
					selOwnGoodIndex = 0;
					info = srcRole.name + "使用" + good.name;
				} else if (good.area == 1) {

				} else if (good.area == 2) {
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;

					// goods and goodNums are parallel lists. Both entries are removed at the same
					// index when the count reaches zero, so they stay aligned.
					byte temp = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (temp <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(temp));
					}
					selGoodIndex = -1;
					info = srcRole.name + "使用" + good.name;

					ArrayList tempList = new ArrayList();
					for (int i = 0; i < mates.length; i++) {
						if (mates[i].isLive) {
							tempList.addElement(mates[i]);
						} else if (good.isFuH) {
							tempList.addElement(mates[i]);
						}
					}
					int tempSize = tempList.getSize();
					goodSprites = new BSprite[tempSize];
					goodRoles = new Role[tempSize];
					for (int i = 0; i < tempSize; i++) {
						Role tempRole = (Role) tempList.getElement(i);
						goodRoles[i] = tempRole;
						goodSprites[i] = BSpriteCopy(good.sprite);
						goodSprites[i].x = tempRole.sprite.x;
						goodSprites[i].y = tempRole.sprite.y;
					}
					isDrawGS = true;
					isKeyReleased = false;
				} else if (good.area == 3) {
					// As with area 0, the item is consumed only when an enemy target is confirmed
					// in the selEnemyGood branch.
					selEnemyGood = true;
					selEnemyGoodIndex = 0;
					info = srcRole.name + "使用" + good.name;
				} else if (good.area == 4) {

				} else if (good.area == 5) {
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;

					byte temp = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (temp <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(temp));
					}
					selGoodIndex = -1;
					info = srcRole.name + "使用" + good.name;

					goodSprites = new BSprite[enemyTeam.monsters.getSize()];
					goodRoles = new Role[goodSprites.length];
					for (int i = 0; i < enemyTeam.monsters.getSize(); i++) {
						Role tempRole = (Role) enemyTeam.monsters.getElement(i);
						goodRoles[i] = tempRole;
						goodSprites[i] = BSpriteCopy(good.sprite);
						goodSprites[i].x = tempRole.sprite.x;
						goodSprites[i].y = tempRole.sprite.y;
					}
					isDrawGS = true;
					isKeyReleased = false;
				} else if (good.area == 6) {
					byte temp = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (temp <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(temp));
					}
					selGoodIndex = -1;
					selOwnGoodIndex = selOwnIndex;
					good.sprite.x = srcRole.sprite.x;
					good.sprite.y = srcRole.sprite.y;
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;
					info = srcRole.name + "使用" + good.name;
					isDrawGS = true;
					isKeyReleased = false;
				}
			} else {
				drawActInfoNum = 5;
				actInfo = "没有此物品了";
				return;
			}
		} else if (selOwnGood) {
			if (good != null) {
				boolean tempAtt = false;
				// A dead mate can be targeted only by an item with isFuH. Otherwise alertNum is
				// set and targeting continues.
				if (mates[selOwnGoodIndex].isLive) {
					tempAtt = true;
				} else if (good.isFuH) {
					tempAtt = true;
				}
				if (tempAtt) {
					byte temp = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (temp <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(temp));
					}
					selGoodIndex = -1;
					good.sprite.x = mates[selOwnGoodIndex].sprite.x;
					good.sprite.y = mates[selOwnGoodIndex].sprite.y;
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;
					info = srcRole.name + "使用" + good.name;
					isDrawGS = true;
					isKeyReleased = false;
					selOwnGood = false;
				} else {
					alertNum = 5;
				}
			}
		} else if (selEnemyGood) {
			if (good != null) {
				boolean tempAtt = false;
				Monster tempMonster = (Monster) enemyTeam.monsters.getElement(selEnemyGoodIndex);
				if (tempMonster.isLive) {
					tempAtt = true;
				} else if (good.isFuH) {
					tempAtt = true;
				}
				if (tempAtt) {
					byte temp = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (temp <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(temp));
					}
					selGoodIndex = -1;
					good.sprite.x = tempMonster.sprite.x;
					good.sprite.y = tempMonster.sprite.y;
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;
					info = srcRole.name + "使用" + good.name;
					isDrawGS = true;
					isKeyReleased = false;
					selEnemyGood = false;
				} else {
					alertNum = 5;
				}
			}
		} else if (selOwnSkill) {
			if (skillAtt != null) {
				Role tempRole = mates[selOwnSkillIndex];
				boolean tempAtt = false;
				if (tempRole.isLive) {
					tempAtt = true;
				} else if (skillAtt.isFH) {
					tempAtt = true;
				}
				if (tempAtt) {
					info = srcRole.name + "使用" + skillAtt.name;

					skillAtt.sprite.actionIndex = skillAtt.actID;
					skillAtt.sprite.frameIndex = 0;
					skillAtt.sprite.x = tempRole.sprite.x;
					skillAtt.sprite.y = tempRole.sprite.y;
					// 技能自身动画
					srcRole.sprite.actionIndex = skillAtt.zsId;
					srcRole.sprite.frameIndex = 0;
					isSelSkillDest = true;
					isKeyReleased = false;
					selOwnSkill = false;
				} else {
					alertNum = 5;
				}
			}
		} else if (selBattleMenu) {
			// isKey chooses between the two menu handlers.
			if (!isKey) {
				SayBattleAction();
			} else {
				BattleAction();
			}
		} else if (selOwn) {
			// Confirming a mate makes it the acting role and opens its battle menu.
			selOwn = false;
			selBattleMenu = true;
			isPressedSkills[selBattleIndex] = true;
			srcRole = mates[selOwnIndex];
			setBattleInfo();
		}
	}

	public void PlayerAttackMusic(Role role) {
		if (sprMu != null) {
			// Hit sound chosen by the sex of the role being hit. Nothing plays when sprMu is null.
			if (role.sex == 0) {
				sprMu.bass_wPlayer(4);
			} else {
				sprMu.bass_wPlayer(5);
			}
		}
	}

	public void PlayerNormalAtt(Role role) {
		// Only musicID 0 and 1 play a sound; any other id stays silent.
		if (role.sprite.musicID == 0) {
			sexMu1.bass_wPlayer(role.sprite.musicID);
		} else if (role.sprite.musicID == 1) {
			sexMu1.bass_wPlayer(1);
		}
	}

	public void PlayerSexMusic(Role role) {
		if (sexMu1 != null) {
			// The named characters get their own death sound before the fallback by sex.
			if (role.name.equals("阿南")) {
				sexMu1.bass_wPlayer(6);// 阿南死亡
			} else if (role.name.equals("小鸡")) {
				sexMu1.bass_wPlayer(7);// 小鸡死亡
			} else if (role.name.equals("苏小小")) {
				sexMu1.bass_wPlayer(8);// 小小死亡
			} else if (role.sex == 0) {
				sexMu1.bass_wPlayer(2);// 雄性死亡
			} else {
				sexMu1.bass_wPlayer(3);// 雌性死亡
			}
		}
	}

	// 普通攻击
	public void PuTongAtt() {
		int tempInt = 0;
		// Base damage is a random roll between pAttD and pAttU; the physical defence pf is
		// subtracted next, and the result never drops below 1.
		tempInt = CCanvas.random(2, srcRole.pAttD, srcRole.pAttU);
		// ***计算物防威力***
		if (enemyAtt) {
			Mate tempRole = (Mate) destRole[0];
			// A defending mate has an 80% chance to subtract double defence. The defend flag is
			// cleared on this hit whether or not the roll succeeds.
			if (tempRole.isFanYu) {
				if (CCanvas.random(2, 0, 100) < 80) {
					tempInt -= destRole[0].pf * 2;
				}
				tempRole.isFanYu = false;
			} else {
				tempInt -= destRole[0].pf;
			}
		} else {
			tempInt -= destRole[0].pf;
		}
		if (tempInt <= 0) {
			tempInt = 1;
		}
		// ***计算暴击***
		if (CCanvas.random(2, 0, 10000) < srcRole.bJi) {
			destRole[0].isBaoJi = true;
			tempInt = tempInt * 125 / 100;
		} else if (CCanvas.random(2, 0, 10000) < destRole[0].sPi) {
			tempInt = 0;
			destRole[0].isSanBi = true;
			if (ownAtt) {
				// A dodging target is pushed 10 pixels away from its attacker.
				destRole[0].sprite.x -= 10;
			} else if (enemyAtt) {
				destRole[0].sprite.x += 10;
			}
		}

		destRole[0].att = new byte[7];
		if (!destRole[0].isSanBi) {
			// sJi is a percentage cut on the damage: 40 with sJi 10 becomes 40 - 4 = 36.
			tempInt = tempInt - destRole[0].sJi * tempInt / 100;
			// 中招动画
			if (destRole[0].sprite.type == 1) {
				destRole[0].sprite.actionIndex = 4;
				destRole[0].sprite.frameIndex = 0;
			} else if (destRole[0].sprite.type == 2) {
				destRole[0].sprite.actionIndex = 2;
				destRole[0].sprite.frameIndex = 0;
			}
			// ***属性攻击***
			byte tempType = RoleAttribute(destRole[0]);
			// Integer scaling: 36 becomes 41 with an advantage and 30 with a disadvantage. The
			// floor of 1 is applied again afterwards.
			if (tempType == 1) {
				tempInt = tempInt * 115 / 100;
			} else if (tempType == 2) {
				tempInt = tempInt * 85 / 100;
			}
			if (tempInt <= 0) {
				tempInt = 1;
			}
			// 声音
			if (enemyAtt) {
				PlayerAttackMusic(destRole[0]);
			}
			destRole[0].lifeValue -= tempInt;
			telAtt = true;
			addAttValue(destRole[0], tempInt);

			if (destRole[0].lifeValue <= 0) {
				destRole[0].lifeValue = 0;
				destRole[0].drawLifeValue = 0;
			} else {
				if (enemyAtt) {
					// Scales remaining life to a 50-step bar: life 200 and lifeValue 120 give
					// 120*1000/200 = 600, then 600*50/1000 = 30. It is updated only when an enemy
					// attacks.
					destRole[0].drawLifeValue = (short) (destRole[0].lifeValue * 1000 / destRole[0].life * 50 / 1000);
				}
			}
		}
		// The isBD state ends on any plain hit, including a dodged one.
		if (destRole[0].isBD) {
			destRole[0].isBD = false;
			destRole[0].bdNum = 0;
		}
	}

	// 属性关系(是否加成)
	public byte RoleAttribute(Role destRole) {
		byte temp = 0;
		// ***吸收属性***
		if (srcRole.py == 5) {// 原始
			if (destRole.py < 5) {// 其他属性
				temp = 1;
			}
		}
		// ***正克属性***
		else if (srcRole.py == 0) {// 金
			if (destRole.py == 1) {// 木
				temp = 1;
			}
			// ***负克属性***
			else if (destRole.py == 4) {// 土
				temp = 2;
			}
		} else if (srcRole.py == 1) {// 木
			if (destRole.py == 2) {// 水
				temp = 1;
			}
			// ***负克属性***
			else if (destRole.py == 0) {// 金
				temp = 2;
			}
		} else if (srcRole.py == 2) {// 水
			if (destRole.py == 3) {// 火
				temp = 1;
			}
			// ***负克属性***
			else if (destRole.py == 1) {// 木
				temp = 2;
			}
		} else if (srcRole.py == 3) {// 火
			if (destRole.py == 4) {// 土
				temp = 1;
			}
			// ***负克属性***
			else if (destRole.py == 2) {// 水
				temp = 2;
			}
		} else if (srcRole.py == 4) {// 土
			if (destRole.py == 0) {// 金
				temp = 1;
			}
			// ***负克属性***
			else if (destRole.py == 3) {// 火
				temp = 2;
			}
		}
		return temp;
	}
}
