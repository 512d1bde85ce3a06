package com.cylazo.ghz;
import javax.microedition.lcdui.Image;

public class Battle {

    public static String[] rolePy = {"金", "木", "土", "水", "火", "圣"};
    public static final byte BT_NORMAL = 0;//普通战斗
    public static final byte BT_JUQIN = 1;//剧情战斗
    public static final byte BT_PROSOME = 2;//护送战
    public static final byte BT_KILLSOME = 3;//杀戮战
    public static final byte BT_BOSS = 4;//Boss战
    public byte BATTLE_TYPE = BT_NORMAL;
    public static final byte BS_LOADRES = 0;//加载资源
    public static final byte BS_SHOPSCREEN = 1;//购物画面
    public static final byte BS_BATTLE = 2;//战斗
    public static final byte BS_UNLOADRES = 3;//卸载资源
    public static final byte BS_BATTLESTART = 4;//战斗准备
    public static final byte BS_WIN = 5;//战斗胜利
    public static final byte BS_LOSE = 6;//战斗失败
    public byte battleStatus = BS_LOADRES;
    public byte BS_WIN_INDEX = 0;
    public byte BS_LOSE_INDEX = 0;
    public Image backImage = null;
    public Image imgBack;
    public Image imgLifeBg;
    public Image imgLife;
    public Image imgBlue;
    public Image GameOver = null;//游戏结束界面
    public Image PersonRelive;
    public int PersonReliveTime;
    public int DrawStringTime;
    public Animation sel = null;
    public byte drawSelIndex1 = 0;
    public byte drawSelIndex2 = 0;
    public byte delayID1 = 1;
    public byte delayID2 = 1;
    public Mate[] mates = null;//我方队伍
    public EnemyTeam enemyTeam = null;//敌方队伍
    public ArrayList monsters = new ArrayList();//死亡怪物
    public boolean isOver = false;//是否结束战斗
    public byte selOwnIndex = -1;//选中我方角色索引
    public byte selEnemyIndex = -1;//选中敌方角色索引
    public boolean selOwn = false;//可以选择我方角色了
    public boolean selEnemy = false;//可以选择敌方了

    public boolean selOwnGood = false;//可以选择我方物品角色了
    public byte selOwnGoodIndex = -1;//选中我方物品角色索引

    public boolean selEnemyGood = false;//可以选择敌方物品角色了
    public byte selEnemyGoodIndex = -1;//选中敌方物品角色索引

    public boolean selOwnSkill = false;//可以选择我方角色使用群攻的技能了
    public byte selOwnSkillIndex = -1;//选中我方角色使用群攻的技能索引

    public byte selEnSkillIndex = -1;//选中敌方角色使用群攻的技能索引

    public BSprite battleSprite = null;

    public boolean selBattleMenu = false;
    public byte selBattleIndex = 0;

    public BSprite bgSprite = null;
    public Image infoImage = null;
    public Image lifeImage1 = null;
    public Image lifeImage2 = null;
    public byte loadIndex = 0;
    public Image ChoicePerson;

    public String info = "进入战斗 ";

    public Role srcRole = null;//攻击的角色
    public Role[] destRole = null;//防守的角色数组
    public Skill skillAtt = null;//使用的技能
    public boolean isSelSkillDest = false;//是否可以选择技能的攻击目标

    public boolean isDrawSkill = false;//是否播放技能
    public BSprite[] skillSprites = null;//当前播放可显影的技能动画
    public Role[] skillRoles = null;//播放时技能攻击角色对象

    public boolean ownAtt = false;//我方攻击
    public boolean enemyAtt = false;//敌方攻击

    public boolean telAtt = false;//指向性技能攻击

    public boolean b_Back = true;//画地图
    public byte drawBackNum = 0;
    public int BackImageMove;
    public boolean b_mBack = true;//画装饰地图

    public static final byte ATT_ZL = 0;
    public static final byte ATT_ZB = 1;
    public static final byte ATT_PA = 2;
    public static final byte ATT_END = 3;//播放结束
    public static final byte ATT_ATTACK = 4;
    public byte ATT_TYPE = 0;
    public Image jianImage = null;//减文字图片
    public Image baojiImage = null;//暴击文字图片
    public Image missImage = null;//闪避文字图片
    public Image snumImage = null;//血字
    public Image lnumImage = null;//灵字
    public Image fyImage = null;//防御文字

    public boolean selSkill = false;//可以使用技能了
    public byte selSkillIndex = -1;//选择的技能的索引
    public byte skillStart = 0;
    public byte skillEnd = 0;
    public static final byte MENU_ATT = 0;
    public static final byte MENU_SKILL = 1;
    public static final byte MENU_GOOD = 2;
    public static final byte MENU_FY = 3;
    public static final byte MENU_JS = 4;

    public boolean selGood = false;//可以使用物品了
    public Good good = null;
    public BSprite[] goodSprites = null;//当前播放可显影的物品动画
    public Role[] goodRoles = null;//播放时物品攻击角色对象
    public boolean isDrawGS = false;//是否播放使用物品动画
    public byte selGoodIndex = -1;
    public byte goodStart = 0;
    public byte goodEnd = 0;

    public Image tBackImg = null;//战斗背景地图
    public Image mHeadImg = null;//我方头
    public static final byte DRAW_SKILL = 5;//播放技能
    public static final byte DRAW_END = 6;//结束

    public byte flashNum = 5;
    public String actInfo = "";
    public byte drawActInfoNum = 0;
    public short drawInfoY = -3;
    public boolean isKeyReleased = true;

    public boolean isRunTime = false;//怪物攻击
    public short expValue = 0;//奖励经验
    public short menoyValue = 0;//奖励金币
    public byte overType = 0;//0为赢胜利，1为失败
    public ArrayList addGoods = new ArrayList();
    public ArrayList addArms = new ArrayList();
    public int AttackTime;

    public boolean isOwnAttack = false;//本次是否刚攻击过
    public boolean isEnemyAttack = false;//是否是怪物在攻击

    public Role aidCareRole = null;//保护我方

    public boolean isxiImg = false;
    public Image xiImg = null;

    public Script battleScript = null;//战斗脚本
    public short scriptIndex = 0;//当前脚本索引
    public byte runSType = -1;//运行状态
    public byte runSID = -1;//运行脚本标志
    public boolean isRunScript = false;//是否已经播放过脚本

    public boolean istutorial;
    public Music sexMu1 = null;
    public Music sexMu2 = null;
    public Music sprMu = null;
    public Skill jsSkill = null;//角色间共用绝杀技
    public byte roleType = 0;//角色当前形象状态
    public boolean isJsSkill = false;//是否正在播放我方绝杀技能

    public Image[] BackImage = new Image[2];

    public boolean[] isPressedSkills = new boolean[5];//是否释放了技能
    public boolean isAttack = true;//本次是攻击
    byte mateUpID = 0;
    byte mateUpT = 0;//换人暂停
    public boolean isEnAt = false;
    public Role enRole = null;
    public Image[] imgBattle = new Image[6];

    public Image[] ChoiceBacttle = new Image[5];
    public byte alertNum = 0;
    public byte MySelSkillIndex = -1;
    public Mission miss = null;
    public boolean isKey = true;
    public byte sayBattleID = 0;
    
    /**
     * teamId is narrowed to a byte, so values outside -128..127 wrap. BattleEnd compares the
     * resulting id with -117.
     */
    public Battle(Mate[] mates, short teamId) {
        this.mates = mates;    //我方队伍
        enemyTeam = new EnemyTeam((byte) teamId);//敌方队伍
    }

    //队友代为防护
    public void Aidcare() {
        Mate mate = null;// 是否有其它人防护
        int lifeLimit = 0;//队友生命值的70%
        byte id = destRole[0].id;
        int len = mates.length;
        for (int i = 0; i < len; i++) {
            mate = mates[i];
            if ((mate == destRole[0] || !mate.isLive)) {
                mate = null;
            } else {
                lifeLimit = mate.life * 7 / 10;

                mate = null;
            }
        }
        if (mate != null) {
            // The protecting mate takes the defender's spot and the defender moves 30 to the
            // right. BattleEnd puts the defender back at sx/sy.
            aidCareRole = destRole[0];//记录原来的角色
            mate.sprite.x = aidCareRole.sprite.x;
            mate.sprite.y = aidCareRole.sprite.y;
            aidCareRole.sprite.x += 30;
            destRole[0] = mate;
        }
    }

    //绝杀招式
    public void Att() {
        // Needs jsSkill to be set; its sprite is rewound to the skill's action and first frame.
        skillAtt = jsSkill;
        selBattleMenu = false;
        info = srcRole.name + "—召唤终极绝技";
        skillAtt.sprite.actionIndex = skillAtt.actID;
        skillAtt.sprite.frameIndex = 0;

        // The current sprite type is saved so that BattleEnd can restore it after type 2 is forced
        // for the finishing move.
        roleType = srcRole.sprite.type;
        isJsSkill = true;
        srcRole.sprite.type = 2;

        //攻击全部敌方角色
        destRole = new Role[enemyTeam.monsters.getSize()];
        // Every monster still in the team list becomes a target.
        for (int i = 0; i < destRole.length; i++) {
            destRole[i] = (Role) enemyTeam.monsters.getElement(i);
        }
        ownAtt = true;
    }

    /**
     * Copies a sprite for separate playback. The ani object is shared by reference, while
     * frameIndex and isDrawOver start fresh, so the copy plays from its first frame.
     */
    public BSprite BSpriteCopy(BSprite sp) {
        BSprite temp = new BSprite();
        temp.id = sp.id;
        temp.name = sp.name;
        temp.type = sp.type;
        temp.headID = sp.headID;
        temp.path = sp.path;
        temp.actionIndex = sp.actionIndex;
        temp.srcActIndex = sp.srcActIndex;
        temp.ani = sp.ani;
        temp.x = sp.x;
        temp.y = sp.y;
        temp.sx = sp.sx;
        temp.sy = sp.sy;
        temp.frameIndex = 0;
        temp.delay = sp.delay;
        temp.delayID = sp.delayID;
        temp.isDrawOver = false;

        return temp;
    }

    //刷新攻击AI
    public void BattleAI() {
        // Hands the turn to the monsters and turns key input back on.
        battleStatus = BS_BATTLE;
        isRunTime = true;//怪物开始攻击
        isKey = true;
    }

    //选择菜单
    public void BattleAction() {
        if (selBattleIndex == MENU_ATT) {//攻击
            selBattleMenu = false;
            selEnemy = true;

            selEnemyIndex = 0;
            isAttack = true;
            // Assumes the enemy list is not empty; the cursor starts on the first monster.
            Role srole = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
            RoleAttribute(srole);
            info = srole.name + "  " + srole.level + "级";
        } else if (selBattleIndex == MENU_SKILL) {//技能
            selBattleMenu = false;
            selSkill = true;
            flashNum = 5;
            if (srcRole.attSkills != null) {
                int size = srcRole.attSkills.getSize();
                selSkillIndex = -1;
                skillStart = 0;
                skillEnd = 0;
                if (size != 0) {
                    selSkillIndex = 0;
                    skillStart = 0;
                    // The skill list shows a window of at most five entries, from skillStart to
                    // skillEnd. With 8 skills the window is 0 to 5; with 3 skills it is 0 to 3.
                    if (size > 5) {
                        skillEnd = 5;
                    } else {
                        skillEnd = (byte) size;
                    }
                    info = "选择技能—" + ((Skill) srcRole.attSkills.getElement(selSkillIndex)).name;
                    drawInfoY = -3;
                } else {
                    info = "选择技能";
                }
            }
        } else if (selBattleIndex == MENU_GOOD) {//物品
            selBattleMenu = false;
            selGood = true;
            selGoodIndex = 0;
            flashNum = 5;
            if (Mate.goods != null) {
                if (Mate.goods.getSize() != 0) {
                    goodStart = 0;
                    // Goods use the same five-entry window. selGoodIndex is set to 0 even when the
                    // bag is empty.
                    if (Mate.goods.getSize() > 5) {
                        goodEnd = 5;
                    } else {
                        goodEnd = (byte) Mate.goods.getSize();
                    }
                    info = "选择物品—" + ((Good) Mate.goods.getElement(selGoodIndex)).name;
                    drawInfoY = -3;
                } else {
                    info = "选择物品";
                }
            }
        } else if (selBattleIndex == MENU_FY) {//防御
            selBattleMenu = false;
            info = srcRole.name + "—防";
            ((Mate) srcRole).isFanYu = true;
            // Defending picks the guard action by sprite type: 7 for type 1, 5 for type 2. It also
            // clears the charged miji value and passes the turn to the enemy.
            if (srcRole.sprite.type == 1) {
                srcRole.sprite.actionIndex = 7;
            } else if (srcRole.sprite.type == 2) {
                srcRole.sprite.actionIndex = 5;
            }
            srcRole.sprite.frameIndex = 0;
            srcRole.mijiValue = 0;
            srcRole.drawMiJiValue = 0;
            
            BattleAI();
        } else if (selBattleIndex == MENU_JS) {//绝杀
            Att();
        }

    }

    //战斗结束
    public void BattleEnd() {
        //角色形象
        if (isJsSkill) {
            // roleType holds the sprite type saved in Att before it was forced to 2. It is put
            // back here and cleared, so the next turn starts from 0.
            srcRole.sprite.type = roleType;
            isJsSkill = false;
        }
        if (roleType > 0) {
            srcRole.sprite.type = roleType;
        }
        roleType = 0;

        // Needs srcRole and destRole to be set. Both are nulled below, so a second call in the
        // same turn throws.
        srcRole.sprite.actionIndex = srcRole.sprite.srcActIndex;
        srcRole.sprite.frameIndex = 0;
        if (aidCareRole != null) {//换回来的角色
            // Moves the original defender, shifted 30 to the right in Aidcare, back to its home
            // position.
            aidCareRole.sprite.x = aidCareRole.sprite.sx;
            aidCareRole.sprite.y = aidCareRole.sprite.sy;
        }
        aidCareRole = null;

        // Each target returns to its home position sx/sy and drops its per-hit display state.
        for (int i = 0; i < destRole.length; i++) {
            destRole[i].sprite.actionIndex = destRole[i].sprite.srcActIndex;
            destRole[i].sprite.frameIndex = 0;

            destRole[i].sprite.x = destRole[i].sprite.sx;
            destRole[i].sprite.y = destRole[i].sprite.sy;

            destRole[i].att = null;
            destRole[i].isBaoJi = false;
            destRole[i].isSanBi = false;
            destRole[i].isDrawLNI = false;
            destRole[i].drawLNI_Num = 0;
            destRole[i].infoY = 0;
            destRole[i].isBattleEnd = false;
            destRole[i].sprite.isDrawOver = false;

            setRoleAction(destRole[i]);
            // Resetting after setRoleAction makes srcActIndex the action the target ends on.
            destRole[i].sprite.actionIndex = destRole[i].sprite.srcActIndex;
            destRole[i].sprite.frameIndex = 0;
        }
        srcRole.mijiValue = 0;
        srcRole.drawMiJiValue = 0;

        srcRole = null;
        destRole = null;
        ownAtt = false;
        enemyAtt = false;
        skillAtt = null;
        isDrawSkill = false;

        battleStatus = BS_BATTLE;
        info = "回合结束";
        ATT_TYPE = 0;

        // Advance the index only for live monsters, because removeElement shifts the later entries
        // down. Dead ones move into monsters, and their exp and money are added to the battle
        // rewards.
        for (int i = 0; i < enemyTeam.monsters.getSize();) {
            Monster mster = (Monster) enemyTeam.monsters.getElement(i);
            if (!mster.isLive) {
                enemyTeam.monsters.removeElement(i);
                monsters.addElement(mster);
                //置角色动画数减1
                BSprite sp = CCanvas.canvas.bSpriteDatas[mster.s_ID];
                sp.ani.aniNum--;
                if (sp.ani.aniNum <= 0) {
                    CCanvas.canvas.AnimationDispose(sp.ani);
                    sp.ani = null;
                }
                mster.sprite.ani = null;
                mster.sprite = null;

                expValue += mster.exp;
                System.out.println("expValue:" + expValue);
                menoyValue += mster.money;

                int value = CCanvas.random(2, 0, 100);
                if (value < mster.goodJi) {
                    int arrLen = mster.good.length;
                    if (arrLen > 0) {
                        int gID = mster.good[CCanvas.random(2, 0, arrLen)];
                        Good good = CCanvas.canvas.goodDatas[gID];
                        // At most two different goods are kept per battle. A repeated good or a
                        // third drop is ignored. addArms below follows the same rule.
                        if (addGoods.indexOf(good) == -1) {
                            if (addGoods.getSize() < 2) {
                                addGoods.addElement(good);
                            }
                        }
                    }
                }

                value = CCanvas.random(2, 0, 100);
                if (value < mster.armJi) {
                    int arrLen = mster.arm.length;
                    if (arrLen > 0) {
                        int aId = mster.arm[CCanvas.random(2, 0, arrLen)];
                        Arm arm = CCanvas.canvas.armDatas[aId];
                        if (addArms.indexOf(arm) == -1) {
                            if (addArms.getSize() < 2) {
                                addArms.addElement(arm);
                            }
                        }
                    }
                }
            } else {
                i++;
            }
        }
        if (enemyTeam.monsters.getSize() == 0) {
            System.out.println("战斗胜利");
            info = "战斗胜利";
            ArrayList recevMissions = CCanvas.canvas.recevMissions;
            int len = recevMissions.getSize();
            for (int i = 0; i < len; i++) {
                Mission miss = (Mission) recevMissions.getElement(i);
                if (miss.missionType == 0) {
                    // For type 0 missions, value[0] is the target count and value[1..] are the
                    // enemy team ids that count. missionValue only grows while it is below
                    // value[0].
                    if (miss.value != null) {
                        if (miss.value.length > 1) {
                            if (miss.value[0] > miss.missionValue) {
                                for (int si = 1; si < miss.value.length; si++) {
                                    if (miss.value[si] == enemyTeam.id) {
                                        this.miss = miss;
                                        miss.missionValue++;
                                        System.out.println(miss.missionValue + "," + enemyTeam.id);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            isOver = true;
            // Dead mates are revived with 1 life before the moqi pass, so every mate takes part in
            // it.
            byte mLen = (byte) mates.length;
            byte[] mateIds = new byte[mLen];
            for (int i = 0; i < mLen; i++) {
                Mate mate = mates[i];
                if (!mate.isLive) {
                    mate.isLive = true;
                    mate.lifeValue = 1;
                    mate.drawLifeValue = 1;
                }
                mateIds[i] = mate.id;
            }
            for (int i = 0; i < mLen; i++) {
                Mate mate = mates[i];
                // k runs over every mate id, including the mate's own, and each moqi entry gets
                // its own roll.
                for (int k = 0; k < mateIds.length; k++) {
                    if (mate.isLive) {
                        int great = CCanvas.random(2, 0, 100);
                        if (great < 50) {
                            mate.moqi[mateIds[k]]++;
                        }
                    }
                }
            }

            battleStatus = BS_WIN;
        } else {
            //判断剩余队友是否还活着
            boolean isOwnTeam = false;
            int len = mates.length;
            for (int i = 0; i < len; i++) {
                if (mates[i].isLive) {
                    isOwnTeam = true;
                    break;
                }
            }
            if (!isOwnTeam) {
                System.out.println("战斗失败");
                info = "战斗失败";
                isOver = true;
                System.out.println("enemyTeam.id ==" + enemyTeam.id);
                // Losing to team -117 goes to the shop screen instead of the lose screen. The
                // party is fully healed there, but exp is reset to 0.
                if (enemyTeam != null && enemyTeam.id == -117) {
                    battleStatus = BS_SHOPSCREEN;
                    int len3 = mates.length;
                    for (int i = 0; i < len3; i++) {
                        Mate mate = mates[i];
                        mate.isLive = true;
                        mate.lifeValue = mate.life;
                        mate.drawLifeValue = 50;
                        mate.mpValue = mate.mp;
                        mate.drawmpValue = 50;
                        mate.exp = 0;//经验值清零
                    }
                } else {
                    battleStatus = BS_LOSE;
                    //恢复队友生命值
                    int len2 = mates.length;
                    for (int i = 0; i < len2; i++) {
                        Mate mate = mates[i];
                        mate.isLive = true;
                        mate.lifeValue = mate.life;
                        mate.drawLifeValue = 50;
                        mate.mpValue = mate.mp;
                        mate.drawmpValue = 50;
                    }
                }
            } else {
                BattleAI();
            }
        }
    }

    //BOSS战刷新AI
    public void BossAI() {
        if (skillAtt != null) {
            if (skillAtt.area == 0) {
                BossSelAttRole();
            } else if (skillAtt.area == 1) {
                BossSelAttRole();
            } else if (skillAtt.area == 2) {
                BossSelAttRole();
            } else if (skillAtt.area == 3) {
                BossSelAttRole();
            } else if (skillAtt.area == 4) {
                BossSelAttRole();
            } else if (skillAtt.area == 5) {//全屏
                // Full-screen skills hit every live mate; if nobody is alive, destRole is empty.
                // Every other area, and a null skill, picks a single target.
                ArrayList arrs = new ArrayList();
                int len = mates.length;
                for (int i = 0; i < len; i++) {
                    if (mates[i].isLive) {
                        arrs.addElement(mates[i]);
                    }
                }
                destRole = new Role[arrs.getSize()];
                for (int i = 0; i < destRole.length; i++) {
                    destRole[i] = (Role) arrs.getElement(i);
                }
                arrs.removeAllElements();
            } else if (skillAtt.area == 6) {
                BossSelAttRole();
            }
        } else {
            BossSelAttRole();
        }

    }

    //选择Boss攻击对象
    public void BossSelAttRole() {
        Role srole = null;
        int len = mates.length;
        int great = CCanvas.random(2, 0, 100);
        if (great <= 40) {//有40%概率选择血量较低的角色
            for (int i = 0; i < len - 1; i++) {
                if (mates[i].isLive) {
                    srole = mates[i];
                    if (mates[i + 1].isLive) {
                        if (srole.lifeValue > mates[i + 1].lifeValue) {
                            srole = mates[i + 1];
                            break;
                        }
                    }
                }
            }
            destRole = new Role[1];
            if (srole != null) {
                destRole[0] = srole;
            } else {
                if (len != 0) {
                    if (mates[0].isLive) {
                        destRole[0] = mates[0];
                    }
                }
            }
            // If the scan found nobody, the last live mate in the array is taken. If no mate is
            // alive, destRole[0] stays null.
            if (destRole[0] == null) {
                for (int i = 0; i < mates.length; i++) {
                    if (mates[i].isLive) {
                        destRole[0] = mates[i];
                    }
                }
            }
            return;
        }
        great = CCanvas.random(2, 0, 100);
        if (great <= 20) {//有20%概率选择魔法较多的角色
            for (int i = 0; i < len - 1; i++) {
                if (mates[i].isLive) {
                    srole = mates[i];
                    if (mates[i + 1].isLive) {
                        if (srole.mpValue < mates[i + 1].mpValue) {
                            srole = mates[i + 1];
                            break;
                        }
                    }
                }
            }
            destRole = new Role[1];
            if (srole != null) {
                destRole[0] = srole;
            } else {
                if (len != 0) {
                    if (mates[0].isLive) {
                        destRole[0] = mates[0];
                    }
                }
            }
            if (destRole[0] == null) {
                for (int i = 0; i < mates.length; i++) {
                    if (mates[i].isLive) {
                        destRole[0] = mates[i];
                    }
                }
            }
            return;
        }

        destRole = new Role[1];//其它情况随机选一个攻击
        // The random start spreads out the pick. The search runs from index to the end, then wraps
        // from 0 up to index, so any live mate is found.
        int index = CCanvas.random(2, 0, len);
        int ii = index;
        for (int i = index; i < len; i++) {
            if (mates[i].isLive) {
                destRole[0] = mates[i];
                break;
            }
        }
        if (destRole[0] == null) {
            for (int i = 0; i < ii; i++) {
                if (mates[i].isLive) {
                    destRole[0] = mates[i];
                    break;
                }
            }
            // This is reached only when no mate is alive, so destRole[0] stays null.
            if (destRole[0] == null) {
                for (int i = 0; i < mates.length; i++) {
                    if (mates[i].isLive) {
                        destRole[0] = mates[i];
                    }
                }
            }
        }
    }
    
}
