/*
 * Runs one turn-based battle from resource loading to unloading. drawBattle is called once per
 * frame and switches on battleStatus; through drawOwnInfo it also runs drawTime, which fills each
 * role's mijiValue gauge and, once one reaches 20000, hands the turn to a mate (selOwn) or to
 * EnemyRoleAct for a monster. Key releases and touch checks move the selection flags toward
 * KeyReleasedFire, which fills srcRole, destRole and skillAtt or good. updataBattleAI then steps
 * the attack through ATT_TYPE, PuTongAtt or SkillAtt apply the damage, and BattleEnd clears the
 * attack and chooses win, lose or another round. Because every step shares these fields, each one
 * must be set before the step that reads it.
 */
package com.cylazo.ghz;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗类
 * Holds the whole state of one battle. The canvas drops it by setting CCanvas.canvas.battle to
 * null when the battle ends or the player returns to the title.
 * Battle state for one fight: what is selected, the skill or item in use, and the per-frame
 * damage-number and animation drawing.
 * Battle screen state: party and enemy turn gauges, skill menu, status effects, and release of
 * battle resources on exit.
 * Turn-by-turn battle animation for one attack: srcRole hits destRole, driven step by step through
 * ATT_TYPE states 0 to 6 by repeated calls to updataBattleAI.
 */
// Battle: handling of a player's selection (skills, goods, targets, menus)
// and the routines that play sounds and resolve a plain attack.
public class Battle {

    /**
     * Six element names indexed by Role.py. The target-choice info line prints rolePy[attacker],
     * then the ">", "<" or "=" that RoleAttribute decides, then rolePy[target], so every py used
     * in a battle must stay within 0 to 5.
     */
    public static String[] rolePy = {"金", "木", "土", "水", "火", "圣"};
    /**
     * Battle kinds. Within this class, BATTLE_TYPE is only compared with 1 (BT_JUQIN), in
     * KeyAction.
     */
    public static final byte BT_NORMAL = 0;//普通战斗
    public static final byte BT_JUQIN = 1;//剧情战斗
    public static final byte BT_PROSOME = 2;//护送战
    public static final byte BT_KILLSOME = 3;//杀戮战
    public static final byte BT_BOSS = 4;//Boss战
    /**
     * In type 1 the down key from menu entry 2 no longer reaches entry 4, and the right key from
     * entry 2 no longer reaches entry 3. Other types move freely.
     */
    public byte BATTLE_TYPE = BT_NORMAL;
    /**
     * Values of battleStatus. drawBattle switches on them once per frame, and KeyReleased ignores
     * keys while loading, unloading or in a transition.
     */
    public static final byte BS_LOADRES = 0;//加载资源
    public static final byte BS_TRANSITION = 1;// screen transition into or out of the battle
    public static final byte BS_BATTLE = 2;//战斗
    public static final byte BS_UNLOADRES = 3;//卸载资源
    public static final byte BS_ATTACK = 4;// an attack being played out
    public static final byte BS_WIN = 5;//战斗胜利
    public static final byte BS_LOSE = 6;//战斗失败
    /**
     * Values 0 to 6, matching the cases in drawBattle.
     */
    //战斗状态
    public byte battleStatus = BS_LOADRES;
    /**
     * Page of the win screen: 0 shares out experience, 1 shows one mate's level-up or new skill, 2
     * adds and lists the loot, 3 shows mission progress. drawBattle does each page's one-time work
     * while overType is 0 and then sets it to 1. KeyReleased moves on to the next page only once
     * overType is 1, and resets it to 0 for the new page.
     */
    public byte BS_WIN_INDEX = 0;
    /**
     * 0 while the lose screen acts on MainMIDlet.setlive. setLive sets it to 1 so the revive
     * animation plays over every mate, and drawBattle puts it back to 0 when that animation
     * reports it has finished.
     */
    public byte BS_LOSE_INDEX = 0;// 判断战斗有一队是否被全杀光
    public Image backImage = null;
    public Image imgBack;// 时间条背景图片、生命条背景图片
    public Image imgLifeBg;
    public Image imgLife;
    public Image imgBlue;
    public Image GameOver = null;//游戏结束界面
    /**
     * Picture shown after a granted revive. PersonReliveTime is set to 1 and counted up once per
     * lose-screen frame, so the picture stays for counter values 1 to 29 and the counter then
     * returns to 0.
     */
    public Image PersonRelive;
    public int PersonReliveTime;
    /**
     * Frame counter for the message that saving is not possible during battle. The message shows
     * while NotSaveGame is true and is cleared after 60 frames.
     */
    public int DrawStringTime;
    //选择动画（我方被选中角色的显示出来的动画）
    public Animation sel = null;
    /**
     * Frame index and delay tick of the two selection-marker actions in sel. drawAction writes
     * them back after each call, because its byte arguments are copies. Set 1 belongs to the
     * marker drawn above the chosen sprite, set 2 to the one drawn beneath the roles.
     */
    public byte drawSelIndex1 = 0;
    public byte drawSelIndex2 = 0;
    public byte delayID1 = 1;
    public byte delayID2 = 1;
    // 我方成员
    //我方，可能多个角色组成
    //队友
    public Mate[] mates = null;//我方队伍
    // 敌方成员
    //敌方，可能多个妖兽组成
    //敌人队伍
    public EnemyTeam enemyTeam = null;//敌方队伍
    /**
     * Monsters that died in this battle. BattleEnd moves them here out of enemyTeam.monsters, so
     * unLoadRES can still null their sprites after they have left the team.
     */
    public ArrayList monsters = new ArrayList();//死亡怪物
    /**
     * Set once the battle is won, lost or a fleeing good is used. BS_TRANSITION reads it to choose
     * between the exit transition, which leads to unloading, and the entry transition, which leads
     * into the fight.
     */
    public boolean isOver = false;//是否结束战斗
    // 我方英雄选择
    public byte selOwnIndex = -1;//选中我方角色索引
    // 敌方英雄选择
    public byte selEnemyIndex = -1;//选中敌方角色索引
    // 我方选择
    public boolean selOwn = false;//可以选择我方角色了
    // 敌方选择
    public boolean selEnemy = false;//可以选择敌方了

    // 我方物品选择
    public boolean selOwnGood = false;//可以选择我方物品角色了
    //记录当前我方过来的索引值
    public byte selOwnGoodIndex = -1;//选中我方物品角色索引

    // 敌方物品选择
    public boolean selEnemyGood = false;//可以选择敌方物品角色了
    public byte selEnemyGoodIndex = -1;//选中敌方物品角色索引

    // 我方技能选择
    public boolean selOwnSkill = false;//可以选择我方角色使用群攻的技能了
    /**
     * Ally index for a single-target skill. KeyReleasedFire sets it from the cursor or to the
     * caster, and drawBattle applies UseSkill to that mate when the skill sprite finishes, then
     * sets it back to -1.
     */
    public byte selOwnSkillIndex = -1;//选中我方角色使用群攻的技能索引

    /**
     * Monster index for a single-target skill animation, -1 for none. While isDrawSkill is set,
     * drawBattle draws skillAtt.sprite on that monster and applies UseSkill to it when the sprite
     * finishes.
     */
    public byte selEnSkillIndex = -1;//选中敌方角色使用群攻的技能索引

    //战斗菜单位置(用于显示,战斗时中间的底部条)
    public BSprite battleSprite = null;

    // 菜单选项
    public boolean selBattleMenu = false;
    // 0:攻 1:技 2:物 3:防 4:绝杀
    // 菜单选中
    public byte selBattleIndex = 0;

    //战斗背景的游动条
    public BSprite bgSprite = null;
    //info显示的背景图
    public Image infoImage = null;
    //两种生命值分别为红蓝
    public Image lifeImage1 = null;
    public Image lifeImage2 = null;
    //读取每种资源时的索引
    public byte loadIndex = 0;
    public Image ChoicePerson;// 选中人物框图片

    // 战斗信息
    public String info = "进入战斗 ";

    // ***原始角色***
    public Role srcRole = null;//攻击的角色
    // ***目标角色***
    //此回合PC方攻击我方的目标角色数组,如果为多角色，这个数组大于1个角色
    //目标
    public Role[] destRole = null;//防守的角色数组
    // ***技能使用***
    //角色攻击时放的技能
    //选择的技能
    public Skill skillAtt = null;//使用的技能
    // 选择技能目标
    public boolean isSelSkillDest = false;//是否可以选择技能的攻击目标

    //判断是否画出技能
    //是否绘制武功
    public boolean isDrawSkill = false;//是否播放技能
    //角色攻击时使用技能画出技能的精灵数组
    public BSprite[] skillSprites = null;//当前播放可显影的技能动画
    //使用技能时候需要拖出技能的我方角色数组
    public Role[] skillRoles = null;//播放时技能攻击角色对象

    /**
     * Side that owns the current attack. They choose the defence handling and knockback direction
     * in PuTongAtt and SkillAtt, the fixed positions in updataBattleAI, and which scene BS_ATTACK
     * draws. BattleEnd clears both.
     */
    public boolean ownAtt = false;//我方攻击
    public boolean enemyAtt = false;//敌方攻击

    // 同时攻击
    //是否有追击攻击
    public boolean telAtt = false;//指向性技能攻击

    /**
     * drawTime flips it on every frame while the gauges run. setSkillAtt sets it back to true when
     * an attack starts.
     */
    public boolean b_Back = true;//画地图
    public byte drawBackNum = 0;
    /**
     * Horizontal offset of the scrolling attack backdrop. BS_ATTACK adds 48 per frame and drops it
     * to 0 once it reaches twice the screen width, drawing three copies one screen width apart so
     * the strip stays covered.
     */
    public int BackImageMove;
    /**
     * drawMenuBack flips it on each frame in which the selected row flashes, so the white fill
     * shows on every other frame while flashNum counts down.
     */
    public boolean b_mBack = true;//画装饰地图

    /**
     * Named stages for ATT_TYPE. updataBattleAI itself switches on plain values 0 to 6: 0 places
     * the roles, 1 approaches, 2 waits for the attack action, 3 walks home, 4 waits for hit poses,
     * 5 waits for the skill sprite and 6 waits for death animations.
     */
    public static final byte ATT_ZL = 0;
    public static final byte ATT_ZB = 1;
    public static final byte ATT_PA = 2;
    public static final byte ATT_END = 3;//播放结束
    public static final byte ATT_ATTACK = 4;
    /**
     * Stage of the attack being played by updataBattleAI. BattleEnd and the end of stage 4 or 5
     * set it back to 0, ready for the next attack.
     */
    public byte ATT_TYPE = 0;
    /**
     * Overlay pictures for the damage display. drawAttInfo cuts digits from lnumImage and uses
     * jianImage, baojiImage and missImage. unLoadRES drops them all.
     */
    public Image jianImage = null;//减文字图片
    public Image baojiImage = null;//暴击文字图片
    public Image missImage = null;//闪避文字图片
    public Image snumImage = null;//血字
    public Image lnumImage = null;//灵字
    //反振图片
    public Image fyImage = null;//防御文字

    // 技能选择
    public boolean selSkill = false;//可以使用技能了
    /**
     * Cursor in srcRole.attSkills; -1 while no skill is under it. Confirming with -1 returns to
     * the battle menu.
     */
    public byte selSkillIndex = -1;//选择的技能的索引
    /**
     * Half-open window [skillStart, skillEnd) of at most five rows drawn by drawSkills. With eight
     * skills, start 2 and end 7 show rows 2 to 6, and the arrow keys slide the window to keep the
     * cursor inside it.
     */
    public byte skillStart = 0;
    public byte skillEnd = 0;
    /**
     * Values of selBattleIndex. isPressedSkills, imgBattle, ChoiceBacttle and the touch buttons in
     * drawBattle use the same indices.
     */
    public static final byte MENU_ATT = 0;
    public static final byte MENU_SKILL = 1;
    public static final byte MENU_GOOD = 2;
    public static final byte MENU_FY = 3;
    public static final byte MENU_JS = 4;

    // 物品选择
    public boolean selGood = false;//可以使用物品了
    // 物品
    //用于物品精灵播放
    public Good good = null;
    /**
     * One sprite copy per target of a group good, paired by index with goodRoles. drawBattle
     * applies UseGood to goodRoles[i] when goodSprites[i] finishes, and UseGoodEnd drops both
     * arrays.
     */
    public BSprite[] goodSprites = null;//当前播放可显影的物品动画
    public Role[] goodRoles = null;//播放时物品攻击角色对象
    // 绘制物品技能
    //判断是否画出物品
    public boolean isDrawGS = false;//是否播放使用物品动画
    /**
     * Index into Mate.goods and the parallel Mate.goodNums. It stays set after a good that needs a
     * target is chosen, so the later confirm takes one from the same bag entry; it is then set to
     * -1.
     */
    public byte selGoodIndex = -1;// 物品图标选择
    // 物品图标开始显示
    //需要画画的物品名称的开始索引和结束索引，因为可取名称可能比可画的名称多
    public byte goodStart = 0;
    /**
     * Same half-open five-row window as skillStart and skillEnd, over Mate.goods, for drawGoods.
     */
    public byte goodEnd = 0;// 物品图标结束显示

    /**
     * Turn-bar pictures loaded in load step 5. mHeadImg marks each monster on the bar, while mates
     * use their own tHeadImg.
     */
    public Image tBackImg = null;//战斗背景地图
    //敌方头像
    public Image mHeadImg = null;//我方头
    /**
     * Same values as ATT_TYPE stages 5 (skill sprite playing) and 6 (waiting for death animations)
     * in updataBattleAI.
     */
    public static final byte DRAW_SKILL = 5;//播放技能
    public static final byte DRAW_END = 6;//结束

    //物品详细信息闪动周期
    public byte flashNum = 5;
    /**
     * Popup text and its remaining frames. KeyReleasedFire sets 5 frames when a skill or good is
     * refused, and drawSkills draws the popup and counts it down.
     */
    public String actInfo = "";
    public byte drawActInfoNum = 0;
    //描述的 滚动 信息变量
    public short drawInfoY = -3;
    /**
     * Cleared while a skill or good chosen by the player animates. KeyReleased ignores the soft
     * keys and fire in BS_BATTLE until UseSkillEnd, UseGoodEnd or the single-target completion in
     * drawBattle sets it back.
     */
    public boolean isKeyReleased = true;// 方向键放开

    /**
     * While true, drawTime adds to every role's gauge each frame. It is cleared when a role takes
     * its turn and set again by BattleAI, by the walk-through loops in drawBattle and by the end
     * of a revive.
     */
    public boolean isRunTime = false;//怪物攻击
    //战斗结束的时候所获得的经验数，每个角色都一样
    public short expValue = 0;//奖励经验
    public short menoyValue = 0;//奖励金币
    /**
     * 0 or 1, used as a handshake on the win pages: drawBattle does a page's one-time work at 0
     * and sets 1, and KeyReleased advances only at 1.
     */
    public byte overType = 0;//0为赢胜利，1为失败
    /**
     * Loot rolled in BattleEnd, with at most two distinct entries in each list. Page 2 of the win
     * screen adds these to the bag.
     */
    public ArrayList addGoods = new ArrayList();
    public ArrayList addArms = new ArrayList();
    /**
     * Frames spent in target choice since the last touch. Every touch on a monster resets it.
     */
    public int AttackTime;

    //判断是敌方还是我方攻击回合
    public boolean isOwnAttack = false;//本次是否刚攻击过
    /**
     * While isOwnAttack or isEnemyAttack is set, drawBattle steps selOwnIndex or selEnemyIndex one
     * role per frame through the party or the enemy team instead of running gauges, then sets
     * isRunTime again.
     */
    public boolean isEnemyAttack = false;//是否是怪物在攻击

    //判断救死扶伤大夫的对象角色
    public Role aidCareRole = null;//保护我方

    /**
     * Set once every living mate has gathered for a combined skill. drawBackImg then loads the xi
     * picture once, and drops it again when this flag is false.
     */
    public boolean isxiImg = false;//吸血
    public Image xiImg = null;

    /**
     * Script that was running when the battle began. BS_UNLOADRES gives it and scriptIndex back to
     * the canvas, so the script continues after the battle.
     */
    public Script battleScript = null;//战斗脚本
    public short scriptIndex = 0;//当前脚本索引
    /**
     * runSType 0 ties a pending script to mate runSID, and 1 ties it to monster runSID. When that
     * role's gauge fills, drawTime starts the script instead of the normal turn and resets both to
     * -1.
     */
    public byte runSType = -1;//运行状态
    public byte runSID = -1;//运行脚本标志
    /**
     * Set by drawTime. While true, key releases go to battleScriptReKey after KeyAction, and
     * drawBattle runs and draws the canvas script.
     */
    public boolean isRunScript = false;//是否已经播放过脚本

    /**
     * When set, SkillAtt does not charge the caster's mp.
     */
    public boolean istutorial;
    //用于声音播放
    public Music sexMu1 = null;
    public Music sexMu2 = null;
    /**
     * Sound players. sexMu1 plays attack and named-role waves and sprMu the hit wave; both receive
     * wave slots 0 to 8 in load step 5 and are stopped and dropped in unLoadRES.
     */
    public Music sprMu = null;
    //机关技能
    public Skill jsSkill = null;//角色间共用绝杀技
    /**
     * Caster's sprite type, saved while an area-5 skill or the ultimate forces the type to 2.
     * BattleEnd restores it when non-zero and resets it to 0.
     */
    public byte roleType = 0;//角色当前形象状态
    public boolean isJsSkill = false;//是否正在播放我方绝杀技能

    /**
     * Scrolling attack backdrops, loaded on first use. Index 0 goes behind the party's attacks and
     * index 1 behind the monsters' attacks.
     */
    public Image[] BackImage = new Image[2];

    /**
     * One flag per menu button. A touch on an unflagged button selects it and flags it; a later
     * touch on the selected, flagged button passes -5 to MykeyPressed and clears the flag.
     * Keyboard paths flag the current entry whenever the menu opens.
     */
    public boolean[] isPressedSkills = new boolean[5];//是否释放了技能
    /**
     * During target choice, true means a touch on the already selected monster passes -5 to
     * MykeyPressed. That touch clears it, and any touch on a monster sets it again.
     */
    public boolean isAttack = true;//本次是攻击
    /**
     * Mate whose level-up is shown on win page 1. mateUpT is 0 while the new level is shown and 1
     * while the learned skill is shown.
     */
    byte mateUpID = 0;
    byte mateUpT = 0;//换人暂停
    /**
     * Monster whose turn drawTime handed to a script instead of calling EnemyRoleAct.
     */
    public boolean isEnAt = false;
    public Role enRole = null;
    /**
     * Menu button pictures B_0 to B_5, loaded in load step 2. drawBattle draws entries 0 to 3, and
     * entry 4 only when BuyJSDJ is set.
     */
    public Image[] imgBattle = new Image[6];

    /**
     * Highlight pictures for the five buttons. Entry 4 is loaded in step 2 when BuyJSDJ is set, or
     * lazily the first time the menu is drawn.
     */
    public Image[] ChoiceBacttle = new Image[5];
    /**
     * Frames left for drawAlert. It is set to 5 when a good or skill is aimed at a fallen role it
     * cannot affect.
     */
    public byte alertNum = 0;
    /**
     * Last skill index confirmed from the list, recorded even when the skill is then refused.
     */
    public byte MySelSkillIndex = -1;
    /**
     * Mission advanced by this win, if any. Page 3 of the win screen shows its progress.
     */
    public Mission miss = null;
    /**
     * False while a selection is driven by setSelOwn. KeyAction then ignores the arrows, and
     * confirming the menu goes through SayBattleAction. BattleAI sets it back.
     */
    public boolean isKey = true;
    /**
     * Preset cursor for SayBattleAction: a monster, skill or good index, depending on the menu
     * entry.
     */
    public byte sayBattleID = 0;
    
    /**
     * The party array is stored as passed, so unLoadRES later nulls the entries of that same
     * array. teamId is narrowed to a byte, so ids outside -128 to 127 wrap. Resources load later,
     * one step per frame, through drawLoadBattleRes while battleStatus is BS_LOADRES.
     */
    public Battle(Mate[] mates, short teamId) {
        this.mates = mates;    //我方队伍
        enemyTeam = new EnemyTeam((byte) teamId);//敌方队伍
    }

    //队友代为防护
    public void Aidcare() {
        // Lets a healthy mate take an enemy hit aimed at destRole[0]. The first living mate, other
        // than the target, whose lifeValue is above 70% of its life steps into the target's spot.
        // The target moves 30 px right and is kept in aidCareRole so BattleEnd can send it home.
        // destRole must hold at least one mate.
        Mate mate = null;// 是否有其它人防护
        // Integer 70%: life 200 gives 140, so a mate at 141 protects and a mate at 140 does not.
        int lifeLimit = 0;//队友生命值的70%
        byte id = destRole[0].id;
        int len = mates.length;
        for (int i = 0; i < len; i++) {
            mate = mates[i];
            // Every iteration that does not break sets mate back to null, so after the loop mate
            // is non-null only when a protector was found.
            if ((mate == destRole[0] || !mate.isLive)) {
                mate = null;
            } else {
                lifeLimit = mate.life * 7 / 10;
                if (mate.lifeValue > lifeLimit) {
                    break;
                }
                mate = null;
            }
        }
        // The protector replaces the target in destRole, so the damage computed next falls on it.
        if (mate != null) {
            aidCareRole = destRole[0];//记录原来的角色
            mate.sprite.x = aidCareRole.sprite.x;
            mate.sprite.y = aidCareRole.sprite.y;
            // The original target is moved aside. BS_ATTACK and drawEnemyAttOwn draw aidCareRole
            // separately while it is out of destRole.
            aidCareRole.sprite.x += 30;
            destRole[0] = mate;
        }
    }

    //绝杀招式
    public void Att() {
        // Prepares the ultimate for the mate on turn. jsSkill becomes skillAtt with its action
        // restarted, the caster's sprite type is saved and forced to 2 so updataBattleAI takes the
        // type-2 path, and every monster in the team becomes a target. isJsSkill makes SkillAtt
        // remove each target's full life; BattleEnd restores the type.
        skillAtt = jsSkill;
        selBattleMenu = false;
        info = srcRole.name + "—召唤终极绝技";
        skillAtt.sprite.actionIndex = skillAtt.actID;
        skillAtt.sprite.frameIndex = 0;

        // The saved type must be kept until BattleEnd, which restores it both through isJsSkill
        // and through a non-zero roleType.
        roleType = srcRole.sprite.type;
        isJsSkill = true;
        srcRole.sprite.type = 2;

        //攻击全部敌方角色
        destRole = new Role[enemyTeam.monsters.getSize()];
        // Only living monsters are in the list, because BattleEnd moves dead ones out after each
        // attack.
        for (int i = 0; i < destRole.length; i++) {
            destRole[i] = (Role) enemyTeam.monsters.getElement(i);
        }
        ownAtt = true;
    }

    /**
     * Makes a separate sprite for one target of a group skill or good. It shares the Animation,
     * path and name references of the original but starts at frame 0 with isDrawOver cleared, so
     * its end can be detected independently. Fields not listed keep BSprite's defaults.
     */
    public BSprite BSpriteCopy(BSprite sp) {
        BSprite copy = new BSprite();
        copy.id = sp.id;
        copy.name = sp.name;
        copy.type = sp.type;
        copy.headID = sp.headID;
        copy.path = sp.path;
        copy.actionIndex = sp.actionIndex;
        copy.srcActIndex = sp.srcActIndex;
        copy.ani = sp.ani;
        copy.x = sp.x;
        copy.y = sp.y;
        copy.sx = sp.sx;
        copy.sy = sp.sy;
        // The copy always starts from the first frame, whatever frame the original was on.
        copy.frameIndex = 0;
        copy.delay = sp.delay;
        copy.delayID = sp.delayID;
        copy.isDrawOver = false;

        return copy;
    }

    //刷新攻击AI
    public void BattleAI() {
        // Returns to the gauge phase after a turn. With isRunTime set, drawTime resumes filling
        // gauges, and isKey re-enables the arrows after a scripted choice.
        battleStatus = BS_BATTLE;
        isRunTime = true;//怪物开始攻击
        isKey = true;
    }

    //选择菜单
    public void BattleAction() {
        // Acts on the confirmed menu entry. Attack opens target choice on monster 0, so at least
        // one monster must remain. Skill and good open their lists with the first entry selected
        // and a window of up to five rows, defend spends the turn at once, and the ultimate goes
        // to Att.
        if (selBattleIndex == MENU_ATT) {//攻击
            selBattleMenu = false;
            selEnemy = true;

            // Target choice always starts at the first monster. This info line leaves out the
            // element comparison that the arrow keys add.
            selEnemyIndex = 0;
            isAttack = true;
            Role srole = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
            RoleAttribute(srole);
            info = srole.name + "  " + srole.level + "级";
        } else if (selBattleIndex == MENU_SKILL) {//技能
            selBattleMenu = false;
            selSkill = true;
            flashNum = 5;
            // With attSkills null, or with an empty list, the cursor is not placed on a skill, and
            // confirming in the list returns to the battle menu.
            if (srcRole.attSkills != null) {
                int size = srcRole.attSkills.getSize();
                // -1 is the value KeyReleasedFire treats as no skill under the cursor.
                selSkillIndex = -1;
                skillStart = 0;
                skillEnd = 0;
                if (size != 0) {
                    selSkillIndex = 0;
                    skillStart = 0;
                    // With 8 skills the window is 0 to 5 and shows rows 0 to 4; with 3 skills it
                    // is 0 to 3.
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
            // The cursor is set to 0 even for an empty bag. KeyReleasedFire sees the empty bag and
            // returns to the menu.
            selGoodIndex = 0;
            flashNum = 5;
            // With goods null the list stays open with its previous window.
            if (Mate.goods != null) {
                if (Mate.goods.getSize() != 0) {
                    goodStart = 0;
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
            // Defend pose: action 7 for type-1 sprites and 5 for type-2. isFanYu stays on until
            // the next hit spends it in PuTongAtt or SkillAtt, or until this mate's gauge fills
            // again.
            if (srcRole.sprite.type == 1) {
                srcRole.sprite.actionIndex = 7;
            } else if (srcRole.sprite.type == 2) {
                srcRole.sprite.actionIndex = 5;
            }
            srcRole.sprite.frameIndex = 0;
            // Defending ends the turn here without BattleEnd, so the gauge is reset by hand. Left
            // at 20000 or more, it would give this mate the turn again on the next running frame.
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
            // Closes one attack and decides what follows. It restores the caster's sprite type and
            // pose, sends a swapped-out target home, resets every target's hit display and pose,
            // and clears the attack fields. Dead monsters are then moved out and paid out; an
            // empty team wins, a party with nobody alive loses, and otherwise BattleAI starts the
            // next round. srcRole and destRole must be set.
            srcRole.sprite.type = roleType;
            isJsSkill = false;
        }
        // Area-5 skills save roleType without setting isJsSkill, so the type is also restored here
        // on its own.
        if (roleType > 0) {
            srcRole.sprite.type = roleType;
        }
        roleType = 0;

        // The caster is still in its attack or walk action, so it is put back to its resting
        // action.
        srcRole.sprite.actionIndex = srcRole.sprite.srcActIndex;
        srcRole.sprite.frameIndex = 0;
        // The protector stood in the target's spot and is itself in destRole, so the loop below
        // sends it home. This puts the original target back on its own spot.
        if (aidCareRole != null) {//换回来的角色
            aidCareRole.sprite.x = aidCareRole.sprite.sx;
            aidCareRole.sprite.y = aidCareRole.sprite.sy;
        }
        aidCareRole = null;

        // Clears the per-hit display state that drawAttInfo used, so the next hit on this role
        // starts with no number shown.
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

            // setRoleAction picks the idle, weak, status or fallen pose and marks a role with no
            // life as dead. Copying srcActIndex into actionIndex then shows that pose.
            setRoleAction(destRole[i]);
            destRole[i].sprite.actionIndex = destRole[i].sprite.srcActIndex;
            destRole[i].sprite.frameIndex = 0;
        }
        srcRole.mijiValue = 0;
        srcRole.drawMiJiValue = 0;

        // Clearing these ends the attack. updataBattleAI does nothing until srcRole and destRole
        // are set again.
        srcRole = null;
        destRole = null;
        ownAtt = false;
        enemyAtt = false;
        skillAtt = null;
        isDrawSkill = false;

        battleStatus = BS_BATTLE;
        info = "回合结束";
        ATT_TYPE = 0;

        // The index only moves on when the monster stays, because removeElement shifts later
        // monsters down into slot i.
        for (int i = 0; i < enemyTeam.monsters.getSize();) {
            Monster mster = (Monster) enemyTeam.monsters.getElement(i);
            if (!mster.isLive) {
                enemyTeam.monsters.removeElement(i);
                // The dead monster is kept in monsters so unLoadRES can still clear its sprite
                // reference.
                monsters.addElement(mster);
                //置角色动画数减1
                BSprite sp = CCanvas.canvas.bSpriteDatas[mster.s_ID];
                // Monsters of one kind share the Animation of their bSpriteDatas entry, counted up
                // by aniNum when each copy is loaded. The last one of a kind to die disposes it.
                sp.ani.aniNum--;
                if (sp.ani.aniNum <= 0) {
                    CCanvas.canvas.AnimationDispose(sp.ani);
                    sp.ani = null;
                }
                mster.sprite.ani = null;
                mster.sprite = null;

                // Rewards are summed per kill. The win screen divides the exp later and adds the
                // money once.
                expValue += mster.exp;
                System.out.println("expValue:" + expValue);
                menoyValue += mster.money;

                // Drop roll: a value below goodJi picks one entry of mster.good at random. The
                // good is added only if it is not listed yet and fewer than two are listed, so a
                // second kill that drops the same good adds nothing.
                int value = CCanvas.random(2, 0, 100);
                if (value < mster.goodJi) {
                    int arrLen = mster.good.length;
                    if (arrLen > 0) {
                        int gID = mster.good[CCanvas.random(2, 0, arrLen)];
                        Good good = CCanvas.canvas.goodDatas[gID];
                        if (addGoods.indexOf(good) == -1) {
                            if (addGoods.getSize() < 2) {
                                addGoods.addElement(good);
                            }
                        }
                    }
                }

                // Same roll for equipment, using armJi, mster.arm and addArms.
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
        // No monster left: mission kill counts rise, fallen mates return with 1 life, bonds
        // between mates may grow, and the win screen starts on page 0. This is checked before the
        // party, so a battle in which both sides fall counts as a win.
        if (enemyTeam.monsters.getSize() == 0) {
            System.out.println("战斗胜利");
            info = "战斗胜利";
            ArrayList recevMissions = CCanvas.canvas.recevMissions;
            int len = recevMissions.getSize();
            // A type-0 mission keeps its target count in value[0] and the team ids that count for
            // it in value[1] onward. While the count is below the target, it rises once per
            // matching id. Example: value {5, 12, 30}, missionValue 2 and team 30 give 3. The last
            // matching mission is kept in miss.
            for (int i = 0; i < len; i++) {
                Mission miss = (Mission) recevMissions.getElement(i);
                if (miss.missionType == 0) {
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
            byte mLen = (byte) mates.length;
            byte[] mateIds = new byte[mLen];
            // Fallen mates return with 1 life, so every mate takes part in the win screen's
            // experience share.
            for (int i = 0; i < mLen; i++) {
                Mate mate = mates[i];
                if (!mate.isLive) {
                    mate.isLive = true;
                    mate.lifeValue = 1;
                    mate.drawLifeValue = 1;
                }
                mateIds[i] = mate.id;
            }
            // For each mate and each party member's id, its own included, a random(2, 0, 100) roll
            // below 50 adds one to moqi at that id.
            for (int i = 0; i < mLen; i++) {
                Mate mate = mates[i];
                for (int k = 0; k < mateIds.length; k++) {
                    if (mate.isLive) {
                        int great = CCanvas.random(2, 0, 100);
                        if (great < 50) {
                            mate.moqi[mateIds[k]]++;
                        }
                    }
                }
            }

            // The win screen takes over from here. KeyReleased and drawBattle move it through its
            // pages.
            battleStatus = BS_WIN;
        } else {
            //判断剩余队友是否还活着
            boolean isOwnTeam = false;
            // Some monsters remain, so the battle is lost only when no mate is alive.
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
                // Losing to team -117 skips the lose screen and goes straight to the transition
                // out of the battle. The party is fully healed, but exp is reset to 0.
                if (enemyTeam != null && enemyTeam.id == -117) {
                    battleStatus = BS_TRANSITION;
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
                    // On an ordinary loss the party is healed in full before the lose screen, so a
                    // revive or a return to the title starts from full bars. A draw value of 50 is
                    // a full bar.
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
                // At least one mate and one monster remain, so the gauges run again.
                BattleAI();
            }
        }
    }

    //BOSS战刷新AI
    public void BossAI() {
        // Picks targets for a monster's attack. Only an area-5 skill hits every living mate; every
        // other area, and a plain attack, hands a single target to BossSelAttRole. With no living
        // mate, the area-5 branch leaves destRole empty.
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
                // The temporary list collects living mates so destRole can be sized exactly.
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
        // Picks one living mate into destRole[0] by chance. A roll of 40 or less looks for low
        // life; otherwise a second roll of 20 or less looks for high mp; otherwise a random
        // starting point is searched forward with wrap-around. Each branch ends with fallbacks
        // that take any living mate.
        Role srole = null;
        int len = mates.length;
        int great = CCanvas.random(2, 0, 100);
        if (great <= 40) {//有40%概率选择血量较低的角色
            // Compares neighbours only. srole becomes each living mates[i] in turn, and the loop
            // stops early when mates[i+1] is alive and lower. Lives 30, 80, 50 end on the third
            // mate (50), since 80 is the last srole and 50 is below it.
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
            // A new one-slot array each time, so an earlier target never carries over.
            destRole = new Role[1];
            if (srole != null) {
                destRole[0] = srole;
            } else {
                // With one mate the loop does not run, so srole stays null and mates[0] is taken
                // if it is alive.
                if (len != 0) {
                    if (mates[0].isLive) {
                        destRole[0] = mates[0];
                    }
                }
            }
            // Last fallback: this loop has no break, so it takes the last living mate.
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
        // Same neighbour scan, stopping when mates[i+1] has more mp.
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
        // Searches from a random index to the end, then from 0 up to that index, so every living
        // mate can be found. With three mates and index 2, a fallen third mate gives the first
        // living one of mates 0 and 1.
        int index = CCanvas.random(2, 0, len);
        for (int i = index; i < len; i++) {
            if (mates[i].isLive) {
                destRole[0] = mates[i];
                break;
            }
        }
        // The loop that follows repeats the first search over the whole party, for the case where
        // both searches above found nobody.
        if (destRole[0] == null) {
            for (int i = 0; i < index; i++) {
                if (mates[i].isLive) {
                    destRole[0] = mates[i];
                    break;
                }
            }
            if (destRole[0] == null) {
                for (int i = 0; i < mates.length; i++) {
                    if (mates[i].isLive) {
                        destRole[0] = mates[i];
                    }
                }
            }
        }
    }

	/**
	 * 敌方角色行动。
	 */
	public void EnemyRoleAct(Role srcRole){
		// Runs a monster's turn once drawTime finds its gauge full. A paralysed or frozen monster
		// loses the turn. Otherwise it becomes srcRole, may pick a random skill by skillJi, gets
		// targets from BossAI and moves the battle to BS_ATTACK. The parameter hides the srcRole
		// field, which is only assigned after the lost-turn branch.
		if (srcRole.isMB || srcRole.isBD) {
			if (srcRole.isZD) {
				// Poison takes 20% of full life per turn and never kills: life 500 with 80 left
				// drops to -20 and is set to 1.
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
			// The gauge is reset so the monster waits a full cycle, and updataRoleStatus counts
			// the status down so paralysis or freeze wears off after its turns.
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
		// The cast requires a Monster. A roll below skillJi picks a random skill. Otherwise
		// skillAtt keeps its value, which BattleEnd left null after the previous attack, so the
		// attack is plain.
		if (ran_att_sys < ((Monster) srcRole).skillJi) {
			if(srcRole.skills!=null)
			{
				// 通过随机数获得技能的下标。
				int ran_skill_index = CCanvas.random(2, 0, srcRole.skills.length);
				skillAtt = srcRole.skills[ran_skill_index];
			}
		}
		// BossAI reads skillAtt, so the skill must be chosen before targets are picked.
		BossAI();
		// 使用技能攻击
		if (skillAtt != null) {
			info = srcRole.name + "使用" + skillAtt.name;
		}
		// 普通攻击
		else {
			info = srcRole.name + "使用普通攻击";
		}

		// enemyAtt makes the damage code treat each target as a Mate, with defence and knockback
		// to the right.
		enemyAtt = true;

		if (srcRole.isZD) {
				// 直接减少生命值。掉血
			srcRole.lifeValue -= srcRole.life * 20 / 100;
			if (srcRole.lifeValue <= 0) {
				srcRole.lifeValue = 1;
			}
		}
		isRunTime = false;
		// BS_ATTACK hands control to the attack phase. isRunTime is cleared first so that phase
		// starts its own timing.
		battleStatus = BS_ATTACK;
		enemyAtt = true;
		// Statuses tick at the start of the turn, and setRoleAction refreshes the pose to match.
		updataRoleStatus(srcRole);
		setRoleAction(srcRole);

		srcRole.sprite.actionIndex = srcRole.sprite.srcActIndex;
		srcRole.sprite.frameIndex = 0;

	}
	
	/**
	 * Moves the active cursor for an arrow key. Only the first active flag, in the order own-good,
	 * enemy-good, own-skill, enemy, menu, then (for up and down only) skill list and good list, is
	 * handled, and each index wraps at its list size. In the menu, moves follow a fixed layout
	 * that depends on CCanvas.isJS.
	 */
	public void KeyAction() {//上下左右功能
		// During a scripted choice the cursor is set by SayBattleAction, so the arrows are
		// ignored.
		if(!isKey ){
			return;
		}
		
		// Up and left step list selections backward and right and down step them forward,
		// wrapping at both ends. Only up and down also reset drawInfoY.
		if (CCanvas.isKeyPrCode(CCanvas.KEY_UP)) {
			// Own-target indices wrap over mates.length, including fallen mates. KeyReleasedFire
			// decides whether the good can be used on them.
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
				// Monster targets wrap over the current team size; dead monsters are already
				// removed from it.
				Role role = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
				RoleAttribute(role);
				info = (role.name + "  " + role.level + "级");
			} else if (selBattleMenu) {
				// Without isJS, up leads from entries 1, 2 and 3 to attack, from 4 to 2, and
				// leaves 0 in place. With isJS, entries 0, 1 and 3 go to the ultimate, 2 to attack
				// and 4 to 2.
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
						if (srcRole.attSkills != null && skillsLen > 5) {
							// The window follows the cursor. With 8 skills, window 3 to 8 and
							// cursor at 3, up gives cursor 2 and window 2 to 7.
							if (selSkillIndex < skillStart) {
								skillStart--;
								skillEnd--;
							}
						}

						// Going above the first row jumps to the last skill and shows the last
						// five: 8 skills give window 3 to 8.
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
					// The good list uses the same five-row window rules as the skill list.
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
			// Hides any popup and restarts the description scroll for the new selection.
			drawActInfoNum = 0;
			drawInfoY = -3;

		} else if (CCanvas.isKeyPrCode(CCanvas.KEY_DOWN)) {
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
				// RoleAttribute compares srcRole's element with this monster. ">" means it
				// returned 1 (attacker favoured), "<" means 2, and "=" otherwise.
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
					selBattleIndex = 2;
					info = "战斗菜单—物";
				} else if (selBattleIndex == 1) {
					selBattleIndex = 2;
					info = "战斗菜单—物";
				} else if (selBattleIndex == 2) {
					// Entry 4 is reached from entry 2 only when SMS.is_BBX is false and the battle
					// type is not 1.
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
							// Going down past the window's last row slides it: cursor 5 with
							// window 0 to 5 gives window 1 to 6.
							if (selSkillIndex >= skillEnd) {
								skillStart++;
								skillEnd++;
							}
						}

						// Wrapping past the last skill returns to index 0 and the first five rows.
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
		} else if (CCanvas.isKeyPrCode(CCanvas.KEY_LEFT)) {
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
				// Left sends entries 0, 2 and 3 to skill and entry 1 to defend. Entry 4 has no
				// left move.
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
			// Left and right do not reset drawInfoY, so a scrolling description keeps its place.
			drawActInfoNum = 0;
		} else if (CCanvas.isKeyPrCode(CCanvas.KEY_RIGHT)) {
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
				// Right sends entries 0 and 1 to defend, entry 2 to defend unless the battle type
				// is 1, and entry 3 to skill. Entry 4 has no right move.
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

	/**
	 * Does nothing; this class acts on key releases in KeyReleased.
	 */
	public void KeyPressed(int key) {
	}

	/**
	 * Handles a key release for the current status: result pages after a win, returning to the
	 * title after a loss, the arrows through KeyAction, and, in the running battle, backing out
	 * one level with the right soft key or confirming through KeyReleasedFire. A running script
	 * takes every key after KeyAction.
	 */
	public void KeyReleased(int key) {
		// Key releases are ignored while loading, unloading or in a transition.
		if (battleStatus == BS_LOADRES || battleStatus == BS_TRANSITION || battleStatus == BS_UNLOADRES) {
			return;
		}
		// On the win screen only the page logic runs; the rest of the method is skipped by the
		// return at the end of this block.
		if (battleStatus == BS_WIN) {
			// On the result screen only the left soft key, fire or a touch anywhere advance it.
			if (!CCanvas.isKeyPrCode(CCanvas.KEY_SOFT_L) && !CCanvas.isKeyPrCode(CCanvas.KEY_FIRE) && !CCanvas.canvas.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H)) {
				return;
			}
			// Page 0 advances only after drawBattle has applied the experience and set overType to
			// 1. The first living mate with upLevel above 0 gets page 1; if there is none, page 2
			// follows.
			if (BS_WIN_INDEX == 0) {
				if (overType == 1) {
					boolean isHave=false;
					for(int i=0;i<mates.length;i++)
					{
						if(mates[i].isLive)
						{
							if(mates[i].upLevel>0)
							{
								isHave=true;
								mateUpID = (byte)i;
								mateUpT = 0;
								break;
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
					
					switch(mateUpT)
					{
						// Step 0 shows the new level. A mate with no new skill (empty standSkills)
						// moves straight to the next mate; otherwise the next key shows the
						// learned skill.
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
								// If no mate from here on levelled up, go to the loot page instead
								// of showing another mate.
								for(int i=mateUpID;i<mates.length;i++)
								{
									if(mates[i].upLevel>0)
									{
										isH = true;
										break;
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
							// After the learned skill is shown, move on to the next mate, with the
							// same check for remaining level-ups.
							mateUpID++;
							if(mateUpID>=mates.length)
							{
								BS_WIN_INDEX = 2;
								overType = 0;
							}
							mateUpT = 0;
							boolean isHave=false;
							for(int i=mateUpID;i<mates.length;i++)
							{
								if(mates[i].upLevel>0)
								{
									isHave=true;
									break;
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
				// Page 2 advances once drawBattle has added and listed the loot.
				if(overType==1)
				{
					BS_WIN_INDEX = 3;
					overType = 0;
				}
			} else if (BS_WIN_INDEX == 3) {
				// Setting overType to 1 on page 3 is what drawBattle turns into BS_TRANSITION.
				if(overType==0)
				{
					overType = 1;
				}
			}
			return;
		}

		// On the lose screen, the right soft key pressed without a confirm key or touch ends the
		// battle and returns to the title.
		if (battleStatus == BS_LOSE && !CCanvas.isKeyPrCode(CCanvas.KEY_SOFT_L) && !CCanvas.isKeyPrCode(CCanvas.KEY_FIRE) && !CCanvas.canvas.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H)) {
			if (CCanvas.isKeyPrCode(CCanvas.KEY_SOFT_R)) {
				battleStatus = BS_TRANSITION;
				// 设置为true,结束游戏。
				CCanvas.gototitle = true;
			}
		}

		// Arrow keys are handled for every status that reaches this point, including the lose
		// screen.
		KeyAction();
		// A running script consumes the key, so the battle menus do not react to it.
		if (isRunScript) {
			CCanvas.canvas.battleScriptReKey();
			return;
		}
		// While isKeyReleased is false a chosen skill or good is still animating, so backing out
		// and confirming are both blocked.
		if (battleStatus == BS_BATTLE) {
			if (isKeyReleased) {
				if (CCanvas.isKeyPrCode(CCanvas.KEY_SOFT_R)) {
					// 返回上一级选择
					if (isKey) {
						// The right soft key backs out one selection level. Returning to the
						// battle menu marks the current entry in isPressedSkills and rebuilds the
						// info text. Backing out of target or skill choice also drops the chosen
						// skill.
						if (selEnemy) {
							selEnemy = false;
							selBattleMenu = true;
							isPressedSkills[selBattleIndex] = true;
							setBattleInfo();
							skillAtt = null;
						} else if (selBattleMenu) {
							// Backing out of the menu returns to choosing this mate, which keeps
							// its turn.
							selBattleMenu = false;
							selOwn = true;
							Role role = mates[selOwnIndex];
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
				} else if (CCanvas.isKeyPrCode(CCanvas.KEY_SOFT_L) || CCanvas.isKeyPrCode(CCanvas.KEY_FIRE)) {
					// The left soft key and fire both confirm.
					KeyReleasedFire();
				}

			}
		}

	}

	/**
	 * Confirms the current selection. Only the first active flag, in the order enemy, skill list,
	 * good list, own-good target, enemy-good target, own-skill target, menu, mate, is handled.
	 * Picking a target fills destRole and sets ownAtt for updataBattleAI, while skills and goods
	 * that act at once start their animations and clear isKeyReleased until drawBattle finishes
	 * them.
	 */
	public void KeyReleasedFire() {
		if (selEnemy) {
			selEnemy = false;
			// A single target, even for an area-3 skill, which arrives here through target choice
			// with skillAtt kept.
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
				Skill skill = (Skill) srcRole.attSkills.getElement(selSkillIndex);
				MySelSkillIndex = selSkillIndex;
				// The caster needs more mp than the cost (equal is refused) and at least the
				// skill's level, so mp 20 against cost 20 shows the mp popup. drawSkills greys a
				// row by the same mp test.
				if (skill.hfV < srcRole.mpValue && srcRole.level >= skill.level) {
					drawActInfoNum = 0;
				} else {
					drawActInfoNum = 5;
					if (srcRole.level < skill.level) {
						actInfo = "等级不足";
					} else if (skill.hfV >= srcRole.mpValue) {
						actInfo = "精神值不足";
					}
					return;
				}
				// area picks the targets: 0 one ally chosen next, 2 all allies now, 3 one monster
				// chosen next, 5 all monsters now, 6 the caster now.
				skillAtt = skill;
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
					// Each target gets its own sprite copy, so the copies play and finish
					// independently. drawBattle applies UseSkill to a role when its copy finishes.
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
					// drawBattle waits for the caster's zsId action to finish, then sets
					// isDrawSkill so the skill sprites start.
					isSelSkillDest = true;
					isKeyReleased = false;
				}
				// ***群体敌方***
				else if (skillAtt.area == 3) {
					selSkill = false;
					selSkillIndex = -1;
					selEnemy = true;
					selEnemyIndex = 0;
					isAttack = true;
					Role monster = (Monster) enemyTeam.monsters.getElement(selEnemyIndex);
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

					// destRole is sized to the monsters present, so the attack reaches all of them
					// through SkillAtt.
					destRole = new Role[enemyTeam.monsters.getSize()];
					for (int i = 0; i < destRole.length; i++) {
						destRole[i] = (Role) enemyTeam.monsters.getElement(i);
					}
					ownAtt = true;
					// The type is saved so BattleEnd can restore it. Type 2 sends updataBattleAI
					// down the path that places the caster at a fixed point instead of walking.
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
					// The caster is its own target, so drawBattle finds it through
					// selOwnSkillIndex when the sprite finishes.
					selOwnSkillIndex = selOwnIndex;
					isSelSkillDest = true;
					isKeyReleased = false;
				}
			} else {
				selBattleMenu = true;
				isPressedSkills[selBattleIndex] = true;
				selSkill = false;
				selSkillIndex = -1;
				setBattleInfo();
			}
		} else if (selGood) {
			goodStart = 0;
			goodEnd = 0;
			// An empty or missing bag returns to the menu.
			if (Mate.goods == null || Mate.goods.getSize() <= 0) {
				selBattleMenu = true;
				isPressedSkills[selBattleIndex] = true;
				selGood = false;
				selGoodIndex = -1;
				setBattleInfo();
				return;
			}
			Good tempGood = (Good) Mate.goods.getElement(selGoodIndex);
			// goodNums holds Byte counts parallel to goods. A zero count refuses the good with a
			// popup.
			if (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() > 0) {
				selGood = false;
				good = tempGood;
				// area picks the targets as for skills: 0 one ally chosen next, 2 all allies, 3
				// one monster chosen next, 5 all monsters, 6 the user.
				if (good.area == 0) {
					selOwnGood = true;
					// selGoodIndex is kept, so the later confirm in the own-good branch takes one
					// from the same bag entry.
					selOwnGoodIndex = 0;
					info = srcRole.name + "使用" + good.name;
				} else if (good.area == 1) {

				} else if (good.area == 2) {
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;

					// One is used up. At 1 left, both parallel entries are removed at the same
					// index so goods and goodNums stay aligned; otherwise the lowered count is
					// stored.
					byte left = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (left <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(left));
					}
					selGoodIndex = -1;
					info = srcRole.name + "使用" + good.name;

					// isFuH revives, so fallen mates are included.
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
					// isDrawGS lets drawBattle draw the copies and apply UseGood as each one
					// finishes.
					isDrawGS = true;
					isKeyReleased = false;
				} else if (good.area == 3) {
					selEnemyGood = true;
					selEnemyGoodIndex = 0;
					info = srcRole.name + "使用" + good.name;
				} else if (good.area == 4) {

				} else if (good.area == 5) {
					good.sprite.actionIndex = good.actID;
					good.sprite.frameIndex = 0;

					byte left = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (left <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(left));
					}
					selGoodIndex = -1;
					info = srcRole.name + "使用" + good.name;

					// Every monster present gets a copy, and drawBattle applies UseGood to each as
					// its copy finishes.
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
					byte left = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (left <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(left));
					}
					selGoodIndex = -1;
					// The user is the target; drawBattle reads selOwnGoodIndex when the good
					// sprite finishes.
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
				boolean canUse = false;
				// A good works on a fallen mate only if it revives. Otherwise drawAlert shows for
				// 5 frames and the choice stays open.
				if (mates[selOwnGoodIndex].isLive) {
					canUse = true;
				} else if (good.isFuH) {
					canUse = true;
				}
				if (canUse) {
					byte left = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (left <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(left));
					}
					selGoodIndex = -1;
					// selOwnGoodIndex stays set so drawBattle can find the target when the
					// animation ends.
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
				boolean canUse = false;
				// Dead monsters have already left the list, so the revive check here only matters
				// if a target has no life but is still listed.
				Monster target = (Monster) enemyTeam.monsters.getElement(selEnemyGoodIndex);
				if (target.isLive) {
					canUse = true;
				} else if (good.isFuH) {
					canUse = true;
				}
				if (canUse) {
					byte left = (byte) (((Byte) Mate.goodNums.getElement(selGoodIndex)).byteValue() - 1);
					if (left <= 0) {
						Mate.goods.removeElement(selGoodIndex);
						Mate.goodNums.removeElement(selGoodIndex);
					} else {
						Mate.goodNums.setElement(selGoodIndex, new Byte(left));
					}
					selGoodIndex = -1;
					good.sprite.x = target.sprite.x;
					good.sprite.y = target.sprite.y;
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
				// Same rule for skills: a fallen ally needs a revival skill (isFH).
				Role target = mates[selOwnSkillIndex];
				boolean canUse = false;
				if (target.isLive) {
					canUse = true;
				} else if (skillAtt.isFH) {
					canUse = true;
				}
				if (canUse) {
					info = srcRole.name + "使用" + skillAtt.name;

					skillAtt.sprite.actionIndex = skillAtt.actID;
					skillAtt.sprite.frameIndex = 0;
					skillAtt.sprite.x = target.sprite.x;
					skillAtt.sprite.y = target.sprite.y;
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
			// A scripted choice (isKey false) applies the preset index after opening the list.
			if (!isKey) {
				SayBattleAction();
			} else {
				BattleAction();
			}
		} else if (selOwn) {
			// Opens the battle menu for the mate whose turn it is. Its entry is flagged, so the
			// next touch on it confirms.
			selOwn = false;
			selBattleMenu = true;
			isPressedSkills[selBattleIndex] = true;
			srcRole = mates[selOwnIndex];
			setBattleInfo();
		}
	}

	/**
	 * Plays the hit wave for the struck role when sprMu is loaded: wave 4 for sex 0, wave 5
	 * otherwise.
	 */
	public void PlayerAttackMusic(Role role) {
		if (sprMu != null) {
			if (role.sex == 0) {
				sprMu.bass_wPlayer(4);
			} else {
				sprMu.bass_wPlayer(5);
			}
		}
	}

	/**
	 * Plays the attacker's wave on sexMu1 when its sprite musicID is 0 or 1; any other id plays
	 * nothing.
	 */
	public void PlayerNormalAtt(Role role) {
		if (role.sprite.musicID == 0) {
			sexMu1.bass_wPlayer(role.sprite.musicID);
		} else if (role.sprite.musicID == 1) {
			sexMu1.bass_wPlayer(1);
		}
	}

	/**
	 * Plays a wave on sexMu1, chosen first by three fixed role names (waves 6 to 8) and otherwise
	 * by sex (2 for sex 0, 3 otherwise). updataBattleAI calls it when a skill attack starts.
	 */
	public void PlayerSexMusic(Role role) {
		if (sexMu1 != null) {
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
		// Resolves a plain attack on destRole[0] as soon as the blow lands. It rolls the damage
		// and applies defence, critical, dodge, damage cut and element, stores the digits for
		// drawAttInfo and lowers the target's life. On an enemy attack the target must be a Mate.
		int damage = 0;
		// Rolled between pAttD and pAttU; for example, 50 against pf 20 leaves 30.
		damage = CCanvas.random(2, srcRole.pAttD, srcRole.pAttU);
		// ***计算物防威力***
		if (enemyAtt) {
			Mate defender = (Mate) destRole[0];
			// A defending mate has an 80% chance to subtract double defence, else its plain
			// defence. The defend flag is cleared on this hit whether or not the roll succeeds.
			if (defender.isFanYu) {
				if (CCanvas.random(2, 0, 100) < 80) {
					damage -= destRole[0].pf * 2;
				} else {
					damage -= destRole[0].pf;
				}
				defender.isFanYu = false;
			} else {
				damage -= destRole[0].pf;
			}
		} else {
			damage -= destRole[0].pf;
		}
		// A floor of 1 is applied before the critical roll, so even a fully blocked blow does at
		// least 1.
		if (damage <= 0) {
			damage = 1;
		}
		// ***计算暴击***
		if (CCanvas.random(2, 0, 10000) < srcRole.bJi) {
			destRole[0].isBaoJi = true;
			damage = damage * 125 / 100;
		} else if (CCanvas.random(2, 0, 10000) < destRole[0].sPi) {
			damage = 0;
			destRole[0].isSanBi = true;
			if (ownAtt) {
				// The dodging sprite steps 10 px away from the attacker: left when the party
				// attacks, right when a monster attacks.
				destRole[0].sprite.x -= 10;
			} else if (enemyAtt) {
				destRole[0].sprite.x += 10;
			}
		}

		// The array is always allocated, so a dodge leaves seven zero digits and drawAttInfo draws
		// the miss picture instead.
		destRole[0].att = new byte[7];
		if (!destRole[0].isSanBi) {
			// sJi is a percentage cut: 37 with sJi 10 loses 3 and becomes 34. The element then
			// scales it by 115% or 85%, so 34 gives 39 or 28.
			damage = damage - destRole[0].sJi * damage / 100;
			// 中招动画
			if (destRole[0].sprite.type == 1) {
				// Hit pose: action 4 for type-1 sprites and 2 for type-2.
				destRole[0].sprite.actionIndex = 4;
				destRole[0].sprite.frameIndex = 0;
			} else if (destRole[0].sprite.type == 2) {
				destRole[0].sprite.actionIndex = 2;
				destRole[0].sprite.frameIndex = 0;
			}
			// ***属性攻击***
			byte relation = RoleAttribute(destRole[0]);
			if (relation == 1) {
				damage = damage * 115 / 100;
			} else if (relation == 2) {
				damage = damage * 85 / 100;
			}
			if (damage <= 0) {
				damage = 1;
			}
			// 声音
			if (enemyAtt) {
				// The hit sound is chosen by the struck mate's sex.
				PlayerAttackMusic(destRole[0]);
			}
			destRole[0].lifeValue -= damage;
			// telAtt makes BS_ATTACK draw the close-up scene with the scrolling backdrop.
			telAtt = true;
			addAttValue(destRole[0], damage);

			if (destRole[0].lifeValue <= 0) {
				destRole[0].lifeValue = 0;
				destRole[0].drawLifeValue = 0;
			} else {
				if (enemyAtt) {
					// Only mates' bars are refreshed here. The bar is 0 to 50 wide: life 300 with
					// 120 left gives 120*1000/300 = 400, times 50 is 20000, and /1000 is 20.
					destRole[0].drawLifeValue = (short) (destRole[0].lifeValue * 1000 / destRole[0].life * 50 / 1000);
				}
			}
		}
		// Any hit, even a dodged one, breaks freeze.
		if (destRole[0].isBD) {
			destRole[0].isBD = false;
			destRole[0].bdNum = 0;
		}
	}

	// 属性关系(是否加成)
	public byte RoleAttribute(Role destRole) {
		// Returns 1 when srcRole's element beats the target's, 2 when it loses, and 0 otherwise.
		// The elements form a cycle in which 0 beats 1, 1 beats 2, 2 beats 3, 3 beats 4 and 4
		// beats 0; element 5 beats every one of 0 to 4 and is beaten by none. It reads the srcRole
		// field, which must be set.
		byte relation = 0;
		// ***吸收属性***
		if (srcRole.py == 5) {// 原始
			if (destRole.py < 5) {// 其他属性
				relation = 1;
			}
		}
		// ***正克属性***
		else if (srcRole.py == 0) {// 金
			if (destRole.py == 1) {// 木
				relation = 1;
			}
			// ***负克属性***
			else if (destRole.py == 4) {// 土
				relation = 2;
			}
		} else if (srcRole.py == 1) {// 木
			if (destRole.py == 2) {// 水
				relation = 1;
			}
			// ***负克属性***
			else if (destRole.py == 0) {// 金
				relation = 2;
			}
		} else if (srcRole.py == 2) {// 水
			if (destRole.py == 3) {// 火
				relation = 1;
			}
			// ***负克属性***
			else if (destRole.py == 1) {// 木
				relation = 2;
			}
		} else if (srcRole.py == 3) {// 火
			if (destRole.py == 4) {// 土
				relation = 1;
			}
			// ***负克属性***
			else if (destRole.py == 2) {// 水
				relation = 2;
			}
		} else if (srcRole.py == 4) {// 土
			if (destRole.py == 0) {// 金
				relation = 1;
			}
			// ***负克属性***
			else if (destRole.py == 3) {// 火
				relation = 2;
			}
		}
		return relation;
	}
  
  
  /**
   * Opens the confirmed menu entry as BattleAction does, then moves its cursor to the preset
   * sayBattleID: a monster index for attack, otherwise a skill or good index, with the five-row
   * window placed so the preset is visible.
   */
  public void SayBattleAction(){
    BattleAction();
    int length;
    switch(selBattleIndex){
      case 0: 
        // The preset monster index replaces the 0 that BattleAction chose, without the info line
        // being rebuilt.
        selEnemyIndex = sayBattleID;
        break;
      case 1: 
        if( srcRole.attSkills != null ){
          length = srcRole.attSkills.getSize();
          selSkillIndex = -1;
          skillStart = 0;
          skillEnd = 0;
          if( length != 0 ){
            selSkillIndex = sayBattleID;
            // From index 5 on, the window ends five past the preset, capped at the list size. 9
            // skills with preset 6 give window 4 to 9; 12 skills with preset 5 give 5 to 10.
            if( selSkillIndex >= 5 ){
              if( (selSkillIndex + 5) > length ){
                skillEnd = (byte)length;
                skillStart = (byte)(skillEnd - 5);
              }
              else{
                skillEnd = (byte)(selSkillIndex + 5);
                skillStart = (byte)(skillEnd - 5);
              }
            }
            else{
              skillStart = 0;
              if( length > 5 ){
                skillEnd = 5;
              }
              else{
                skillEnd = (byte)length;
              }
            }
            drawInfoY = -3;
          }
        }
        break;
      case 2: 
        if( Mate.goods != null ){
          length = Mate.goods.getSize();
          selGoodIndex = -1;
          goodStart = 0;
          goodEnd = 0;
          if( length != 0 ){
            selGoodIndex = sayBattleID;
            // Same window placement for the good list.
            if( selGoodIndex >= 5 ){
              if( (selGoodIndex + 5) > length ){
                goodEnd = (byte)length;
                goodStart = (byte)(goodEnd - 5);
              }
              else{
                goodEnd = (byte)(selGoodIndex + 5);
                goodStart = (byte)(goodEnd - 5);
              }
            }
            else{
              goodStart = 0;
              if( length > 5 ){
                goodEnd = 5;
              }
              else{
                goodEnd = (byte)length;
              }
            }
            drawInfoY = -3;
          }
        }
        break;
        
    }
  }

  // 技能攻击：计算伤害并按几率附加异常状态
  public void SkillAtt(){
    // Applies a skill to every role in destRole at once. For the party's own skill it first
    // charges hfV mp unless istutorial is set. Each target then takes rolled damage less defence,
    // scaled by attAdd percent, cut by sJi, scaled by element and at least 1, or its full life for
    // the ultimate, and may gain one status.
    if( skillAtt != null ){
      skillAtt.sprite.actionIndex = skillAtt.actID;
      skillAtt.sprite.frameIndex = 0;
      if( ownAtt ){
        // The mp cost is skipped only in tutorial mode.
        if( istutorial){System.out.println("教程模式不耗蓝");}
        else {srcRole.mpValue -= skillAtt.hfV;}
        System.out.println(srcRole.mpValue+","+skillAtt.hfV);
        if( srcRole.mpValue <= 0 ){
          srcRole.mpValue = 0;
          srcRole.drawmpValue = 0;
        }
        else{
          // drawmpValue uses the same 0-to-50 bar scale as the life bar.
          srcRole.drawmpValue = (short)(((srcRole.mpValue * 1000)/srcRole.mp *50 )/ 1000);
        }
      }
    }
    if( destRole != null ){
      if( enemyAtt ){
        PlayerAttackMusic(destRole[0]);
      }
      for( int i = 0 ; i < destRole.length ; i ++ ){
        // Example: a roll of 100 against pf 30 leaves 70; attAdd 150 gives 105; sJi 20 removes 21,
        // leaving 84.
        int attNum = CCanvas.random(2,srcRole.pAttD,srcRole.pAttU);
        if(enemyAtt){
            Mate mate = (Mate)destRole[i];
            // A defending mate doubles its defence on a roll below 80, else subtracts it once. The
            // defend flag is spent by this one hit either way.
            if(mate.isFanYu){
            int sui;
            sui = CCanvas.random(2,0,100);
              if(sui<80){
              attNum -= destRole[i].pf*2;
              }
              else
              attNum -= destRole[i].pf;
              mate.isFanYu=false;
            }
            else
            attNum -= destRole[i].pf;}
        else
        attNum -= destRole[i].pf;
        // attAdd is a percentage of the blocked damage: 100 keeps it and 150 adds half.
        attNum = skillAtt.attAdd * attNum / 100;
        attNum = attNum - (destRole[i].sJi * attNum / 100);
        
        if( destRole[i].sprite.type == 1 ){
          destRole[i].sprite.actionIndex = 4;
          destRole[i].sprite.frameIndex = 0;
        }
        else if( destRole[i].sprite.type == 2 ){
          destRole[i].sprite.actionIndex = 2;
          destRole[i].sprite.frameIndex = 0;
        }
        // The element bonus is decided against destRole[0] and applied to every target of a group
        // skill.
        byte att = RoleAttribute(destRole[0]);

        if( att == 1 ){
          attNum = attNum*115/100;
        }
        else if(att == 2) {
          attNum = attNum*85/100;
        }
        if( attNum <= 0 ){
          attNum = 1;
        }
        // The ultimate ignores the roll and removes exactly the target's full life.
        if( isJsSkill ){//伤害等于目标的生命上限
          attNum = destRole[i].life;
        }
        System.out.println("SkillAtt:"+attNum);
        // Digits for drawAttInfo. The floor of 1 means a number is always shown.
        destRole[i].att = new byte[7];
        addAttValue(destRole[i],attNum);
        
        destRole[i].lifeValue -= attNum;
        if( destRole[i].lifeValue <= 0 ){
          destRole[i].lifeValue = 0;
          destRole[i].drawLifeValue = 0;
        }
        else{
         if( enemyAtt )
          {destRole[i].drawLifeValue = (short)(((destRole[i].lifeValue * 1000)/destRole[i].life *50 )/ 1000);}
        }
        // At most one status per target. Paralysis is rolled first, poison only if that roll
        // fails, and freeze only if both fail; each compares a roll out of 100 with the skill's
        // chance. A status applies only when the target's animation has that action, and it
        // replaces the other two.
        if( CCanvas.random(2,0,100) < skillAtt.mebiJI ){
          BSprite bs = destRole[i].sprite;
          byte index = 0;
          // Status actions by role kind and sprite type: a Mate uses 8, 10, 9 (type 1) or 6, 8, 7
          // (type 2) for paralysis, poison and freeze, and a Monster uses 5, 7, 6 or 3, 5, 4.
          // setRoleAction and UseGood use the same numbers, so all of them must change together.
          if(destRole[i] instanceof Mate){
            if( bs.type == 1 ){
              index = 8;
            }
            else if( bs.type == 2 ){
              index = 6;
            }
          }
          else if(destRole[i] instanceof Monster)
          {if( bs.type == 1 ){
            index = 5;
          }
          else if( bs.type == 2 ){
            index = 3;
          }}
          if( bs.ani.actions[index].length > 0 ){
            bs.srcActIndex = index;
            destRole[i].isMB = true;          
            // Durations in turns, counted down by updataRoleStatus: paralysis 2, poison 3, freeze
            // 2.
            destRole[i].mbNum = 2;            
            destRole[i].isBD = false;
            destRole[i].bdNum = 0;
            destRole[i].isZD = false;
            destRole[i].zdNum = 0;
          }
        }
        else if( CCanvas.random(2,0,100) < skillAtt.zdJI ){
          BSprite bs = destRole[i].sprite;
          byte index = 0;
          if(destRole[i] instanceof Mate){
            if( bs.type == 1 ){
              index = 10;
            }
            else if( bs.type == 2 ){
              index = 8;
            }
          }
          else if(destRole[i] instanceof Monster)
          {if( bs.type == 1 ){
            index = 7;
          }
          else if( bs.type == 2 ){
            index = 5;
          }}
          if( bs.ani.actions[index].length > 0 ){
            bs.srcActIndex = index;
            destRole[i].isZD = true;      
            destRole[i].zdNum = 3;
            destRole[i].isMB = false;
            destRole[i].mbNum = 0;
            destRole[i].isBD = false;
            destRole[i].bdNum = 0;
          }
        }
        else if( CCanvas.random(2,0,100) < skillAtt.bidoJI ){
          BSprite bs = destRole[i].sprite;
          byte index = 0;
          if(destRole[i] instanceof Mate){
            if( bs.type == 1 ){
              index = 9;
            }
            else if( bs.type == 2 ){
              index = 7;
            }
          }
          else if(destRole[i] instanceof Monster)
          {if( bs.type == 1 ){
            index = 6;
          }
          else if( bs.type == 2 ){
            index = 4;
          }}
          if( bs.ani.actions[index].length > 0 ){
            bs.srcActIndex = index;
           destRole[i].isBD = true;
           destRole[i].bdNum = 2;
            destRole[i].isMB = false;
            destRole[i].mbNum = 0;
            destRole[i].isZD = false;
            destRole[i].zdNum = 0;
          }
        }
        else{
         // A hit that adds no status still breaks freeze.
         if( destRole[i].isBD ){destRole[i].isBD=false;destRole[i].bdNum = 0;
         }
        }
      }
    }
  }
  public void UseGood(Role role){
    // Applies good to one role once its animation has finished. A fallen role is affected only by
    // a reviving good. Healing adds the percent part of life or mp, then the flat part, capped at
    // the maximum. Flags revive, flee or clear statuses, and a type-2 good deals damage and may
    // add one status. The pose is refreshed at the end.
    boolean isUse = false;
    if( role.isLive ){
      isUse = true;
    }
    else{
      if( good.isFuH ){
        isUse = true;
      }
    }
    if( isUse ){            
      if( good.lifeHuFuJI > 0 ){    
        // Example: life 400, lifeHuFuJI 25 and lifeHuFuV 50 heal 100 and then 50 more.
        role.lifeValue += (role.life * good.lifeHuFuJI / 100);
      }
      role.lifeValue += good.lifeHuFuV;
      if( role.lifeValue > role.life ){
        role.lifeValue = role.life;
      }
      // Above 20% of life the role leaves the weak pose.
      if( role.lifeValue > role.life * 2 / 10 ){
        role.sprite.actionIndex = 0;
        role.sprite.srcActIndex = 0;
        role.sprite.frameIndex = 0;
      }
      role.drawLifeValue = (short)(((role.lifeValue * 1000)/role.life *50 )/ 1000);
      if( good.mpHuFuJI > 0 ){    
        role.mpValue += (role.mp * good.mpHuFuJI / 100);
      }
      role.mpValue += good.mpHuFuV;
      if( role.mpValue > role.mp ){
        role.mpValue = role.mp;
      }
      role.drawmpValue = (short)(((role.mpValue * 1000)/role.mp *50 )/ 1000);
      // Revival sets the role alive after the healing above has raised its life.
      if( good.isFuH ){ 
        role.isLive = true;
        role.sprite.actionIndex = 0;
        role.sprite.srcActIndex = 0;
        role.sprite.frameIndex = 0;
      }
      // Marks the battle over and switches to BS_TRANSITION, where isOver selects the unload path.
      if( good.isTaoTu ){ 
        System.out.println("退出战斗");
        info="退出战斗";
        isOver = true;
        battleStatus = BS_TRANSITION;
      }
      // Each clearing good removes only its own status and returns the role to the idle action.
      if( good.isRemMB && role.isMB ){  
        role.isMB = false;
        role.mbNum = 0;
        role.sprite.actionIndex = 0;
        role.sprite.srcActIndex = 0;
        role.sprite.frameIndex = 0;
      }
      if( good.isRemBD && role.isBD ){  
        role.isBD = false;              
        role.bdNum = 0;
        role.sprite.actionIndex = 0;
        role.sprite.srcActIndex = 0;
        role.sprite.frameIndex = 0;
      }
      if( good.isRemZD && role.isZD ){  
        role.isZD = false;              
        role.zdNum = 0;
        role.sprite.actionIndex = 0;
        role.sprite.srcActIndex = 0;
        role.sprite.frameIndex = 0;
      }
      // Type 2 is an attack good. Its damage is taken straight from lifeValue without defence, and
      // setRoleAction below marks the role dead if its life runs out.
      if( good.type == 2 ){ 
        role.lifeValue -= good.attAdd;
        byte index = 0;
        if( good.isAddZD ){
          // These action numbers are the Monster ones used in SkillAtt and setRoleAction.
          if( role.sprite.type == 1 ){
            index = 7;
          }
          else if( role.sprite.type == 2 ){
            index = 5;
          }
          if( role.sprite.ani.actions[index].length > 0 ){
            role.sprite.srcActIndex = index;
            role.isBD = false;
            role.bdNum = 0;
            role.isMB = false;
            role.mbNum = 0;
            role.isZD = true;           
            role.zdNum = 3;         
          }
        }
        else if( good.isAddMB ){
          if( role.sprite.type == 1 ){  
            index = 5;
          }
          else if( role.sprite.type == 2 ){
            index = 3;
          }
          if( role.sprite.ani.actions[index].length > 0 ){
            role.sprite.srcActIndex = index;
            role.isBD = false;
            role.bdNum = 0;
            role.isMB = true;       
            role.mbNum = 2;         
            role.isZD = false;
            role.zdNum = 0;
          }
        }
       else if( good.isAddBD ){
          if( role.sprite.type == 1 ){
            index = 6;
          }
          else if( role.sprite.type == 2 ){
            index = 4;
          }
          if( role.sprite.ani.actions[index].length > 0 ){
            role.sprite.srcActIndex = index;
            role.isBD = true;       
            role.bdNum = 2;         
            role.isMB = false;
            role.mbNum = 0;
            role.isZD = false;
            role.zdNum = 0;
          }
        }
      }
      // The pose is picked again from the final life and statuses.
      setRoleAction(role);
      role.sprite.actionIndex = role.sprite.srcActIndex;
      role.sprite.frameIndex = 0;
    }
  }

  public void UseGoodEnd(){
    // Ends a good's use after every target has been handled. The good's sprite goes back home and
    // is hidden (action -1), the per-target copies are dropped and keys are released. An isOutS
    // good uses up the turn; any other good gives the same mate its choice again, since
    // selOwnIndex is unchanged.
    boolean isOutS = good.isOutS;
    good.sprite.x = good.sprite.sx;
    good.sprite.y = good.sprite.sy;
    good.sprite.actionIndex = -1;
    good.sprite.frameIndex = 0;
    good = null;
    if( goodSprites != null && goodRoles != null ){
      for( int i = 0 ; i < goodSprites.length ; i ++ ){
        goodSprites[i] = null;
        goodRoles[i] = null;
      }
      goodSprites = null;
      goodRoles = null;
    }
    isDrawGS = false;
    isKeyReleased = true;
    // The gauge is reset by hand, as the turn ends without BattleEnd.
    if( isOutS ){
      srcRole.mijiValue = 0;
      srcRole.drawMiJiValue = 0;
      BattleAI();
    }
    else{
      selOwn = true;
    }
  }

  public void UseSkill(Role role) {
    // Applies a support skill to one role. A revival skill (isFH) works on a fallen role and sets
    // it alive, isRemYZ clears all three statuses, and addHP and addMP raise the bars up to their
    // maximum on the 0-to-50 display scale.
    boolean isUse = false;
    if( role.isLive ){
      isUse = true;
    }
    else{
      if( skillAtt.isFH ){
        isUse = true;
      }
    }
    if( isUse ){
      if( skillAtt.isFH ){   
        role.isLive = true;
      }
      if( skillAtt.isRemYZ ){  
        role.isMB = false;
        role.isZD = false;
        role.isBD = false;
       // Clearing the statuses also returns the role's resting action to idle.
       role.sprite.srcActIndex = 0;
      }
      if( skillAtt.addHP>0 ){
        role.lifeValue += skillAtt.addHP;
        if( role.lifeValue > role.life ){
          role.lifeValue = role.life;
        }
        role.drawLifeValue = (short)(((role.lifeValue * 1000)/role.life *50 )/ 1000);
      }
      if( skillAtt.addMP>0 ){
        role.mpValue += skillAtt.addMP;
        if( role.mpValue > role.mp ){
          role.mpValue = role.mp;
        }
        role.drawmpValue = (short)(((role.mpValue * 1000)/role.mp *50 )/ 1000);
      }
    }
    
  }

  public void UseSkillEnd(){
    // Ends a group support skill once its last copy has finished. It hides the skill sprite,
    // charges its mp (never below 0), drops the copies, releases keys, resets the caster's gauge
    // and starts the next round.
    skillAtt.sprite.x = skillAtt.sprite.sx;
    skillAtt.sprite.y = skillAtt.sprite.sy;
    skillAtt.sprite.actionIndex = -1;
    skillAtt.sprite.frameIndex = 0;
    // Group support skills are charged here, because they never pass through SkillAtt.
    srcRole.mpValue -= skillAtt.hfV;
    System.out.println(srcRole.mpValue+","+skillAtt.hfV);
    if( srcRole.mpValue < 0 ){
      srcRole.mpValue = 0;
    }
    srcRole.drawmpValue = (short)(((srcRole.mpValue * 1000)/srcRole.mp *50 )/ 1000);
    skillAtt = null;
    if( skillSprites != null && skillRoles != null ){
      for( int i = 0 ; i < skillSprites.length ; i ++ ){
        skillSprites[i] = null;
        skillRoles[i] = null;
      }
      skillSprites = null;
      skillRoles = null;
    }
    isDrawSkill = false;
    isKeyReleased = true;
    srcRole.mijiValue = 0;
   srcRole.drawMiJiValue = 0;
    BattleAI();//设置AI
    
  }

/**
 * Splits a damage value into seven decimal digits, most significant first, into role.att, which
 * the caller must have allocated with length 7. Example: 1234 gives 0, 0, 0, 1, 2, 3, 4. Every
 * digit is 0 to 9 while the value stays below 10,000,000.
 */
public void addAttValue(Role role,int attNum){
	// Each step keeps the quotient as one digit and carries the remainder down to the next place.
	if( attNum >= 1000000 ){
	  role.att[0] = (byte)(attNum / 1000000);
	  attNum %= 1000000;
	}
	else{
	  role.att[0] = 0;
	}
	
	if( attNum >= 100000 ){
	  role.att[1] = (byte)(attNum / 100000);
	  attNum %= 100000;
	}
	else{
	  role.att[1] = 0;
	}
	
	if( attNum >= 10000 ){
	  role.att[2] = (byte)(attNum / 10000);
	  attNum %= 10000;
	}
	else{
	  role.att[2] = 0;
	}
	
	if( attNum >= 1000 ){
	  role.att[3] = (byte)(attNum / 1000);
	  attNum %= 1000;
	}
	else{
	  role.att[3] = 0;
	}
	
	if( attNum >= 100 ){
	  role.att[4] = (byte)(attNum / 100);
	  attNum %= 100;
	}
	else{
	  role.att[4] = 0;
	}
	
	if( attNum >= 10 ){
	  role.att[5] = (byte)(attNum / 10);
	  attNum %= 10;
	}
	else{
	  role.att[5] = 0;
	}
	
	  role.att[6] = (byte) attNum;
}
  /**
   * Builds a new Music player and prepares wave slot index on it.
   */
  public Music addMusic(byte index){
    Music m = new Music(); 
    m.bass_wFixFlashBug();
    m.InitWPlayer(index);
    return m;
  }
  /**
   * Plays one action of an Animation by hand. actions[aIndex] holds pairs of delay and frame id,
   * so an action with 6 entries has 3 frames. loop counts calls up to the frame's delay before the
   * frame advances, which happens only when isAnimation is set. Because the byte arguments are
   * copies, num 1 or 2 stores the new values into drawSelIndex1 and delayID1 or drawSelIndex2 and
   * delayID2.
   */
  public void drawAction(Graphics g, Animation ani, byte aIndex, byte fIndex, byte loop, boolean isAnimation,int sx,int sy,boolean mirror,int anchor, byte num ){
    if( aIndex < ani.actions.length ){
      // Past the last frame the index wraps to 0, so the action loops.
      if( fIndex == (ani.actions[aIndex].length >> 1) ){
        fIndex = 0;
      }
      if( fIndex < (ani.actions[aIndex].length >> 1) ){
        byte delay = (byte)ani.actions[aIndex][fIndex << 1];
        CCanvas.canvas.drawFrame( g, ani, ani.actions[aIndex][(fIndex << 1) + 1], sx, sy, mirror,anchor );
        // With loop starting at 1 and delay 2, a frame is shown for two calls: the first raises
        // loop to 2, the second resets it to 1 and advances.
        if( loop < delay ){
          loop ++; 
        }
        else{
          loop = 1;
          if( isAnimation ){
            fIndex ++;
          }
        }
      }
      // Any other num leaves the stored counters untouched.
      if( num == 1 ){
        drawSelIndex1 = fIndex;
        delayID1 = loop;
      }
      else if( num == 2 ){
        drawSelIndex2 = fIndex;
        delayID2 = loop;
      }
    }
  }
/**
 * Draws a one-line box near the middle of the screen while alertNum counts down.
 */
public void drawAlert( Graphics g ){
  String[] strs = new String[1]; 
  strs[0] = "非复活性道具！";
  
  // The left edge is half the screen width less half of seven character widths and 10 more pixels.
  int alertW = (CCanvas.FONT_WIDTH * 7 >> 1) + 10;
  alertW = (CCanvas.SCREEN_W >> 1) - alertW;
  CCanvas.drawRectString( g,CCanvas.selMImage1,strs,alertW, CCanvas.SCREEN_H >> 1,10, 5, 0x244161, 0xFFFF00, 0 );
}
/**
 * Draws the damage floating above a struck role. Leading zero digits in att are skipped, and each
 * later digit is cut from lnumImage as a 15-by-20 cell at digit times 15, placed 15 px apart. The
 * number rises 5 px per call through infoY, and a dodge shows the miss picture instead. BattleEnd
 * clears att, infoY and the counters.
 */
public void drawAttInfo(Graphics g,Role role){
  if( role.att != null ){
      if(!role.isSanBi){
        if( role.isBaoJi ){
          CCanvas.drawImage(g,baojiImage , role.sprite.x-45, role.sprite.y - role.infoY-40, CCanvas.ANCHOR );}
        int xOffset = 0;
        
        boolean isOut = false;
        for( int i = 0 ; i < role.att.length ; i ++ ){
          // isOut switches on at the first non-zero digit, so zeros inside the number are still
          // drawn.
          if( !isOut && role.att[i] != 0 ){
            isOut = true;
          }
          if( isOut ){
            if( role.isBaoJi ){
                CCanvas.drawImage(g, jianImage, role.sprite.x-10 , role.sprite.y - role.infoY+8, CCanvas.ANCHOR );
                CCanvas.drawRegion(g, lnumImage, role.att[i]*15,0, 15, 20,0, role.sprite.x + xOffset,role.sprite.y - role.infoY, CCanvas.ANCHOR );
                xOffset += 15;
            }
            else{
                CCanvas.drawImage(g, jianImage, role.sprite.x-10 , role.sprite.y - role.infoY+8, CCanvas.ANCHOR );
                CCanvas.drawRegion(g, lnumImage, role.att[i]*15,0, 15, 20,0, role.sprite.x + xOffset,role.sprite.y - role.infoY, CCanvas.ANCHOR );
                xOffset += 15;
            }
          }
        }
        // isDrawLNI is set true on the second call and false on the fourth, as the counter runs 0,
        // 1, 2, 3 and on.
        if( role.drawLNI_Num == 1 ){
          role.isDrawLNI = true;
          role.drawLNI_Num ++;
        }
        else if( role.drawLNI_Num == 3){
          role.isDrawLNI = false;
          role.drawLNI_Num ++;
        }
        else{
          role.drawLNI_Num ++;
        }
        // The number moves up 5 px each call until BattleEnd resets infoY.
        role.infoY += 5;
      }
      else
      {
        // A dodge leaves att all zeros, so only the miss picture is drawn.
        CCanvas.drawImage(g, missImage, role.sprite.x-5 , role.sprite.y - role.infoY-20, CCanvas.ANCHOR );   
      }
    }
}
/**
 * Draws the picture behind a combined skill while isxiImg is set. It is loaded once, drawn
 * mirrored (transform 2) at two fixed points, and released as soon as the flag is cleared.
 */
public void drawBackImg( Graphics g ){
  if( isxiImg ){
    if( xiImg == null ){
      xiImg = CCanvas.createImage("/xi");
    }
    CCanvas.drawRegion(g, xiImg,0,0,xiImg.getWidth(),xiImg.getHeight(),2, 20, 160, CCanvas.ANCHOR );
    CCanvas.drawRegion(g, xiImg,0,0,xiImg.getWidth(),xiImg.getHeight(),2, 20, 220, CCanvas.ANCHOR );
  }
  else{
    xiImg = null;
  }
}
    
    /**
     * Draws one frame and runs the battle's state changes for it, so a change made here takes
     * effect on the next frame. Scenes that draw roles translate by (120, -40) and back, so role
     * coordinates are relative to that offset; the touch boxes add 120 and subtract 40 to match.
     */
    public void drawBattle(final Graphics graphics) {
        switch (this.battleStatus) {
            // loading battle resources
            case BS_LOADRES: {
                this.drawLoadBattleRes(graphics);
                // Loading takes one step per frame. After the sixth step the battle music starts
                // and the entry transition begins.
                if (this.loadIndex == 6) {
                    if (CCanvas.isMusic) {
                        CCanvas.backMusic.bass_play(2);
                    }
                    this.battleStatus = BS_TRANSITION;
                    CCanvas.maxTime = 0;
                    this.loadIndex = 0;
                    CCanvas.canvas.DisposeLoadBarImage();
                    break;
                }
                break;
            }
            // screen transition into or out of the battle
            case BS_TRANSITION: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                this.drawBackImg(graphics);
                // Every translate is paired with its inverse, so the info panel after it is drawn
                // in screen coordinates.
                graphics.translate(120, -40);
                for (int length = this.mates.length, i = 0; i < length; ++i) {
                    CCanvas.canvas.drawAction(graphics, this.mates[i].sprite, true, 0, 0);
                }
                for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                    CCanvas.canvas.drawAction(graphics, ((Monster)this.enemyTeam.monsters.getElement(i)).sprite, true, 0, 0);
                }
                graphics.translate(-120, 40);
                this.drawOwnInfo(graphics);
                // battleData 1 plays an animated screen wipe, mode 1 when entering and mode 0 when
                // leaving, and changes status only once Screenshots reports it finished.
                // battleData 2 switches at once.
                if (CCanvas.battleData == 1) {
                    if (this.isOver) {
                        if (CCanvas.Screenshots(graphics, 0, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)) {
                            this.battleStatus = BS_UNLOADRES;
                            break;
                        }
                        break;
                    }
                    else {
                        if (CCanvas.Screenshots(graphics, 1, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)) {
                            this.battleStatus = BS_BATTLE;
                            break;
                        }
                        break;
                    }
                }
                else if (CCanvas.battleData == 2) {
                    if (this.isOver) {
                        this.battleStatus = BS_UNLOADRES;
                        break;
                    }
                    this.battleStatus = BS_BATTLE;
                    break;
                }
                break;
            }
            // the running battle
            case BS_BATTLE: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                graphics.translate(120, -40);
                this.drawBackImg(graphics);
                BSprite sprite = null;
                // The marker goes to the sprite of whatever is being chosen: the mate on turn, a
                // monster, or the target of a good or skill.
                if (this.selOwn) {
                    sprite = this.mates[this.selOwnIndex].sprite;
                }
                else if (this.selEnemy) {
                    sprite = ((Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex)).sprite;
                }
                else if (this.selOwnGood) {
                    sprite = this.mates[this.selOwnGoodIndex].sprite;
                }
                else if (this.selEnemyGood) {
                    sprite = ((Monster)this.enemyTeam.monsters.getElement(this.selEnemyGoodIndex)).sprite;
                }
                else if (this.selOwnSkill) {
                    sprite = this.mates[this.selOwnSkillIndex].sprite;
                }
                if (sprite != null) {
                    // Marker action 1 is drawn under the roles, just below the sprite point;
                    // action 0 is drawn over everything later.
                    this.drawAction(graphics, this.sel, (byte)1, this.drawSelIndex2, this.delayID2, true, sprite.x, sprite.y - 3, false, CCanvas.ANCHOR, (byte)2);
                }
                int mateCount = this.mates.length;
                // The third mate is drawn first because it stands highest on screen (y 210), so
                // the other two overlap it.
                if (mateCount >= 3) {
                    this.drawOwn(graphics, this.mates[2], 2);
                    mateCount = 2;
                }
                for (int i = 0; i < mateCount; ++i) {
                    this.drawOwn(graphics, this.mates[i], i);
                }
                for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                    final Monster monster = (Monster)this.enemyTeam.monsters.getElement(i);
                    final BSprite monsterSprite = monster.sprite;
                    CCanvas.canvas.drawAction(graphics, monsterSprite, true, 0, 0);
                    // While a good or skill animation plays, its sprite is drawn right after the
                    // monster it hits, so it appears in front of that monster.
                    if (this.isDrawGS) {
                        if (this.selEnemyGoodIndex == i) {
                            CCanvas.canvas.drawAction(graphics, this.good.sprite, true, 0, 0);
                        }
                        else if (this.goodRoles != null && i < this.goodRoles.length && monster == this.goodRoles[i]) {
                            CCanvas.canvas.drawAction(graphics, this.goodSprites[i], true, 0, 0);
                        }
                    }
                    else if (this.isDrawSkill) {
                        if (this.selEnSkillIndex == i) {
                            CCanvas.canvas.drawAction(graphics, this.skillAtt.sprite, true, 0, 0);
                        }
                        else if (this.skillRoles != null && i < this.skillRoles.length && monster == this.skillRoles[i]) {
                            CCanvas.canvas.drawAction(graphics, this.skillSprites[i], true, 0, 0);
                        }
                    }
                }
                if (this.isDrawSkill) {
                    try {
                        if (this.skillSprites != null) {
                            for (int i = 0; i < this.skillSprites.length; ++i) {
                                // Group skill: each copy applies UseSkill to its role when it
                                // finishes, and the whole skill ends when the copy at the last
                                // index finishes.
                                if (this.skillSprites[i].isDrawOver) {
                                    this.skillSprites[i].isDrawOver = false;
                                    this.UseSkill(this.skillRoles[i]);
                                    this.setRoleAction(this.skillRoles[i]);
                                    this.skillRoles[i].sprite.actionIndex = this.skillRoles[i].sprite.srcActIndex;
                                    this.skillRoles[i].sprite.frameIndex = 0;
                                    if (i == this.skillSprites.length - 1) {
                                        this.UseSkillEnd();
                                        break;
                                    }
                                }
                            }
                        }
                        else if ((this.selOwnSkillIndex != -1 || this.selEnSkillIndex != -1) && this.skillAtt.sprite.isDrawOver) {
                            this.skillAtt.sprite.isDrawOver = false;
                            this.isDrawSkill = false;
                            Role role = null;
                            if (this.selOwnSkillIndex != -1) {
                                role = this.mates[this.selOwnSkillIndex];
                                this.selOwnSkillIndex = -1;
                            }
                            else if (this.selEnSkillIndex != -1) {
                                role = (Role)this.enemyTeam.monsters.getElement(this.selEnSkillIndex);
                                this.selEnSkillIndex = -1;
                            }
                            this.UseSkill(role);
                            this.srcRole.mpValue -= this.skillAtt.hfV;
                            System.out.println(String.valueOf(this.srcRole.mpValue) + "," + this.skillAtt.hfV);
                            if (this.srcRole.mpValue < 0) {
                                this.srcRole.mpValue = 0;
                            }
                            this.srcRole.drawmpValue = (short)(this.srcRole.mpValue * 1000 / this.srcRole.mp * 50 / 1000);
                            this.setRoleAction(role);
                            role.sprite.actionIndex = role.sprite.srcActIndex;
                            role.sprite.frameIndex = 0;
                            this.skillAtt = null;
                            this.isKeyReleased = true;
                            this.srcRole.mijiValue = 0;
                            this.srcRole.drawMiJiValue = 0;
                            this.BattleAI();
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("Is Skill Err:" + this.skillRoles.length + this.skillSprites.length);
                    }
                }
                else if (this.isDrawGS) {
                    try {
                        // The same completion logic for goods, ending with UseGoodEnd.
                        if (this.goodSprites != null) {
                            for (int i = 0; i < this.goodSprites.length; ++i) {
                                if (this.goodSprites[i].isDrawOver) {
                                    this.goodSprites[i].isDrawOver = false;
                                    this.UseGood(this.goodRoles[i]);
                                    if (i == this.goodSprites.length - 1) {
                                        this.UseGoodEnd();
                                        break;
                                    }
                                }
                            }
                        }
                        else if ((this.selOwnGoodIndex != -1 || this.selEnemyGoodIndex != -1) && this.good.sprite.isDrawOver) {
                            this.good.sprite.isDrawOver = false;
                            Role role = null;
                            if (this.selOwnGoodIndex != -1) {
                                role = this.mates[this.selOwnGoodIndex];
                                this.selOwnGoodIndex = -1;
                            }
                            else if (this.selEnemyGoodIndex != -1) {
                                role = (Role)this.enemyTeam.monsters.getElement(this.selEnemyGoodIndex);
                                this.selEnemyGoodIndex = -1;
                            }
                            this.UseGood(role);
                            this.UseGoodEnd();
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("Is Good Err:" + this.goodRoles.length + this.goodSprites.length);
                    }
                }
                graphics.translate(-120, 40);
                this.drawOwnInfo(graphics);
                CCanvas.canvas.DrawImgState(graphics, 0);
                if (sprite != null) {
                    graphics.translate(120, -40);
                    // The upper marker is drawn after the info panel, so it stays visible over it.
                    this.drawAction(graphics, this.sel, (byte)0, this.drawSelIndex1, this.delayID1, true, sprite.x, sprite.y - 20, false, CCanvas.ANCHOR, (byte)1);
                    graphics.translate(-120, 40);
                }
                else if (this.selBattleMenu) {
                    try {
                        // Loaded here as well, since load step 2 loads it only when BuyJSDJ is
                        // set.
                        if (this.ChoiceBacttle[4] == null) {
                            this.ChoiceBacttle[4] = Image.createImage("/imgBack5.png");
                        }
                    }
                    catch (Exception ex) {}
                    System.out.println("zdx\u6218\u6597\u754c\u9762 \u4eba\u7269");
                    // Buttons sit on y 280, with centres spaced by the button width plus 42 around
                    // the screen centre; the ultimate button is placed further left.
                    graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                    // These coordinates are the button centres.
                    graphics.drawImage(this.imgBattle[0], (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.imgBattle[1], (CCanvas.SCREEN_W >> 1) - 11 - this.imgBattle[1].getWidth() / 2 - 10, 280, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.imgBattle[2], (CCanvas.SCREEN_W >> 1) + 11 + this.imgBattle[1].getWidth() / 2 + 10, 280, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.imgBattle[3], (CCanvas.SCREEN_W >> 1) + (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280, Graphics.HCENTER | Graphics.VCENTER);
                    // The ultimate button and its touch area exist only when BuyJSDJ is set.
                    if (CCanvas.canvas.BuyJSDJ) {
                        graphics.drawImage(this.imgBattle[4], (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 5, 280, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // centres of the battle menu buttons
                    final int[][] buttons = { { (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280 }, { (CCanvas.SCREEN_W >> 1) - 11 - this.imgBattle[1].getWidth() / 2 - 10, 280 }, { (CCanvas.SCREEN_W >> 1) + 11 + this.imgBattle[1].getWidth() / 2 + 10, 280 }, { (CCanvas.SCREEN_W >> 1) + (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280 }, { (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 5, 280 } };
                    if (this.selBattleIndex == 0) {
                        graphics.drawImage(this.ChoiceBacttle[0], buttons[0][0], buttons[0][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (this.selBattleIndex == 1) {
                        graphics.drawImage(this.ChoiceBacttle[1], buttons[1][0], buttons[1][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (this.selBattleIndex == 2) {
                        graphics.drawImage(this.ChoiceBacttle[2], buttons[2][0], buttons[2][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (this.selBattleIndex == 3) {
                        graphics.drawImage(this.ChoiceBacttle[3], buttons[3][0], buttons[3][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (this.selBattleIndex == 4) {
                        graphics.drawImage(this.ChoiceBacttle[4], buttons[4][0], buttons[4][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    final int[][] altPositions = { { 149, 282 }, { 211, 282 }, { 273, 282 }, { 335, 282 }, { 91, 283 } };
                    // Touch on the menu. A first touch on an unflagged button selects it and flags
                    // it, except that the ultimate button starts a purchase instead. A touch on
                    // the selected, flagged button passes -5 to MykeyPressed and clears its flag.
                    // Flags of the other buttons are cleared on each frame.
                    for (int i = 0; i < (CCanvas.canvas.BuyJSDJ ? 5 : 4); ++i) {
                        if (!this.isPressedSkills[i]) {
                            if (!CCanvas.canvas.drawSystemMenu && Mokey.mob(CCanvas.canvas.getX(), CCanvas.canvas.getY(), buttons[i][0], buttons[i][1], 29)) {
                                switch (i) {
                                    case 0: {
                                        this.selBattleIndex = 0;
                                        break;
                                    }
                                    case 1: {
                                        this.selBattleIndex = 1;
                                        break;
                                    }
                                    case 2: {
                                        this.selBattleIndex = 2;
                                        break;
                                    }
                                    case 3: {
                                        this.selBattleIndex = 3;
                                        break;
                                    }
                                    case 4: {
                                        // The ultimate button does not select entry 4; it requests
                                        // a purchase, or shows a notice when the purchase setup is
                                        // not ready.
                                        CCanvas.smsID = 6;
                                        if (MainMIDlet.isreadyOK) {
                                            MainMIDlet.instance.buy(CCanvas.str6, CCanvas.str_GamePay6);
                                            break;
                                        }
                                        BriviroActivity.instance.showTipText("\u8ba1\u8d39\u4fe1\u606f\u521d\u59cb\u5316\u672a\u5b8c\u6210\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd\uff01");
                                        break;
                                    }
                                }
                                this.isPressedSkills[this.selBattleIndex] = true;
                                this.setBattleInfo();
                                CCanvas.canvas.Setx();
                                CCanvas.canvas.Sety();
                            }
                        }
                        else {
                            // Only the selected button can keep its flag, so touching another one
                            // selects it first.
                            if (i != this.selBattleIndex) {
                                this.isPressedSkills[i] = false;
                            }
                            if (!CCanvas.canvas.drawSystemMenu && Mokey.mob(CCanvas.canvas.getX(), CCanvas.canvas.getY(), buttons[this.selBattleIndex][0], buttons[this.selBattleIndex][1], 29)) {
                                CCanvas.canvas.MykeyPressed(-5);
                                this.isPressedSkills[this.selBattleIndex] = false;
                                CCanvas.canvas.Setx();
                                CCanvas.canvas.Sety();
                            }
                        }
                    }
                }
                else if (this.selSkill) {
                    if (this.srcRole != null) {
                        this.drawSkills(graphics, (Mate)this.srcRole);
                    }
                }
                else if (this.selGood) {
                    if (this.srcRole != null) {
                        this.drawGoods(graphics);
                    }
                }
                else if (this.skillAtt != null && this.isSelSkillDest) {
                    // After the caster's start action finishes, the chosen skill sprite starts
                    // playing.
                    if (this.srcRole.sprite.isDrawOver) {
                        this.srcRole.sprite.isDrawOver = false;
                        this.srcRole.sprite.actionIndex = this.srcRole.sprite.srcActIndex;
                        this.srcRole.sprite.frameIndex = 0;
                        this.isDrawSkill = true;
                        this.isSelSkillDest = false;
                    }
                }
                else if (this.isOwnAttack) {
                    // Steps through the mates one per frame, giving each living mate selOwn in
                    // turn. After the last one the gauges run again and each monster's flip is
                    // restored from isTran.
                    ++this.selOwnIndex;
                    if (this.selOwnIndex >= this.mates.length) {
                        this.selOwnIndex = 0;
                        this.isOwnAttack = false;
                        this.isRunTime = true;
                        this.info = "\u8fdb\u5165\u6218\u6597";
                        for (int i = 0; i < this.enemyTeam.monsters.getSize(); ++i) {
                            final Role enemy = (Role)this.enemyTeam.monsters.getElement(i);
                            if (((Monster)enemy).isTran) {
                                enemy.sprite.SPRITE_TRAN_TYPE = 1;
                            }
                            else {
                                enemy.sprite.SPRITE_TRAN_TYPE = 0;
                            }
                        }
                    }
                    else if (this.selOwnIndex < this.mates.length && this.mates[this.selOwnIndex].isLive) {
                        this.selOwn = true;
                        final Mate mate = this.mates[this.selOwnIndex];
                        this.info = mate.name + "  " + mate.level + "\u7ea7";
                    }
                }
                else if (this.isEnemyAttack) {
                    ++this.selEnemyIndex;
                    // Steps through the monsters one per frame, each acting through EnemyRoleAct.
                    // Passing the end restarts the gauges and turns every mate's flip off.
                    if (this.selEnemyIndex > this.enemyTeam.monsters.getSize()) {
                        this.selEnemyIndex = 0;
                        this.isEnemyAttack = false;
                        this.isRunTime = true;
                        this.isAttack = true;
                        this.info = "\u8fdb\u5165\u6218\u6597";
                        for (int i = 0; i < this.mates.length; ++i) {
                            this.mates[i].sprite.SPRITE_TRAN_TYPE = 0;
                        }
                    }
                    else if (this.selEnemyIndex < this.enemyTeam.monsters.getSize()) {
                        this.EnemyRoleAct((Role)this.enemyTeam.monsters.getElement(this.selEnemyIndex));
                    }
                }
                // The canvas script runs its next command only when none is in progress (b_Command
                // false).
                if (this.isRunScript) {
                    if (CCanvas.canvas.script != null && !CCanvas.canvas.b_Command) {
                        CCanvas.canvas.RunCommand();
                    }
                    if (CCanvas.canvas.script != null) {
                        CCanvas.canvas.drawScript(graphics);
                    }
                }
                // alertNum counts down one frame at a time while drawAlert shows.
                if (this.alertNum > 0) {
                    this.drawAlert(graphics);
                    --this.alertNum;
                }
                else {
                    this.alertNum = 0;
                }
                // With the system menu open, its dialogs are drawn and the rest of this frame's
                // touch handling is skipped.
                if (CCanvas.canvas.drawSystemMenu) {
                    if (CCanvas.canvas.drawIsOk) {
                        // "back to main menu" confirmation
                        graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                        try {
                            if (CCanvas.canvas.BackMainMenu == null) {
                                CCanvas.canvas.BackMainMenu = Image.createImage("/BackMainMenu.png");
                            }
                            if (CCanvas.canvas.isBackYes == null) {
                                CCanvas.canvas.isBackYes = new MyButton("bt2.png", "bt2_1.png", CCanvas.SCREEN_W / 2 - 40 - 40, 196);
                                CCanvas.canvas.isBackYes.image.setdisplay(true);
                            }
                            if (CCanvas.canvas.isBackNo == null) {
                                CCanvas.canvas.isBackNo = new MyButton("bt3.png", "bt3_1.png", CCanvas.SCREEN_W / 2 + 40, 196);
                            }
                            graphics.drawImage(CCanvas.canvas.BackMainMenu, CCanvas.SCREEN_W >> 1, CCanvas.SCREEN_H >> 1, Graphics.HCENTER | Graphics.VCENTER);
                            CCanvas.canvas.isBackYes.paint(graphics);
                            CCanvas.canvas.isBackNo.paint(graphics);
                        }
                        catch (Exception ex) {}
                        // Yes returns to the title. The battle is dropped, the script and canvas
                        // state are reset, and the title music restarts when SoundOnOff is false.
                        if (CCanvas.canvas.isBackYes != null && CCanvas.canvas.isBackYes.response) {
                            CCanvas.canvas.ButtonTrue.Setresponse();
                            CCanvas.canvas.NotSaveGame = false;
                            CCanvas.canvas.isMenu = false;
                            CCanvas.canvas.menuMeasure = null;
                            CCanvas.canvas.drawIsOk = false;
                            CCanvas.canvas.menuMove = 0;
                            CCanvas.canvas.InitTitle();
                            if (!CCanvas.SoundOnOff) {
                                CCanvas.isMusic = true;
                                CCanvas.backMusic.bass_fixFlashBug();
                                CCanvas.backMusic.bass_play(0);
                            }
                            CCanvas.canvas.isBackIn = false;
                            CCanvas.canvas.drawBackH = 0;
                            CCanvas.canvas.scriptStatus = 0;
                            CCanvas.canvas.battle = null;
                            CCanvas.canvas.index = 0;
                            CCanvas.canvas.b_Command = false;
                            CCanvas.canvas.script = null;
                            CCanvas.canvas.scriptStatus = 0;
                            CCanvas.canvas.fontIndex = 0;
                            CCanvas.canvas.say = null;
                            CCanvas.canvas.isExPlayer = true;
                            CCanvas.b_Move = false;
                            CCanvas.b_Released = true;
                            CCanvas.canvas.pressedAction = 0;
                            CCanvas.canvas.InitTitle();
                            CCanvas.gameStatus = CCanvas.GS_TITLE;
                            CCanvas.canvas.drawSystemMenu = false;
                            if (CCanvas.canvas.NewMainMenu[0] != null) {
                                CCanvas.canvas.NewMainMenu[0].setOncePressed();
                                CCanvas.canvas.NewMainMenu[0].response = false;
                            }
                            if (CCanvas.canvas.NewMainMenu[1] != null) {
                                CCanvas.canvas.NewMainMenu[1].setOncePressed();
                                CCanvas.canvas.NewMainMenu[1].response = false;
                            }
                        }
                        else if (CCanvas.canvas.isBackNo != null && CCanvas.canvas.isBackNo.response) {
                            CCanvas.canvas.drawIsOk = false;
                        }
                    }
                    else {
                        CCanvas.canvas.drawSystemMenu(graphics);
                    }
                    // The help screen closes with the right soft key.
                    if (CCanvas.canvas.drawHelp) {
                        CCanvas.canvas.drawHelpUI(graphics);
                        if (CCanvas.isKeyPrCode(CCanvas.KEY_SOFT_R)) {
                            CCanvas.canvas.drawHelp = false;
                        }
                    }
                    else if (CCanvas.canvas.drawSUI || CCanvas.canvas.drawLUI) {
                        CCanvas.canvas.drawSaveLoadUI(graphics);
                    }
                    // The cannot-save message stays for 60 frames.
                    if (CCanvas.canvas.NotSaveGame) {
                        if (this.DrawStringTime < 60) {
                            ++this.DrawStringTime;
                        }
                        else {
                            this.DrawStringTime = 0;
                            CCanvas.canvas.NotSaveGame = false;
                        }
                        CCanvas.fontSide("\u6218\u6597\u4e2d\u4e0d\u80fd\u4fdd\u5b58\u6e38\u620f\uff01", CCanvas.SCREEN_W >> 1, 121, Graphics.TOP | Graphics.HCENTER, graphics);
                    }
                    break;
                }
                // While a mate's turn is pending, -5 is passed to MykeyPressed on every frame.
                if (this.selOwn) {
                    CCanvas.drawOkImage(false);
                    CCanvas.canvas.MykeyPressed(-5);
                    break;
                }
                if (this.selEnemy) {
                    // Touch handling for target choice: a touch on the selected monster passes -5
                    // to MykeyPressed, and a touch on another monster selects it and refreshes the
                    // info line.
                    if (this.isAttack) {
                        // touching the already selected enemy attacks it, touching another one selects it
                        System.out.println("AttackTime ==" + this.AttackTime);
                        ++this.AttackTime;
                        // Touch boxes start 25 px left of and 80 px above the sprite point once
                        // the scene offset is undone: 65 by 82 for a lone monster, 50 by 81
                        // otherwise. Every path of the inner switches ends with break pickTarget,
                        // so case 2 never falls into case 3.
                        pickTarget:
                        switch (this.enemyTeam.monsters.getSize()) {
                            case 1: {
                                final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                                if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 65, 82) && this.selEnemyIndex == 0) {
                                    CCanvas.canvas.MykeyPressed(-5);
                                    this.AttackTime = 0;
                                    this.isAttack = false;
                                }
                                break;
                            }
                            case 2: {
                                final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                                final BSprite sprite2 = ((Monster)this.enemyTeam.monsters.getElement(1)).sprite;
                                switch (this.selEnemyIndex) {
                                    case 0:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            CCanvas.canvas.MykeyPressed(-5);
                                            this.AttackTime = 0;
                                            this.isAttack = false;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                            // Switching the selection resets AttackTime but leaves
                                            // isAttack set, so the next touch on this monster
                                            // confirms.
                                            this.selEnemyIndex = 1;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                        }
                                        break pickTarget;
                                    case 1:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 0;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                            CCanvas.canvas.MykeyPressed(-5);
                                            this.AttackTime = 0;
                                            this.isAttack = false;
                                        }
                                        break pickTarget;
                                    default:
                                        break pickTarget;
                                }
                            }
                            case 3: {
                                final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                                final BSprite sprite2 = ((Monster)this.enemyTeam.monsters.getElement(1)).sprite;
                                final BSprite sprite3 = ((Monster)this.enemyTeam.monsters.getElement(2)).sprite;
                                switch (this.selEnemyIndex) {
                                    case 0:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            CCanvas.canvas.MykeyPressed(-5);
                                            this.AttackTime = 0;
                                            this.isAttack = false;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 1;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite3.x + 120 - 25, sprite3.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 2;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                        }
                                        break pickTarget;
                                    case 1:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 0;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                            CCanvas.canvas.MykeyPressed(-5);
                                            this.AttackTime = 0;
                                            this.isAttack = false;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite3.x + 120 - 25, sprite3.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 2;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                        }
                                        break pickTarget;
                                    case 2:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 0;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 1;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite3.x + 120 - 25, sprite3.y - 40 - 40, 50, 81)) {
                                            CCanvas.canvas.MykeyPressed(-5);
                                            this.AttackTime = 0;
                                            this.isAttack = false;
                                        }
                                        break pickTarget;
                                    default:
                                        break pickTarget;
                                }
                            }
                            default:
                                break;
                        }
                    }
                    // touching an enemy re-arms the attack on it
                    switch (this.enemyTeam.monsters.getSize()) {
                        case 1: {
                            final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                            if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 65, 82)) {
                                this.isAttack = true;
                                this.AttackTime = 0;
                                this.selEnemyIndex = 0;
                                // selEnemyIndex was just set to 0, so this check cannot fire here.
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                            }
                            break;
                        }
                        case 2: {
                            final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                            final BSprite sprite2 = ((Monster)this.enemyTeam.monsters.getElement(1)).sprite;
                            if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                this.isAttack = true;
                                this.AttackTime = 0;
                                this.selEnemyIndex = 0;
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                break;
                            }
                            if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                this.isAttack = true;
                                this.AttackTime = 0;
                                // The size checks keep the chosen index inside the team.
                                if (this.enemyTeam.monsters.getSize() - 1 >= 1) {
                                    this.selEnemyIndex = 1;
                                }
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                            }
                            break;
                        }
                        case 3: {
                            final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                            final BSprite sprite2 = ((Monster)this.enemyTeam.monsters.getElement(1)).sprite;
                            final BSprite sprite3 = ((Monster)this.enemyTeam.monsters.getElement(2)).sprite;
                            if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                this.isAttack = true;
                                this.AttackTime = 0;
                                this.selEnemyIndex = 0;
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                break;
                            }
                            if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                this.isAttack = true;
                                this.AttackTime = 0;
                                if (this.enemyTeam.monsters.getSize() - 1 >= 1) {
                                    this.selEnemyIndex = 1;
                                }
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                break;
                            }
                            if (CCanvas.canvas.PressedPoi(sprite3.x + 120 - 25, sprite3.y - 40 - 40, 50, 81)) {
                                this.isAttack = true;
                                this.AttackTime = 0;
                                if (this.enemyTeam.monsters.getSize() - 1 >= 2) {
                                    this.selEnemyIndex = 2;
                                }
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = target.name + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The touch maps are hidden while the back-to-title dialog is open.
                    if (!CCanvas.canvas.drawIsOk) {
                        CCanvas.canvas.DrawTouchMap(graphics, 2);
                        CCanvas.canvas.DrawTouchMap(graphics, 1);
                    }
                    break;
                }
                if (this.selBattleMenu) {
                    break;
                }
                // Target choice for goods and skills draws the touch maps only; the choice is made
                // with keys.
                if (this.selOwnGood) {
                    if (!CCanvas.canvas.drawIsOk) {
                        CCanvas.canvas.DrawTouchMap(graphics, 2);
                        CCanvas.canvas.DrawTouchMap(graphics, 1);
                    }
                    CCanvas.canvas.DrawTouchMap(graphics, 0);
                    break;
                }
                if (this.selEnemyGood) {
                    if (!CCanvas.canvas.drawIsOk) {
                        CCanvas.canvas.DrawTouchMap(graphics, 2);
                        CCanvas.canvas.DrawTouchMap(graphics, 1);
                    }
                    CCanvas.canvas.DrawTouchMap(graphics, 0);
                    break;
                }
                if (this.selOwnSkill) {
                    if (!CCanvas.canvas.drawIsOk) {
                        CCanvas.canvas.DrawTouchMap(graphics, 2);
                        CCanvas.canvas.DrawTouchMap(graphics, 1);
                    }
                    CCanvas.canvas.DrawTouchMap(graphics, 0);
                }
                break;
            }
            // leaving the battle and reloading the map
            case BS_UNLOADRES: {
                // Hands the paused script back so it continues after the battle.
                if (this.battleScript != null) {
                    CCanvas.canvas.script = this.battleScript;
                    CCanvas.canvas.index = this.scriptIndex;
                    CCanvas.canvas.b_Command = false;
                    CCanvas.canvas.battleType = 0;
                    CCanvas.canvas.battleScriptID = -1;
                }
                // The first unload frame frees the battle resources.
                if (this.loadIndex == 0) {
                    CCanvas.canvas.DrawLoadBar(graphics, this.loadIndex, 6);
                    this.unLoadRES();
                    System.gc();
                    CCanvas.waitAnyTime(20L);
                    this.loadIndex = 1;
                }
                // The map is then rebuilt one step per frame. At step 6 the map state resumes, the
                // map music is restored if it changed, and the battle is dropped.
                CCanvas.canvas.LoadMapRES(graphics, this.loadIndex);
                if (this.loadIndex == 6) {
                    if (CCanvas.isMusic && CCanvas.backMusic.bass_last != CCanvas.musicIndex) {
                        CCanvas.backMusic.bass_play(CCanvas.musicIndex);
                    }
                    CCanvas.gameStatus = CCanvas.GS_MAP;
                    CCanvas.GS_SS_TYPE = 1;
                    CCanvas.canvas.battle = null;
                    CCanvas.canvas.drawMNT = 1;
                    CCanvas.canvas.drawMNMeasure = 0;
                    this.loadIndex = 0;
                    CCanvas.canvas.DisposeLoadBarImage();
                    break;
                }
                break;
            }
            // an attack being played out
            case BS_ATTACK: {
                // With telAtt set the close-up is drawn: a scrolling backdrop and only the roles
                // in this attack. Otherwise the normal scene is drawn.
                if (this.telAtt) {
                    if (this.skillAtt != null) {
                        try {
                            if (this.ownAtt) {
                                if (this.BackImage[0] == null) {
                                    this.BackImage[0] = Image.createImage("/backImage1.png");
                                }
                                // The offset moves 48 px per frame and wraps after twice the
                                // screen width.
                                if (this.BackImageMove < CCanvas.SCREEN_W * 2) {
                                    this.BackImageMove += 48;
                                }
                                else {
                                    this.BackImageMove = 0;
                                }
                                graphics.drawImage(this.BackImage[0], this.BackImageMove, 0, 0);
                                graphics.drawImage(this.BackImage[0], this.BackImageMove - CCanvas.SCREEN_W, 0, 0);
                                graphics.drawImage(this.BackImage[0], this.BackImageMove - CCanvas.SCREEN_W * 2, 0, 0);
                            }
                            else {
                                if (this.BackImage[1] == null) {
                                    this.BackImage[1] = Image.createImage("/backImage.png");
                                }
                                if (this.BackImageMove < CCanvas.SCREEN_W * 2) {
                                    this.BackImageMove += 48;
                                }
                                else {
                                    this.BackImageMove = 0;
                                }
                                graphics.drawImage(this.BackImage[1], this.BackImageMove, 0, 0);
                                graphics.drawImage(this.BackImage[1], this.BackImageMove - CCanvas.SCREEN_W, 0, 0);
                                graphics.drawImage(this.BackImage[1], this.BackImageMove - CCanvas.SCREEN_W * 2, 0, 0);
                            }
                        }
                        catch (Exception ex) {}
                    }
                    else {
                        try {
                            if (this.ownAtt) {
                                if (this.BackImage[0] == null) {
                                    this.BackImage[0] = Image.createImage("/backImage1.png");
                                }
                                if (this.BackImageMove < CCanvas.SCREEN_W * 2) {
                                    this.BackImageMove += 48;
                                }
                                else {
                                    this.BackImageMove = 0;
                                }
                                graphics.drawImage(this.BackImage[0], this.BackImageMove, 0, 0);
                                graphics.drawImage(this.BackImage[0], this.BackImageMove - CCanvas.SCREEN_W, 0, 0);
                                graphics.drawImage(this.BackImage[0], this.BackImageMove - CCanvas.SCREEN_W * 2, 0, 0);
                            }
                            else {
                                if (this.BackImage[1] == null) {
                                    this.BackImage[1] = Image.createImage("/backImage.png");
                                }
                                if (this.BackImageMove < CCanvas.SCREEN_W * 2) {
                                    this.BackImageMove += 48;
                                }
                                else {
                                    this.BackImageMove = 0;
                                }
                                graphics.drawImage(this.BackImage[1], this.BackImageMove, 0, 0);
                                graphics.drawImage(this.BackImage[1], this.BackImageMove - CCanvas.SCREEN_W, 0, 0);
                                graphics.drawImage(this.BackImage[1], this.BackImageMove - CCanvas.SCREEN_W * 2, 0, 0);
                            }
                        }
                        catch (Exception ex) {}
                    }
                    // The close-up draws the protected original target first, then the targets,
                    // then the attacker on top.
                    graphics.translate(120, -40);
                    if (this.aidCareRole != null) {
                        CCanvas.canvas.drawAction(graphics, this.aidCareRole.sprite, true, 0, 0);
                    }
                    int destCount = this.destRole.length;
                    // A third target is drawn first, so the other two overlap it.
                    if (this.ownAtt && destCount >= 3) {
                        final Role role = this.destRole[2];
                        CCanvas.canvas.drawAction(graphics, role.sprite, true, 0, 0);
                        // Only enemy attacks hit mates, so this cast is reached only for mate
                        // targets.
                        if (this.enemyAtt && ((Mate)role).isFanYu) {
                            CCanvas.drawImage(graphics, this.fyImage, this.destRole[2].sprite.x - 30, role.sprite.y - 20, CCanvas.ANCHOR);
                        }
                        destCount = 2;
                    }
                    for (int i = 0; i < destCount; ++i) {
                        final Role role = this.destRole[i];
                        CCanvas.canvas.drawAction(graphics, role.sprite, true, 0, 0);
                        if (this.enemyAtt && ((Mate)role).isFanYu) {
                            CCanvas.drawImage(graphics, this.fyImage, this.destRole[i].sprite.x - 30, role.sprite.y - 20, CCanvas.ANCHOR);
                        }
                    }
                    Mate attacker = null;
                    // A combined skill draws every other mate too, with the caster drawn last so
                    // it is on top.
                    if (this.skillAtt != null && this.ownAtt && this.skillAtt.isHeTi) {
                        for (int i = 0; i < this.mates.length; ++i) {
                            final Mate mate = this.mates[i];
                            if (mate != this.srcRole) {
                                CCanvas.canvas.drawAction(graphics, mate.sprite, true, 0, 0);
                            }
                            else {
                                attacker = mate;
                            }
                        }
                    }
                    if (attacker != null) {
                        CCanvas.canvas.drawAction(graphics, attacker.sprite, true, 0, 0);
                    }
                    else {
                        CCanvas.canvas.drawAction(graphics, this.srcRole.sprite, true, 0, 0);
                    }
                    // The skill sprite is drawn last, in front of every role.
                    if (this.isDrawSkill) {
                        CCanvas.canvas.drawAction(graphics, this.skillAtt.sprite, true, 0, 0);
                    }
                    graphics.translate(-120, 40);
                }
                else {
                    if (this.backImage != null) {
                        CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                    }
                    this.drawBackImg(graphics);
                    graphics.translate(120, -40);
                    // Enemy attack in the normal scene: the protected original target is drawn
                    // apart, and drawEnemyAttOwn draws the monsters right after the struck mate.
                    if (this.enemyAtt) {
                        if (this.aidCareRole != null) {
                            CCanvas.canvas.drawAction(graphics, this.aidCareRole.sprite, true, 0, 0);
                        }
                        int mateCount = this.mates.length;
                        if (mateCount >= 3) {
                            this.drawEnemyAttOwn(graphics, this.mates[2]);
                            mateCount = 2;
                        }
                        for (int i = 0; i < mateCount; ++i) {
                            this.drawEnemyAttOwn(graphics, this.mates[i]);
                        }
                    }
                    else if (!this.ownAtt) {
                        // With neither side attacking, the party is drawn first and the monsters
                        // over it.
                        int mateCount = this.mates.length;
                        if (mateCount >= 3) {
                            final Mate mate = this.mates[2];
                            final BSprite mateSprite = mate.sprite;
                            CCanvas.canvas.drawAction(graphics, mateSprite, true, 0, 0);
                            if (mate.isFanYu) {
                                CCanvas.drawImage(graphics, this.fyImage, mateSprite.x - 30, mateSprite.y - 20, CCanvas.ANCHOR);
                            }
                            mateCount = 2;
                        }
                        for (int i = 0; i < mateCount; ++i) {
                            final Mate mate = this.mates[i];
                            final BSprite mateSprite = mate.sprite;
                            CCanvas.canvas.drawAction(graphics, mateSprite, true, 0, 0);
                            if (mate.isFanYu) {
                                CCanvas.drawImage(graphics, this.fyImage, mateSprite.x - 30, mateSprite.y - 20, CCanvas.ANCHOR);
                            }
                        }
                        for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                            CCanvas.canvas.drawAction(graphics, ((Monster)this.enemyTeam.monsters.getElement(i)).sprite, true, 0, 0);
                        }
                    }
                    else {
                        // Own attack: the party is drawn after the struck monster, so the
                        // attacking mate appears in front of it.
                        for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                            final Monster monster = (Monster)this.enemyTeam.monsters.getElement(i);
                            final BSprite monsterSprite = monster.sprite;
                            CCanvas.canvas.drawAction(graphics, monsterSprite, true, 0, 0);
                            if (monster == this.destRole[0]) {
                                int mateCount = this.mates.length;
                                if (mateCount >= 3) {
                                    final Mate mate = this.mates[2];
                                    final BSprite mateSprite = mate.sprite;
                                    CCanvas.canvas.drawAction(graphics, mateSprite, true, 0, 0);
                                    if (mate.isFanYu) {
                                        CCanvas.drawImage(graphics, this.fyImage, mateSprite.x - 30, mateSprite.y - 20, CCanvas.ANCHOR);
                                    }
                                    mateCount = 2;
                                }
                                for (int j = 0; j < mateCount; ++j) {
                                    final Mate mate = this.mates[j];
                                    final BSprite mateSprite = mate.sprite;
                                    CCanvas.canvas.drawAction(graphics, mateSprite, true, 0, 0);
                                    if (mate.isFanYu) {
                                        CCanvas.drawImage(graphics, this.fyImage, mateSprite.x - 30, mateSprite.y - 20, CCanvas.ANCHOR);
                                    }
                                }
                            }
                        }
                    }
                    graphics.translate(-120, 40);
                }
                graphics.translate(120, -40);
                // The damage numbers are drawn over everything, for the third target first as with
                // the sprites.
                int infoCount = this.destRole.length;
                if (this.enemyAtt && infoCount >= 3) {
                    this.drawAttInfo(graphics, this.destRole[2]);
                    infoCount = 2;
                }
                for (int i = 0; i < infoCount; ++i) {
                    this.drawAttInfo(graphics, this.destRole[i]);
                }
                graphics.translate(-120, 40);
                this.drawOwnInfo(graphics);
                break;
            }
            // battle won
            case BS_WIN: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                this.drawBackImg(graphics);
                graphics.translate(120, -40);
                for (int length = this.mates.length, i = 0; i < length; ++i) {
                    CCanvas.canvas.drawAction(graphics, this.mates[i].sprite, true, 0, 0);
                }
                for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                    CCanvas.canvas.drawAction(graphics, ((Monster)this.enemyTeam.monsters.getElement(i)).sprite, true, 0, 0);
                }
                graphics.translate(-120, 40);
                this.drawOwnInfo(graphics);
                // The win panel is drawn with drawBackMenu, and the text is clipped to its bounds.
                CCanvas.canvas.drawBackMenu(graphics, true);
                final int menuBx = CCanvas.canvas.menuBx;
                final int menuBy = CCanvas.canvas.menuBy;
                final int menuBw = CCanvas.canvas.menuBw;
                final int menuBh = CCanvas.canvas.menuBh;
                final byte fontWidth = CCanvas.FONT_WIDTH;
                final byte fontHeight = CCanvas.FONT_HIGHT;
                graphics.setClip(menuBx, menuBy, menuBw, menuBh);
                CCanvas.drawRString(graphics, "\u6218\u6597\u80dc\u5229", CCanvas.canvas.SCREEN_ZX, menuBy + 10, 16776960, 13406003, Graphics.TOP | Graphics.HCENTER);
                // Page 0 applies the experience once and then keeps showing it.
                if (this.BS_WIN_INDEX == 0) {
                    final int mateCount = this.mates.length;
                    if (this.overType == 0) {
                        // the experience is shared among the living mates
                        int liveCount = 0;
                        // BattleEnd revived every fallen mate before BS_WIN, so this count is not
                        // zero for a non-empty party.
                        for (int i = 0; i < mateCount; ++i) {
                            if (this.mates[i].isLive) {
                                ++liveCount;
                            }
                        }
                        // Example: 90 exp and three living mates give 30 each; with sms_upExp
                        // active the total is doubled first, giving 60 each.
                        if (CCanvas.canvas.sms_upExp.isActive) {
                            System.out.println("Exp:" + this.expValue);
                            this.expValue *= 2;
                            System.out.println("UpExp:" + this.expValue);
                        }
                        // Integer division: 100 exp over three mates gives 33 each.
                        this.expValue /= liveCount;
                        for (int length = this.mates.length, i = 0; i < length; ++i) {
                            final Mate mate = this.mates[i];
                            // upLevel and standSkills are cleared before MateUpLevel, whose
                            // results the level-up pages read.
                            mate.upLevel = 0;
                            mate.standSkills = "";
                            if (mate.isLive) {
                                mate.exp += this.expValue;
                                System.out.println("expValue:" + this.expValue);
                                CCanvas.canvas.MateUpLevel(mate);
                            }
                        }
                        // The money is added exactly once, while overType is still 0.
                        CCanvas.canvas.haveMenoy += this.menoyValue;
                        System.out.println(String.valueOf(CCanvas.canvas.haveMenoy) + "," + this.menoyValue);
                        this.overType = 1;
                    }
                    this.drawGetExp(graphics, menuBx, menuBy, menuBw, menuBh, fontWidth, fontHeight);
                }
                else if (this.BS_WIN_INDEX == 1) {
                    // Page 1 draws the experience list with the level-up banner over it.
                    this.drawGetExp(graphics, menuBx, menuBy, menuBw, menuBh, fontWidth, fontHeight);
                    graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                    final Mate mate = this.mates[this.mateUpID];
                    final int boxHeight = fontHeight + 20;
                    final int boxY = menuBy + (menuBh >> 1) - (boxHeight >> 1);
                    final int width = CCanvas.selMImage1.getWidth();
                    final int height = CCanvas.selMImage1.getHeight();
                    graphics.setColor(4287646);
                    graphics.fillRect(0, boxY, CCanvas.SCREEN_W, boxHeight);
                    graphics.setColor(16373842);
                    graphics.drawRect(0, boxY, CCanvas.SCREEN_W - 1, boxHeight);
                    CCanvas.drawTranImage(graphics, CCanvas.selMImage1, 0, boxY, 0);
                    CCanvas.drawTranImage(graphics, CCanvas.selMImage1, 0, boxY + boxHeight - height, 2);
                    CCanvas.drawTranImage(graphics, CCanvas.selMImage1, CCanvas.SCREEN_W - width, boxY, 1);
                    CCanvas.drawTranImage(graphics, CCanvas.selMImage1, CCanvas.SCREEN_W - width, boxY + boxHeight - height, 3);
                    // Centres the name and the fixed text on the panel.
                    if (this.mateUpT == 0) {
                        int textX = menuBx + (menuBw >> 1) - ((mate.name.length() + 8) * fontWidth >> 1);
                        graphics.setColor(16772609);
                        graphics.drawString(mate.name, textX, boxY + 10, 0);
                        textX += mate.name.length() * fontWidth;
                        graphics.setColor(16741383);
                        graphics.drawString("\u7b49\u7ea7\u63d0\u5347\u81f3", textX, boxY + 10, 0);
                        int levelX = textX + fontWidth * 5;
                        graphics.setColor(16772609);
                        if (mate.level < 10) {
                            graphics.drawString(String.valueOf(mate.level), levelX + 5, boxY + 10, 0);
                        }
                        else {
                            graphics.drawString(String.valueOf(mate.level), levelX, boxY + 10, 0);
                        }
                        levelX += (fontWidth >> 1) + fontWidth;
                        graphics.setColor(16741383);
                        graphics.drawString("\u7ea7", levelX, boxY + 10, 0);
                    }
                    else if (this.mateUpT == 1) {
                        int textX = menuBx + (menuBw >> 1) - ((mate.name.length() + mate.standSkills.length() + 4) * fontWidth >> 1);
                        graphics.setColor(16772609);
                        graphics.drawString(mate.name, textX, boxY + 10, 0);
                        textX += mate.name.length() * fontWidth;
                        graphics.setColor(16741383);
                        graphics.drawString("\u4e60\u5f97\u6280\u80fd", textX, boxY + 10, 0);
                        graphics.setColor(16772609);
                        graphics.drawString(mate.standSkills, textX + fontWidth * 4, boxY + 10, 0);
                    }
                    // overType 1 lets KeyReleased advance this page.
                    this.overType = 1;
                    graphics.setClip(menuBx, menuBy, menuBw, menuBh);
                }
                else if (this.BS_WIN_INDEX == 2) {
                    // The loot is added once, while overType is 0. Each listed good or equipment
                    // piece adds one to the bag.
                    if (this.overType == 0) {
                        // put the loot into the bag, at most 99 of each
                        // Each loot entry adds one. An item already in the bag, as found by
                        // indexOf, has its count raised, capped at 99, and further copies are not
                        // counted.
                        for (int i = 0; i < this.addGoods.getSize(); ++i) {
                            final Good good = (Good)this.addGoods.getElement(i);
                            final int index = Mate.goods.indexOf(good);
                            if (index == -1) {
                                Mate.goods.addElement(good);
                                Mate.goodNums.addElement(new Byte((byte)1));
                            }
                            else {
                                final byte count = (Byte)Mate.goodNums.getElement(index);
                                if (count < 99) {
                                    Mate.goodNums.setElement(index, new Byte((byte)(count + 1)));
                                }
                            }
                        }
                        for (int i = 0; i < this.addArms.getSize(); ++i) {
                            final Arm arm = (Arm)this.addArms.getElement(i);
                            final int index = Mate.arms.indexOf(arm);
                            if (index == -1) {
                                Mate.arms.addElement(arm);
                                Mate.armNums.addElement(new Byte((byte)1));
                                // New equipment is also registered through addArm with its new bag
                                // index.
                                CCanvas.canvas.addArm(arm, (byte)(Mate.arms.getSize() - 1));
                            }
                            else {
                                final byte count = (Byte)Mate.armNums.getElement(index);
                                if (count < 99) {
                                    Mate.armNums.setElement(index, new Byte((byte)(count + 1)));
                                }
                            }
                        }
                        this.overType = 1;
                    }
                    // The loot list stays on screen until a key moves to page 3.
                    if (this.overType == 1) {
                        final int textX = menuBx + 30;
                        int textY = menuBy + 40;
                        graphics.setColor(-1);
                        graphics.drawString("\u5f97\u5230\u91d1\u94b1\uff1a", textX, textY, 0);
                        textY += fontHeight;
                        graphics.setColor(16776960);
                        graphics.drawString(String.valueOf(this.menoyValue), textX + (fontWidth << 1), textY, 0);
                        textY += fontHeight;
                        if (this.addGoods.getSize() > 0) {
                            graphics.setColor(-1);
                            graphics.drawString("\u5f97\u5230\u7269\u54c1\uff1a", textX, textY, 0);
                            textY += fontHeight;
                            graphics.setColor(16776960);
                            for (int i = 0; i < this.addGoods.getSize(); ++i) {
                                graphics.drawString(((Good)this.addGoods.getElement(i)).name + "X1", textX + (fontWidth << 1), textY, 0);
                                textY += fontHeight;
                            }
                        }
                        if (this.addArms.getSize() > 0) {
                            graphics.setColor(-1);
                            graphics.drawString("\u5f97\u5230\u88c5\u5907\uff1a", textX, textY, 0);
                            textY += fontHeight;
                            graphics.setColor(16776960);
                            for (int i = 0; i < this.addArms.getSize(); ++i) {
                                graphics.drawString(((Arm)this.addArms.getElement(i)).name + "X1", textX + (fontWidth << 1), textY, 0);
                                textY += fontHeight;
                            }
                        }
                        // With nothing gained, the loot page is skipped straight to page 3.
                        if (this.addGoods.getSize() == 0 && this.addArms.getSize() == 0 && this.menoyValue == 0) {
                            this.BS_WIN_INDEX = 3;
                            this.overType = 0;
                        }
                    }
                }
                else if (this.BS_WIN_INDEX == 3) {
                    if (this.overType == 0) {
                        // Without a mission the page ends at once and the battle leaves through
                        // the transition.
                        if (this.miss != null) {
                            // mission progress box
                            graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                            final int width = CCanvas.selMImage1.getWidth();
                            final int height = CCanvas.selMImage1.getHeight();
                            final String progress = this.miss.missionName + "\uff1a" + this.miss.missionValue + "/" + this.miss.value[0];
                            final int boxY = (CCanvas.SCREEN_H >> 1) - (fontHeight >> 1);
                            final int boxWidth = CCanvas.canvas.s_Font.stringWidth(progress) + 20;
                            // Subtraction binds before the shift, so this centres the box:
                            // (SCREEN_W - boxWidth) / 2.
                            final int boxX = CCanvas.SCREEN_W - boxWidth >> 1;
                            final int boxHeight = fontHeight + 10;
                            graphics.setColor(2376033);
                            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                            graphics.setColor(16373842);
                            graphics.drawLine(boxX, boxY, boxX + boxWidth, boxY);
                            graphics.drawLine(boxX, boxY + boxHeight, boxX + boxWidth, boxY + boxHeight);
                            graphics.drawLine(boxX, boxY, boxX, boxY + boxHeight);
                            graphics.drawLine(boxX + boxWidth, boxY, boxX + boxWidth, boxY + boxHeight);
                            CCanvas.drawImage(graphics, CCanvas.selMImage1, boxX, boxY, 0);
                            CCanvas.drawRegion(graphics, CCanvas.selMImage1, 0, 0, width, height, 2, boxX + boxWidth - width, boxY, 0);
                            CCanvas.drawRegion(graphics, CCanvas.selMImage1, 0, 0, width, height, 1, boxX, boxY + boxHeight - height, 0);
                            CCanvas.drawRegion(graphics, CCanvas.selMImage1, 0, 0, width, height, 3, boxX + boxWidth - width, boxY + boxHeight - height, 0);
                            CCanvas.drawRString(graphics, progress, CCanvas.canvas.SCREEN_ZX, CCanvas.SCREEN_H >> 1, 16776960, 1319735, Graphics.TOP | Graphics.HCENTER);
                        }
                        else {
                            this.overType = 1;
                        }
                    }
                    // Leaving resets the win pages for the next battle.
                    if (this.overType == 1) {
                        this.battleStatus = BS_TRANSITION;
                        this.BS_WIN_INDEX = 0;
                        this.overType = 0;
                    }
                }
                graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                break;
            }
            // battle lost
            case BS_LOSE: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                this.drawBackImg(graphics);
                graphics.translate(120, -40);
                for (int length = this.mates.length, i = 0; i < length; ++i) {
                    final BSprite mateSprite = this.mates[i].sprite;
                    CCanvas.canvas.drawAction(graphics, mateSprite, true, 0, 0);
                    // During a revive the shared faiXiSpr is drawn over each mate; only the call
                    // for the last mate passes true.
                    if (this.BS_LOSE_INDEX == 1) {
                        boolean animOver = false;
                        if (i == this.mates.length - 1) {
                            animOver = true;
                        }
                        CCanvas.canvas.drawAction(graphics, CCanvas.canvas.faiXiSpr, animOver, mateSprite.x, mateSprite.y, 0);
                    }
                }
                for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                    CCanvas.canvas.drawAction(graphics, ((Monster)this.enemyTeam.monsters.getElement(i)).sprite, true, 0, 0);
                }
                graphics.translate(-120, 40);
                this.drawOwnInfo(graphics);
                if (this.BS_LOSE_INDEX == 0) {
                    // setlive 0 starts a revive purchase and moves to 1. When purchases are not
                    // ready, a notice is shown and the game returns to the title instead.
                    if (MainMIDlet.setlive == 0) {
                        // offer a paid revive
                        MainMIDlet.setlive = 1;
                        CCanvas.smsID = 3;
                        // While setlive is 1 nothing changes here, and the screen waits.
                        if (MainMIDlet.isreadyOK) {
                            MainMIDlet.instance.buy(CCanvas.str3, CCanvas.str_GamePay3);
                        }
                        else {
                            BriviroActivity.instance.showTipText("\u8ba1\u8d39\u4fe1\u606f\u521d\u59cb\u5316\u672a\u5b8c\u6210\uff0c\u65e0\u6cd5\u4f7f\u7528\u590d\u6d3b\u529f\u80fd\uff01");
                            MainMIDlet.setlive = 0;
                            CCanvas.canvas.bSpriteDatas = null;
                            CCanvas.canvas.tile_Script = null;
                            CCanvas.canvas.battleScriptID = -1;
                            CCanvas.canvas.ownTeam.mate = null;
                            CCanvas.canvas.NotSaveGame = false;
                            CCanvas.canvas.isMenu = false;
                            CCanvas.canvas.menuMeasure = null;
                            CCanvas.canvas.drawIsOk = false;
                            CCanvas.canvas.menuMove = 0;
                            CCanvas.canvas.InitTitle();
                            if (!CCanvas.SoundOnOff) {
                                CCanvas.isMusic = true;
                                CCanvas.backMusic.bass_fixFlashBug();
                                CCanvas.backMusic.bass_play(0);
                            }
                            CCanvas.canvas.isBackIn = false;
                            CCanvas.canvas.drawBackH = 0;
                            CCanvas.canvas.scriptStatus = 0;
                            CCanvas.canvas.battle = null;
                            CCanvas.canvas.index = 0;
                            CCanvas.canvas.b_Command = false;
                            CCanvas.canvas.script = null;
                            CCanvas.canvas.scriptStatus = 0;
                            CCanvas.canvas.fontIndex = 0;
                            CCanvas.canvas.say = null;
                            CCanvas.canvas.isExPlayer = true;
                            CCanvas.b_Move = false;
                            CCanvas.b_Released = true;
                            CCanvas.canvas.pressedAction = 0;
                            CCanvas.canvas.InitTitle();
                            CCanvas.gameStatus = 2;
                            CCanvas.canvas.drawSystemMenu = false;
                        }
                    }
                    else if (MainMIDlet.setlive == 2) {
                        // setlive 2 means the revive was granted: the animation starts,
                        // CCanvas.isLive drops by one and the revive picture is shown.
                        MainMIDlet.setlive = 0;
                        this.setLive();
                        --CCanvas.isLive;
                        this.PersonReliveTime = 1;
                    }
                    else if (MainMIDlet.setlive == 3) {
                        // setlive 3 shows the failure picture until the screen is touched, then
                        // returns to the title.
                        try {
                            if (this.GameOver == null) {
                                this.GameOver = Image.createImage("/shibai.png");
                            }
                            graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                            graphics.drawImage(this.GameOver, CCanvas.SCREEN_W >> 1, CCanvas.SCREEN_H >> 1, 3);
                            // A touch anywhere leaves through the same reset as the title path
                            // above.
                            if (CCanvas.canvas.PressedPoi(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H)) {
                                MainMIDlet.setlive = 0;
                                CCanvas.canvas.bSpriteDatas = null;
                                CCanvas.canvas.tile_Script = null;
                                CCanvas.canvas.battleScriptID = -1;
                                CCanvas.canvas.ownTeam.mate = null;
                                CCanvas.canvas.NotSaveGame = false;
                                CCanvas.canvas.isMenu = false;
                                CCanvas.canvas.menuMeasure = null;
                                CCanvas.canvas.drawIsOk = false;
                                CCanvas.canvas.menuMove = 0;
                                CCanvas.canvas.InitTitle();
                                if (!CCanvas.SoundOnOff) {
                                    CCanvas.isMusic = true;
                                    CCanvas.backMusic.bass_fixFlashBug();
                                    CCanvas.backMusic.bass_play(0);
                                }
                                CCanvas.canvas.isBackIn = false;
                                CCanvas.canvas.drawBackH = 0;
                                CCanvas.canvas.scriptStatus = 0;
                                CCanvas.canvas.battle = null;
                                CCanvas.canvas.index = 0;
                                CCanvas.canvas.b_Command = false;
                                CCanvas.canvas.script = null;
                                CCanvas.canvas.scriptStatus = 0;
                                CCanvas.canvas.fontIndex = 0;
                                CCanvas.canvas.say = null;
                                CCanvas.canvas.isExPlayer = true;
                                CCanvas.b_Move = false;
                                CCanvas.b_Released = true;
                                CCanvas.canvas.pressedAction = 0;
                                CCanvas.canvas.InitTitle();
                                CCanvas.gameStatus = 2;
                                CCanvas.canvas.drawSystemMenu = false;
                            }
                        }
                        catch (Exception ex) {}
                    }
                    graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                }
                else if (this.BS_LOSE_INDEX == 1 && CCanvas.canvas.faiXiSpr.isDrawOver) {
                    // revive animation finished: restore the party and resume the battle
                    this.BS_LOSE_INDEX = 0;
                    // A full heal with all statuses cleared. battleStatus 2 is BS_BATTLE, and the
                    // gauges restart.
                    for (int i = 0; i < this.mates.length; ++i) {
                        this.mates[i].sprite.actionIndex = 0;
                        this.mates[i].sprite.srcActIndex = 0;
                        this.mates[i].sprite.frameIndex = 0;
                        this.mates[i].lifeValue = this.mates[i].life;
                        this.mates[i].mpValue = this.mates[i].mp;
                        this.mates[i].isMB = false;
                        this.mates[i].mbNum = 0;
                        this.mates[i].isZD = false;
                        this.mates[i].zdNum = 0;
                        this.mates[i].isBD = false;
                        this.mates[i].bdNum = 0;
                    }
                    this.info = "\u8fdb\u5165\u6218\u6597";
                    this.battleStatus = 2;
                    this.isRunTime = true;
                    this.isKey = true;
                }
                // The revive picture is loaded once and shown while the counter runs.
                try {
                    if (this.PersonRelive == null) {
                        this.PersonRelive = Image.createImage("/fuhuo.png");
                    }
                    // The picture stays while the counter is 1 to 29, and 0 means hidden.
                    if (this.PersonReliveTime <= 0 || this.PersonReliveTime >= 30) {
                        this.PersonReliveTime = 0;
                        break;
                    }
                    ++this.PersonReliveTime;
                    graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                    graphics.drawImage(this.PersonRelive, CCanvas.SCREEN_W >> 1, CCanvas.SCREEN_H >> 1, 3);
                    break;
                }
                catch (Exception ex) {
                    break;
                }
            }
            default:
                break;
        }
    }

	/**
	 * Draws one mate during an enemy attack. The swapped-out original target is skipped because
	 * the caller draws it.
	 */
	public void drawEnemyAttOwn(Graphics g,Mate mate)
	{
		BSprite s = mate.sprite;
		// The protected mate is skipped here, but its defend icon is still drawn.
		if(mate!=aidCareRole)
		CCanvas.canvas.drawAction(g, s, true , 0, 0);
		if(mate.isFanYu)
		{
			CCanvas.drawImage(g, fyImage, s.x-30, s.y-20, CCanvas.ANCHOR);
		}
		
		// After the struck mate (destRole[0]) every monster is drawn, so the attacker appears in
		// front of it.
		if(mate ==destRole[0])
		{
			int l = enemyTeam.monsters.getSize();
			for(int i=0;i<l;i++)
			{
				Monster m = (Monster)enemyTeam.monsters.getElement(i);
				BSprite ms = m.sprite;
				CCanvas.canvas.drawAction(g, ms, true , 0, 0);
			}
		}
	}
	//画 获得 经验
	public void drawGetExp(Graphics g,int x,int y,int width,int height,int fontWidth,int fontHeight)
	{
		// Lists each living mate's head, name, level and the shared experience. The starting row
		// depends on party size, and for one or two mates it is based on half the given width.
		int size = mates.length;
		if(size==1)
		{
			y= y+(width>>1);
		}else if(size==2)
		{
			y= y+(width>>1)-fontHeight;
		}else
		{
			y+= 45;
		}
		for(int i=0;i<size;i++)
		{
			Mate m = mates[i];
			// BattleEnd revived every fallen mate on a win, so this skip matters only if a mate is
			// down when the list is drawn.
			if(!m.isLive)
				continue;
			CCanvas.drawImage(g, m.headImage, x+10, y, 0);
			g.setColor(0xffff00);
			g.drawString(m.name, x+12+m.headImage.getWidth(), y, 0);
			int cs = 0xffff00;
			// Level shown in green for a mate that levelled up.
			if(m.upLevel>0)
				cs = 0x66ff00;
			g.setColor(cs);
			g.drawString(String.valueOf(m.level), x+width-10-(fontWidth*2+(fontWidth>>1)), y, 0);
			g.setColor(0xffff00);
			// The level suffix shifts for levels 1 to 98 compared with 0 or 99.
			if(m.level<99&&m.level>0)
			{
				g.drawString("级", x+width-15-fontWidth, y, 0);
			}else//最高级显示  或者 0级
			{
				g.drawString("级", x+width-15-3	, y, 0);
			}
			//画获得经验
			y=y+5+m.headImage.getHeight();
			g.setColor(0xffffff);
			g.drawString("获得经验：", x+15, y, 0);
			g.setColor(0xffff00);
			g.drawString(String.valueOf(expValue), x+15+fontWidth*5, y, 0);
			// Each mate takes two head heights, 5 px and two line heights.
			y=y+m.headImage.getHeight()+(fontHeight<<1);
		}
	}
	
	//显示战斗物品信息
	public void drawGoods(Graphics g)
	{
		// Draws the good list window from goodStart to goodEnd, with counts from goodNums. The
		// selected row flashes, and its description is wrapped into lines of (dw - 40) /
		// FONT_WIDTH characters inside a clip below y 205, scrolling by drawInfoY when it is
		// taller than the box.
		CCanvas.canvas.drawBackMenu(g,true);
		int dx= CCanvas.canvas.menuBx;
		int dy= CCanvas.canvas.menuBy;
		int dw= CCanvas.canvas.menuBw;
		int dh= CCanvas.canvas.menuBh;
	
		CCanvas.drawRString(g, "物品", CCanvas.canvas.SCREEN_ZX, dy+10, 0xffff00, 0xcc8f33, Graphics.TOP|Graphics.HCENTER);
		Good fg;
		String sg;
		// goodStart and goodEnd must lie within Mate.goods, which the arrow keys keep true.
		for(int i=goodStart;i<goodEnd;i++)
		{
			fg = (Good)Mate.goods.getElement(i);
			if(i== selGoodIndex)
			{
				drawMenuBack(g, CCanvas.menuImage[2], dx+6, dy+40+(selGoodIndex-goodStart)*26, true);
				sg = fg.name +"X"+	Mate.goodNums.getElement(selGoodIndex);
				CCanvas.drawRString(g,sg, CCanvas.canvas.SCREEN_ZX, dy+40+(selGoodIndex-goodStart)*26, 0xffff00, 0x142337, Graphics.TOP|Graphics.HCENTER);
			
				int n;
				String tp = fg.info;
				// Example: dw 200 and FONT_WIDTH 12 give 13 characters per line.
				int length = (dw-40)/CCanvas.FONT_WIDTH;
				int cc = 0;
				int sy=200+5;
				//描述信息可显示区域的高度
				int clipH = dy+dh-210;
				// A divider with corner pieces separates the list from the description.
				CCanvas.drawInfoImage(g, dx+3, 200, 0);
				CCanvas.drawInfoImage(g, dx+dw-infoImage.getWidth()-3, 200, 1);
				g.setColor(0x5a4627);
				g.fillRect(infoImage.getWidth()+dx, 200, dw-infoImage.getWidth()*2, 2);
				g.setClip(dx,	205, dw, clipH);
				g.setColor(0xffff00);
				while(cc<tp.length())
				{
					if(cc+length<tp.length())
						n =cc+length;
					else
						n =tp.length();
					g.drawString(tp.substring(cc, n), dx+20, sy-drawInfoY, CCanvas.ANCHOR);
					sy+= CCanvas.FONT_HIGHT;
					cc=cc+length;
				}
				g.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
				
				//描述信息滚动
				if(sy-(200+5)>clipH)
				{
					// Once the offset reaches the box height, the scroll restarts from -30; text
					// that fits stays at -3.
					if(drawInfoY>=clipH)
					{
						drawInfoY= -30;
					}else
						drawInfoY+=2;
				}else
					drawInfoY=-3;
			}else
			{
				drawMenuBack(g, CCanvas.menuImage[1], dx+6, dy+40+(i-goodStart)*26, false);
				sg = fg.name +"X"+	Mate.goodNums.getElement(i);
				CCanvas.drawRString(g,sg, CCanvas.canvas.SCREEN_ZX, dy+40+(i-goodStart)*26, 0xfed8a3, 0x142337, Graphics.TOP|Graphics.HCENTER);
			}
		}
		
		// Touch maps 0 and 2 are drawn only when there is something to pick; map 1 always is.
		if(Mate.goods.getSize()>0)
		{
			CCanvas.canvas.DrawTouchMap(g, 0);
			CCanvas.canvas.DrawTouchMap(g, 2);
		}
		CCanvas.canvas.DrawTouchMap(g, 1);
	}
	
	//描述信息
	public void drawInfo(Graphics g,String text)
	{
		// Draws the info line centred at the top.
		int w = CCanvas.canvas.SCREEN_ZX;
		// Binary minus binds before >>, so y is (30 - FONT_HIGHT) / 2 + 3: 10 for a 16 px font.
		int t = (30-CCanvas.FONT_HIGHT>>1)+3;
		CCanvas.drawRString(g, text, w, t, 0xffff00, 0xcc8f33, Graphics.TOP|Graphics.HCENTER);
	}
	
	//type 表示黄血还是蓝色
	public void drawLifeValue(Graphics g,int x,int y,int width,int type)
	{
		// Draws a bar by cutting the life (type 1) or mp (type 2) picture to width pixels, one
		// pixel in from x and y. width is a draw value from 0 to 50, and the pictures load on
		// first use.
		try{
		if(imgLife==null)
		imgLife = Image.createImage("/life.png");
		if(imgBlue==null)
		imgBlue = Image.createImage("/blue.png");
		}catch(Exception e)
		{
			
		}
		if(type==1){
			CCanvas.drawRegion(g, imgLife, 0, 0, width, imgLife.getHeight(), 0, x+1, y+1, CCanvas.ANCHOR);
		}
		else if(type==2){
			CCanvas.drawRegion(g, imgBlue, 0, 0, width, imgBlue.getHeight(), 0, x+1, y+1, CCanvas.ANCHOR);
		}
	}
	
	/**
	 * Draws one mate, its defend icon while defending, and on top the good or skill sprite when
	 * the mate is the chosen target or one of the group targets. Only the first matching copy is
	 * drawn.
	 */
	public void drawOwn(Graphics g,Mate m,int index)
	{
		BSprite s = m.sprite;
		CCanvas.canvas.drawAction(g, s, true , 0, 0);
		if(m.isFanYu)
		{
			CCanvas.drawImage(g, fyImage, s.x-30, s.y-20, CCanvas.ANCHOR);
		}
		// Only one kind of animation is drawn: goods take precedence over skills.
		if(isDrawGS)
		{
			try{
			if(selOwnGoodIndex==index)
			{
				CCanvas.canvas.drawAction(g, good.sprite, true , 0, 0);
			}
			else
			{
				//画我方，使用物品动画时数组满足条件的角色
				if(goodRoles!=null)
				{
					// The copy drawn is the one paired with this mate, found by identity in the
					// roles array.
					for(int i=0;i<goodRoles.length;i++)
					{
						if(m==goodRoles[i])
						{
							CCanvas.canvas.drawAction(g, goodSprites[i], true , 0, 0);
							return;
						}
					}
				}
			}
			}catch(Exception e)
			{
				
			}
		}
		else if(isDrawSkill)
		{
			try
			{
			if(selOwnSkillIndex==index)
			{
				CCanvas.canvas.drawAction(g, skillAtt.sprite, true , 0, 0);
			}
			else
			{
				//画我方，使用技能动画时数组满足条件的角色
				if(skillRoles!=null)
				{
					for(int i=0;i<skillRoles.length;i++)
					{
						if(m==skillRoles[i])
						{
							CCanvas.canvas.drawAction(g, skillSprites[i], true , 0, 0);
							return;
						}
					}
				}
			}
			}catch(Exception e)
			{
				
			}
		}
	}
  
	/**
	 * Does one loading step per call, advancing loadIndex from 0 to 6: map unload; sprites, enemy
	 * team and the ultimate; menu and digit pictures; the party; the monsters; backgrounds and
	 * sound. drawBattle calls it once per frame and leaves loading at 6.
	 */
	public void drawLoadBattleRes(Graphics g)
	{
		CCanvas.canvas.DrawLoadBar(g, loadIndex, 6);
		switch(loadIndex)
		{
		// Each case sets the next index first, so one step runs per call.
		case 0:
			loadIndex = 1;
			CCanvas.canvas.UnLoadMapRes();
			break;
		case 1:
			loadIndex = 2;
			//加载我方精灵
			CCanvas.canvas.LoadRole((byte)2);
			//加载pc方的 monsters
			enemyTeam.LoadEnemyTeam();
			
			
			// The ultimate is the last entry of skillDatas, and its animation file name uses spID
			// + 1.
			jsSkill = CCanvas.canvas.skillDatas[CCanvas.canvas.skillDatas.length-1];
			jsSkill.sprite = CCanvas.canvas.bSpriteDatas[jsSkill.spID];
			jsSkill.isAtt = true;
			if(jsSkill.sprite.ani==null)
			{
				jsSkill.sprite.ani = new Animation(jsSkill.sprite.path);
				CCanvas.canvas.LoadAnimation(jsSkill.sprite.ani, "b_s"+(jsSkill.spID+1)+".dat");
			}
			break;
			
		case 2:
			loadIndex = 3;
			//加载战斗选择我方人物选择动画
			String[] str = {"sel"};
			sel = new Animation(str);
			CCanvas.canvas.LoadAnimation(sel, "sel.dat");
			
			String[] menuNames = new String[1];
			// Loads up to six button pictures. The first failed load ends the loop, and menuNames
			// depends only on isJS.
			for(int i=0;i<6;i++){
				try {
					if(i<4&&ChoiceBacttle[i]==null){
						ChoiceBacttle[i] = Image.createImage("/imgBack"+i+".png");
					}
					if(CCanvas.canvas.BuyJSDJ&&ChoiceBacttle[4]==null){
						ChoiceBacttle[4] = Image.createImage("/imgBack5.png");
					}
					if(!CCanvas.isJS)
					menuNames[0] = "menu-33";
					else
					menuNames[0] = "menu-3";
					if(imgBattle[i]==null){
						imgBattle[i] = Image.createImage("/B_"+i+".png");
					}
				} catch (Exception e) {
					break;  
				}
			}
			
			//加载战斗底条动画
			battleSprite = new BSprite();
			battleSprite.ani = new Animation(menuNames);
			CCanvas.canvas.LoadAnimation(battleSprite.ani, "menu.dat");
			
			// The description frame picture is shared with the canvas, not loaded again.
			infoImage = CCanvas.infoImage;
			
			
			//加载战斗背景 游动条动画
			String[] bg = {"bg0","bg1"};
			bgSprite = new BSprite();
			bgSprite.ani = new Animation(bg);
			// The background strip is centred on the screen.
			bgSprite.x = (short)(CCanvas.SCREEN_W>>1);
			bgSprite.y = (short)(CCanvas.SCREEN_H>>1);
			bgSprite.actionIndex = 0;
			CCanvas.canvas.LoadAnimation(bgSprite.ani, "bg.dat");
			
			//加载两种生命值图标
			lifeImage1 = CCanvas.createImage("/menu-9");
			lifeImage2 = CCanvas.createImage("/menu-10");
			jianImage = CCanvas.createImage("/jian");
			baojiImage = CCanvas.createImage("/baoji");
			missImage = CCanvas.createImage("/miss");
			snumImage = CCanvas.createImage("/s_num");
			lnumImage = CCanvas.createImage("/l_num");
			fyImage = CCanvas.createImage("/fy");
			break;
		case 3:
		{
			loadIndex = 4;
			int size = mates.length;
			Mate mate;
			BSprite s;
			for(int i=0;i<size;i++)
			{
				// Each mate starts with no statuses, a fallen mate returns with 1 life, and the
				// turn-bar head picture loads once.
				mate = mates[i];
				System.out.println("MusicID:"+mate.musicID);
				mate.isMB = false;
				mate.mbNum = 0;
				mate.isZD = false;
				mate.zdNum = 0;
				mate.isBD = false;
				mate.bdNum = 0;
				
				s = mate.sprite;
				if(mate.tHeadImg==null) 
				mate.tHeadImg = CCanvas.createImage("/"+s.headID);
				s.SPRITE_TRAN_TYPE = 0;
				if(mate.isLive)
				{
					s.actionIndex = 0;
					s.srcActIndex = 0;
				}else
				{
					s.actionIndex = 0;
					s.srcActIndex = 0;
					mate.isLive = true;
					mate.lifeValue = 1;
					mate.drawLifeValue = 1;
				}
				s.frameIndex = 0;
				// A skill is usable in battle only when the mate's level reaches it and it has
				// both a sprite and an action. Those skills go into attSkills, and their
				// animations load once.
				if(mate.skill!=null)
				{
					mate.attSkills = new ArrayList();
					mate.skills = new Skill[mate.skill.length];
					for(int k=0;k<mate.skills.length;k++)
					{
						mate.skills[k] = CCanvas.canvas.skillDatas[mate.skill[k]];
						Skill skill = mate.skills[k];
						// Entries with no sprite or action stay in skills but are never offered.
						if(skill.spID==-1||skill.actID==-1)
							continue;
						skill.sprite = CCanvas.canvas.bSpriteDatas[skill.spID];
						if(mate.level>=skill.level)
						{
							mate.attSkills.addElement(skill);
							skill.isAtt = true;
							if(skill.sprite.ani==null)
							{
								skill.sprite.ani = new Animation(skill.sprite.path);
								CCanvas.canvas.LoadAnimation(skill.sprite.ani, "b_s"+(skill.spID+1)+".dat");
							}
						}
					}
				}
				
				// Without a bag there are no good animations to load, so the rest of this mate's
				// step is skipped.
				if(Mate.goods==null)
					continue;
				Good good;
				// This goods loop runs inside the mate loop, but an animation that is already
				// loaded is not loaded again.
				for(int j=0;j<Mate.goods.getSize();j++)
				{
					good = (Good)Mate.goods.getElement(j);
					if(good.xsID==-1||good.actID==-1)
						continue;
					good.sprite = CCanvas.canvas.bSpriteDatas[good.xsID];
					if(good.sprite.ani==null)
					{
						good.sprite.ani = new Animation(good.sprite.path);
						CCanvas.canvas.LoadAnimation(good.sprite.ani, "b_s"+(good.xsID+1)+".dat");
					}
				}
			}
			//我方有几个人 分情况排列
			size = mates.length;
			System.out.println("size = "+size);
			// Fixed home positions by party size, kept in sx and sy so sprites can return after
			// each attack. Only sizes 1 to 3 are laid out.
			if(size==1)
			{
				s = mates[0].sprite;
				s.x = 200;
				s.y = 250;
				s.sx=s.x;
				s.sy=s.y;
			}else if(size==2)
			{
				s = mates[0].sprite;
				s.x = 180;
				s.y = 230;
				s.sx=s.x;
				s.sy=s.y;
				s = mates[1].sprite;
				s.x = 210;
				s.y = 270;
				s.sx=s.x;
				s.sy=s.y;
	
			}else if(size==3)
			{
				s = mates[0].sprite;
				s.x = 160;
				s.y = 250;
				s.sx=s.x;
				s.sy=s.y;
				s = mates[1].sprite;
				s.x = 200;
				s.y = 290;
				s.sx=s.x;
				s.sy=s.y;
				s = mates[2].sprite;
				s.x = 180;
				s.y = 210;
				s.sx=s.x;
				s.sy=s.y;
			}
			break;
		}
		case 4:
			loadIndex = 5;
			// Each monster is a fresh copy of its template, so the battle does not change the
			// templates.
			enemyTeam.monsters = new ArrayList();
			for(int i=0;i<enemyTeam.monsterID.length;i++)
			{
				//创建一个新的妖兽
				Monster m =CCanvas.MonsterCopy(CCanvas.canvas.monsterDatas[enemyTeam.monsterID[i]]);
				
				//添加到列表
				enemyTeam.monsters.addElement(m);
				
				
				//为每个妖兽分配精灵
				BSprite s = CCanvas.canvas.bSpriteDatas[m.s_ID];
				//加载
				if(s.ani==null)
				{
					s.ani = new Animation(s.path);
					CCanvas.canvas.LoadAnimation(s.ani, "b_s"+(m.s_ID+1)+".dat");
				}
				// Sprites of one kind share one Animation, counted by aniNum; BattleEnd lowers the
				// count as monsters die.
				s.ani.aniNum++;
				// Each monster gets its own sprite copy, so positions and frames are separate per
				// monster.
				m.sprite = s.copy();
				m.sprite.actionIndex = 0;
				
				//需要翻转显示的妖兽
				if(m.isTran)
				{
					m.sprite.SPRITE_TRAN_TYPE = 1;
				}
				
				//我方攻击回合时妖兽不翻转
				if(isOwnAttack)
					m.sprite.SPRITE_TRAN_TYPE = 0;
				
				//妖兽技能加载
				if(m.skill!=null)
				{
					m.skills = new Skill[m.skill.length];
					for(int k=0;k<m.skills.length;k++)
					{
						m.skills[k] = CCanvas.canvas.skillDatas[m.skill[k]];
						Skill skill = m.skills[k];
						if(skill.spID==-1||skill.actID==-1)
							continue;
						skill.sprite = CCanvas.canvas.bSpriteDatas[skill.spID];
						if(skill.sprite.ani==null)
						{
							skill.sprite.ani = new Animation(skill.sprite.path);
							CCanvas.canvas.LoadAnimation(skill.sprite.ani, "b_s"+(skill.spID+1)+".dat");
						}
					}
				}
			}
			//更新妖兽信息
			updataMonsterInfo();
			//释放原始妖兽数据
			CCanvas.canvas.monsterDatas = null;
			// monsterDatas is dropped above, so this step can run only once per load.
			break;
		case 5:
			loadIndex = 6;
			backImage = CCanvas.createImage("/b1");
			tBackImg = CCanvas.createImage("/timeBack");
			mHeadImg = CCanvas.createImage("/diren");
			// Nine wave slots, 0 to 8, on each player, matching the indices the Player*Music
			// methods use.
			if(sexMu1==null)
				sexMu1 = new Music();
			for(int i=0;i<9;i++)
				sexMu1.InitWPlayer(i);
			
			if(sprMu==null)
				sprMu = new Music();
			for(int i=0;i<9;i++)
				sprMu.InitWPlayer(i);
			break;
		}
	}
	

	
	/**
	 * Draws a 184 px row: the left half, then its mirror (transform 2) at dx + 92.
	 */
	public void drawMenuBack(Graphics g,Image imge,int dx,int dy,boolean isBing)
	{
		CCanvas.drawImage(g, imge, dx, dy, 0);
		CCanvas.drawRegion(g, imge, 0, 0, 92, 25, 2, dx+92, dy, 0);
		if(isBing)
		{
			// A selected row flashes white on every other frame while flashNum is positive.
			if(flashNum>0)
			{
				if(b_mBack)
				{
					g.setColor(0xffffff);
					g.fillRect(dx, dy, 92+92, 25);
					b_mBack = false;
				}else
				{
					b_mBack = true;
				}
				flashNum--;
			}
		}
	}

	/** 绘制己方信息以及时间条 */
	public void drawOwnInfo(Graphics g) {

		// Draws the info line, a status panel per mate down the left side, and the turn bar. The
		// panel of the mate on turn, or of the chosen good target, gets the frame picture, and the
		// bars use the 0-to-50 draw values. drawTime runs here, so drawing the bar also advances
		// the turns.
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

		// The info line is drawn first, so the panels overlap it if they meet.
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
			CCanvas.drawImage(g, imgLifeBg, sx + 50, sy - 15, CCanvas.ANCHOR);
			CCanvas.drawImage(g, c.NewHeadImage, sx + 10, sy - 15, CCanvas.ANCHOR);

			// The frame marks the mate whose turn it is.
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
			// Bar widths are the draw values, 0 to 50 px.
			drawLifeValue(g, sx + 57 + 6, sy - 10, c.drawLifeValue, 1);
			drawLifeValue(g, sx + 65 + 3, sy - 2, c.drawmpValue, 2);
			// Each panel sits one head height plus 5 px below the previous one.
			sy += c.NewHeadImage.getHeight() + 5;

		}

		// The turn bar is drawn 120 px further right.
		g.translate(120, 0);
		drawTime(g);
		g.translate(-120, 0);

	}

	/** 绘制技能类容 */

	public void drawSkills(Graphics g, Mate mate) {

		// Draws the skill list window like drawGoods. A row is grey when the caster's mp is not
		// above its cost, the same test that refuses the skill on confirm. A refusal popup with
		// actInfo is drawn for drawActInfoNum frames.
		CCanvas.canvas.drawBackMenu(g, true);
		int bx = CCanvas.canvas.menuBx;
		int by = CCanvas.canvas.menuBy;
		int bw = CCanvas.canvas.menuBw;
		int bh = CCanvas.canvas.menuBh;
		CCanvas.drawRString(g, "技能", CCanvas.canvas.SCREEN_ZX, by + 10, 0xffff00, 13406003, Graphics.TOP | Graphics.HCENTER);

		Skill skill;
		int tcolor;

		// skillStart and skillEnd must lie within attSkills, which the arrow keys keep true.
		for (int i = skillStart; i < skillEnd; i++) {
			skill = (Skill) mate.attSkills.getElement(i);

			if (i == selSkillIndex) {

				drawMenuBack(g, CCanvas.menuImage[2], bx + 6, by + 40 + (selSkillIndex - skillStart) * 26, true);
				// Grey when mp is not above the cost, since confirming then shows the mp popup.
				tcolor = srcRole != null ? (srcRole.mpValue > skill.hfV ? 0xffff00 : 0x6f6f6f) : 0xffff00;
				CCanvas.drawRString(g, skill.name, CCanvas.canvas.SCREEN_ZX, by + 40 + (selSkillIndex - skillStart) * 26, tcolor, 1319735, Graphics.TOP | Graphics.HCENTER);

				short ty = 210;

				CCanvas.drawInfoImage(g, bx + 3, 200, 0);
				CCanvas.drawInfoImage(g, bx + bw - infoImage.getWidth() - 3, 200, 1);
				g.setColor(0x5a4627);
				g.fillRect(infoImage.getWidth() + bx, 200, bw - infoImage.getWidth() * 2, 2);
				g.setClip(bx, 205, bw, by + bh - 210);
				g.setColor(0xffff00);

				byte sLine = 0;
				String text = skill.info;
				// Characters per line of the description, from the panel width less 40.
				int sl = (bw - 40) / CCanvas.FONT_WIDTH;

				for (int j = 0; j < text.length(); j += sl) {
					String ts = text.substring(j, (j + sl) < text.length() ? (j + sl) : text.length());
					g.drawString(ts, bx + 20, ty - drawInfoY - 5, CCanvas.ANCHOR);

					ty += CCanvas.FONT_HIGHT;

					sLine++;
				}

				g.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);

				// 说明文字超出显示区域时滚动
				int maxH = sLine * CCanvas.FONT_HIGHT;
				// Scrolls when the wrapped lines are taller than the box; once the offset passes
				// their full height it restarts at -30.
				if (maxH > by + bh - 210) {
					if (drawInfoY >= maxH) {
						drawInfoY = -30;
					} else {
						drawInfoY += 2;
					}
				} else {
					drawInfoY = -3;
				}

			} else {
				tcolor = srcRole != null ? (srcRole.mpValue > skill.hfV ? 0xfed8a3 : 0x6f6f6f) : 0xfed8a3;
				drawMenuBack(g, CCanvas.menuImage[1], bx + 6, by + 40 + (i - skillStart) * 26, false);
				CCanvas.drawRString(g, skill.name, CCanvas.canvas.SCREEN_ZX, by + 40 + (i - skillStart) * 26, tcolor, 1319735, Graphics.TOP | Graphics.HCENTER);
			}

		}

		// The popup counts down one frame per draw.
		if (drawActInfoNum > 0) {
			g.setColor(0x244161);
			int rh = CCanvas.FONT_HIGHT + 20, kx = bx, ky = by + (bh >> 1) - (rh >> 1), kw = bw;

			int bx1, by2;

			bx1 = CCanvas.selMImage1.getWidth();
			by2 = CCanvas.selMImage1.getHeight();

			g.fillRect(kx, ky, kw, rh);

			// The popup text is centred on the panel.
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

		// Draws the turn bar and advances the turns. On each frame in which isRunTime is on and no
		// walk-through or transition is running, every living mate and then every monster gains
		// its miji speed (half when frozen, at least 50). The first to reach 20000 takes the turn
		// and the method returns, so one role acts per frame and mates win ties.
		try {
			if (imgBack == null)
				imgBack = Image.createImage("/imgBack4.png");
		} catch (Exception e) {
		}

		// The flag flips each running frame.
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

		// The bar background sits at 20, 50, offset by the caller's 120 px translate.
		g.drawImage(imgBack, 20, 50, 0);// 绘制时间条背景

		int length = mates.length;

		// Mates are checked before monsters, so a mate wins a tie in the same frame.
		for (int i = 0; i < length; i++) {
			Role c = mates[i];
			if (c.isLive) {
				// Gauge to bar position: times 10, then >> 10, so 20000 gives 195; values of 20480
				// or more are capped at 200.
				c.drawMiJiValue = (short) ((c.mijiValue * 10) >> 10);
				if (c.drawMiJiValue > 200) {
					c.drawMiJiValue = 200;
				}

				CCanvas.drawImage(g, ((Mate) c).tHeadImg, c.drawMiJiValue + 12, 40, CCanvas.ANCHOR);

				int lu = c.miji;
				int su;
				// Example: miji 400 fills the gauge in 50 frames, or 100 when frozen.
				if (isRunTime && !isOwnAttack && !isEnemyAttack && battleStatus != BS_TRANSITION) {
					su = lu;
					if (c.isBD) {
						su = (lu * 5) / 10;
					}
					if (su < 50) {
						su = 50;
					}
					c.mijiValue += su;
					// The gauge is not reset here. isRunTime stops it until the turn ends and it
					// is reset in BattleEnd, UseSkillEnd, UseGoodEnd or the defend branch.
					if (c.mijiValue >= 20000) {
						((Mate) c).isFanYu = false;

						if (!c.isMB) {
							selOwn = true;
							selOwnIndex = (byte) i;

							// A script waiting on this mate starts now.
							if ((runSType == 0) && runSID == selOwnIndex && CCanvas.canvas.script != null) {
								isRunScript = true;
								runSType = -1;
								runSID = -1;
							}

							info = c.name + "  " + c.level + "级";// 我方行动产生时会变换信息
							isRunTime = false;

							// Poison drains 20% at the start of the mate's turn, never below 1.
							if (c.isZD) {
								c.lifeValue -= c.life * 20 / 100;

								if (c.lifeValue <= 0)
									c.lifeValue = 1;

								c.drawLifeValue = (short) (((c.lifeValue * 1000 / c.life) * 50) / 1000);
							}
						} else {
							// A paralysed mate loses the turn, and the loop goes on to the next
							// role.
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
						// Returns so no other role gains or acts on this frame.
						return;
					}

				}

			} else {
				// Fallen mates carry no statuses.
				c.isMB = false;
				c.mbNum = 0;
				c.isBD = false;
				c.bdNum = 0;
				c.isZD = false;
				c.zdNum = 0;
			}

		}

		int enemyCount = enemyTeam.monsters.getSize();

		Role enemy;

		for (int i = 0; i < enemyCount; i++) {

			enemy = (Role) enemyTeam.monsters.getElement(i);

			enemy.drawMiJiValue = (short) ((enemy.mijiValue * 10) >> 10);
			if (enemy.drawMiJiValue > 200) {
				enemy.drawMiJiValue = 200;
			}
			CCanvas.drawImage(g, mHeadImg, enemy.drawMiJiValue + 12, 50, CCanvas.ANCHOR);

			// Monsters' gauges fill the same way.
			if (isRunTime && !isOwnAttack && !isEnemyAttack && battleStatus != BS_TRANSITION) {
				int lu = enemy.miji;
				if (enemy.isBD) {
					lu -= (lu * 5) / 10;
				}

				if (lu < 50)
					lu = 50;

				enemy.mijiValue += lu;

				// A full monster gauge either hands the turn to a waiting script or runs
				// EnemyRoleAct.
				if (enemy.mijiValue >= 20000) {

					// A script waiting on this monster takes its turn instead; isEnAt and enRole
					// record which monster was deferred.
					if (runSType == 1 && runSID == i && CCanvas.canvas.script != null) {
						isRunScript = true;
						isRunTime = false;

						isEnAt = true;
						enRole = enemy;

						runSType = -1;
						runSID = -1;
						return;
					} else {
						// EnemyRoleAct switches to BS_ATTACK or consumes a lost turn.
						EnemyRoleAct(enemy);
					}

					return;
				}

			}
		}

	}

	/** 根据菜单获取info */
	public void setBattleInfo() {
		// Sets info to the label of the menu entry under the cursor; any other value leaves info
		// unchanged.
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
		// Starts the revive. BS_LOSE_INDEX 1 makes the lose screen play faiXiSpr from its first
		// frame, and drawBattle restores the party when it finishes.
		info = "队伍全体复活";

		BS_LOSE_INDEX = 1;
		CCanvas.canvas.faiXiSpr.actionIndex = 0;
		CCanvas.canvas.faiXiSpr.frameIndex = 0;
		CCanvas.canvas.faiXiSpr.isDrawOver = false;

	}

	/** 设置人物动作当生命值过低时 */
	public void setRoleAction(Role c) {
		// Picks the resting pose of a role after anything that changes its life or status. Above
		// 20% of life it is idle, and a mate at or below that gets the weak pose (5 or 3). A
		// paralysis, poison or freeze pose then replaces the resting action, the last set status
		// winning. A role with no life is marked dead, and a dead mate gets its fallen pose.
		if (c.lifeValue > (c.life << 1) / 10) {
			c.sprite.actionIndex = 0;
			c.sprite.srcActIndex = 0;
		} else {
			// (life << 1) / 10 is 20% of life: life 300 gives 60, so 61 is idle and 60 is weak.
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

		// Status poses use the same table as SkillAtt; when several flags are set, the one checked
		// last sets srcActIndex.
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

		// Freeze is checked last, so its pose wins when statuses overlap.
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

		// A role whose life reached 0 is marked dead here, for BattleEnd and the gauges.
		if (c.lifeValue <= 0) {
			c.isLive = false;
		}

		// The fallen pose is 6 for type-1 mates and 4 for type-2.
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

		// Starts a scripted turn choice. The mate at selOwnIndex becomes srcRole, the menu opens
		// on entry id with its button flagged, and sayId is stored for SayBattleAction. isKey
		// false blocks the arrows until BattleAI.
		selOwn = false;
		selBattleMenu = true;

		isPressedSkills[id] = true;
		srcRole = mates[selOwnIndex];

		selBattleIndex = (byte) id;
		setBattleInfo();
		sayBattleID = (byte) sayId;
		
		isKey = false;

	}

	public void setSkillAtt() {

		// Starts the attack animation once the roles are placed. A skill with its own sprite makes
		// the caster play zsId, or action 1 when zsId is -1; a skill drawn with the caster's own
		// sprite plays actID; a plain attack plays action 1.
		if (skillAtt != null) {
			// A skill whose sprite is the caster's own sprite plays as the caster's action.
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
		// telAtt switches BS_ATTACK to the close-up view.
		telAtt = true;
		bgSprite.actionIndex = 0;
		bgSprite.frameIndex = 0;
		b_Back = true;
		// Stage 2 waits for this action to finish.
		ATT_TYPE = 2;
	}

	/**
	 * Frees every battle resource before returning to the map: animations, pictures, sound
	 * players, the party and monster references, and every non-mate animation in bSpriteDatas.
	 * Mate sprites are moved to 0,0 and their gauges cleared. It must run only once, since it
	 * leaves mates and both monster lists null.
	 */
	public void unLoadRES() {
		CCanvas.canvas.AnimationDispose(sel);
		sel = null;// 选择精灵动画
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

			// The defend flag and gauge do not carry over to the map.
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

			// This is the array passed to the constructor, so these entries become null for its
			// owner too.
			mates[i] = null;

		}
		mates = null;

		int monsterCount = enemyTeam.monsters.getSize();
		Monster monster;
		for (int i = 0; i < monsterCount; i++) {
			monster = (Monster) enemyTeam.monsters.getElement(i);
			monster.sprite = null;
		}

		// Both lists are emptied and dropped; their sprites were cleared above.
		enemyTeam.monsters.removeAllElements();

		enemyTeam.monsters = null;

		int deadCount = monsters.getSize();

		for (int i = 0; i < deadCount; i++) {
			monster = (Monster) monsters.getElement(i);
			monster.sprite = null;
		}

		monsters.removeAllElements();

		monsters = null;

		// Monster, skill and good animations are disposed.
		int spriteCount = CCanvas.canvas.bSpriteDatas.length;

		for (int i = 0; i < spriteCount; i++) {
			BSprite sprite = CCanvas.canvas.bSpriteDatas[i];
			// Mate animations (isMate) are kept for the map.
			if (sprite.ani != null && !sprite.isMate) {
				CCanvas.canvas.AnimationDispose(sprite.ani);
				sprite.ani = null;
			}
		}

		// Each player is stopped before it is dropped.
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
	
    /**
     * Advances the current attack by one step per call, once srcRole and destRole are set, and
     * keeps battleStatus at BS_ATTACK. Stage 0 places the roles, 1 walks a type-1 attacker to its
     * target, 2 waits for the attack action and resolves a type-2 attack, 3 walks back, 4 waits
     * for hit poses, 5 for the skill sprite and 6 for death animations. BattleEnd closes the
     * attack.
     */
    public void updataBattleAI() {
    	int size=0;
    	// Without both, no attack is pending, and the status is left alone.
    	if(srcRole!=null&&destRole!=null){
    		battleStatus=BS_ATTACK;
    		switch (ATT_TYPE) {
			case 0:
				//技能攻击动画设置
	                if(skillAtt!=null)
	                	PlayerSexMusic(srcRole);
	                else
	                	PlayerNormalAtt(srcRole);
				// Type-1 attackers walk to the target; type-2 attackers are placed at fixed points
				// and start at once.
				if(srcRole.sprite.type==1){
					srcRole.sprite.actionIndex=1;
					srcRole.sprite.frameIndex=0;
					ATT_TYPE=1;
				}else if(srcRole.sprite.type==2) {
					if(ownAtt){
						//队友处理
							if(destRole.length==1){
								// A single target is pulled to a fixed spot in front of the
								// attacker; group targets stay where they are.
								destRole[0].sprite.x=60;
							    destRole[0].sprite.y=270;
							}
							// Three placements: a combined skill gathers the party, any other
							// skill or plain attack puts the caster at a fixed point.
							if(skillAtt!=null){
								if (skillAtt.isHeTi) {
									short y=200;
									size=mates.length;
									boolean isCome=true;
									// Combined skill: each call moves every living mate 10 px
									// toward the line y 200, the caster to x 140 and the others to
									// x 180, 220 and so on. A mate at y 230 arrives after three
									// calls.
									for (int i = 0,x=180; i < size; i++) {
										Mate mate=mates[i];
										if(mate.isLive){
											mate.sprite.actionIndex=0;
											mate.sprite.frameIndex=0;
											if(mate.sprite.y<y){
												mate.sprite.y+=10;
												if(mate.sprite.y>y)mate.sprite.y=y;
											}else if(mate.sprite.y>y){
												mate.sprite.y-=10;
												if(mate.sprite.y<y)mate.sprite.y=y;
											}
											// The caster stops at x 140, in front of the others.
											if(mate==srcRole){
												if(mate.sprite.x<140){
													mate.sprite.x+=10;
													if(mate.sprite.x>140)mate.sprite.x=140;
												}else if(mate.sprite.x>140){
													mate.sprite.x-=10;
													if(mate.sprite.x<140)mate.sprite.x=140;
												}
												if(mate.sprite.x!=140||mate.sprite.y!=y)isCome=false;
												
											}else{
												
												if(mate.sprite.x<x){
													mate.sprite.x+=10;
													if(mate.sprite.x>x)mate.sprite.x=(short) x;
												}else if(mate.sprite.x>x){
													mate.sprite.x-=10;
													if(mate.sprite.x<x)mate.sprite.x=(short) x;
												}
												if(mate.sprite.x!=x||mate.sprite.y!=y)isCome=false;
												x+=40;
											}
										}
									}
									
								 // Once all have arrived, their gauges are emptied because they
								 // all take part, and the helpers play a support pose (7 or 5).
								 if(isCome){
									 isxiImg=true;
									 int length=mates.length;
									 for (int i = 0; i < length; i++) {
										 Mate mate=mates[i];
										 if(mate.isLive){
											 mate.mijiValue=0;
											 mate.drawMiJiValue=0;
											 if(mate!=srcRole){
												 if(mate.sprite.type==1){
													 mate.sprite.actionIndex=7;
													 mate.sprite.frameIndex=0;
												 }else if(mate.sprite.type==2){
													 mate.sprite.actionIndex=5;
													 mate.sprite.frameIndex=0;
												 }
											 }
										 }
									 }
									setSkillAtt();
								 }
								}else{
										// A skill or plain attack from a type-2 mate starts from a
										// fixed point.
										srcRole.sprite.x=180;
										srcRole.sprite.y=270;
										setSkillAtt();
								}
							}else{
								srcRole.sprite.x=180;
								srcRole.sprite.y=270;
								setSkillAtt();
							}
						
					}else if(enemyAtt){
							//宠物开始移动
							srcRole.sprite.x=60;
							// Enemy type-2 attackers stand at x 60 and a single target at x 180,
							// both on y 270.
							srcRole.sprite.y=270;
							if(destRole.length==1){
								destRole[0].sprite.x=180;
								destRole[0].sprite.y=270;
							}
							setSkillAtt();
						   
					}
			}
				
				break;
			// Stage 1: walk toward destRole[0].
			case 1:
				//接近目标
				if(ownAtt){
					// The party attacks leftward: the attacker moves 20 px per call until it is
					// within 30 px of the target, while monsters move right.
					if((destRole[0].sprite.x+30)<srcRole.sprite.x)
						srcRole.sprite.x-=20;
				}else if(enemyAtt){
					if((destRole[0].sprite.x-30)>srcRole.sprite.x)
						srcRole.sprite.x+=20;
				}
				// y moves 15 px per call and stops exactly on the target's y.
				if(destRole[0].sprite.y<srcRole.sprite.y)
				{
					srcRole.sprite.y-=15;
					if(srcRole.sprite.y<destRole[0].sprite.y)srcRole.sprite.y=destRole[0].sprite.y;
				}
				else if(destRole[0].sprite.y>srcRole.sprite.y)
				{
					srcRole.sprite.y+=15;
					if(srcRole.sprite.y>destRole[0].sprite.y)srcRole.sprite.y=destRole[0].sprite.y;
				}
				if(ownAtt){
					// On arrival the blow lands at once: damage is computed now, before the attack
					// action plays, and the target is nudged 10 px back.
					if((destRole[0].sprite.x+30)>=srcRole.sprite.x&&destRole[0].sprite.y==srcRole.sprite.y){
						ATT_TYPE=2;
						if(skillAtt!=null)
							srcRole.sprite.actionIndex=skillAtt.actID;
						else
							srcRole.sprite.actionIndex=2;		//攻击动作
						srcRole.sprite.frameIndex=0;
						destRole[0].sprite.x-=10;
						if(skillAtt!=null)	//相当于动画
						{
							SkillAtt();
							isDrawSkill=false;
						}else
						PuTongAtt();
						}
				
				}else if(enemyAtt){
					// Enemy attackers arrive from the left.
					if((destRole[0].sprite.x-30)<=srcRole.sprite.x&&destRole[0].sprite.y==srcRole.sprite.y){
					ATT_TYPE=2;
					if(skillAtt!=null)
						srcRole.sprite.actionIndex=skillAtt.actID;
					else
						srcRole.sprite.actionIndex=2;	
					 srcRole.sprite.frameIndex=0;
					 // A protector is swapped in first, so it is the one that takes the damage.
					 Aidcare();
					 destRole[0].sprite.x+=10;
					if(skillAtt!=null)//相当于动画
					{
						SkillAtt();
						isDrawSkill=false;
					}else
					PuTongAtt();
					}
				}
				break;
			// Stage 2: wait for the attack action to finish.
			case 2:
				//攻击动画绘制中
				if(srcRole.sprite.isDrawOver)
				if(srcRole.sprite.type==1)//主角部分
				{
				
					// Reached only after the attack action has finished. The else-if for type 2
					// below binds to the inner if, so it also waits for isDrawOver. A type-1
					// attacker then walks home while the target takes its dead, weak or idle pose
					// and returns to its spot.
					ATT_TYPE=3;
					srcRole.sprite.actionIndex=3;
					srcRole.sprite.frameIndex=0;
					// Death actions: 8 or 6 for a struck monster, 6 or 4 for a struck mate.
					if(destRole[0].lifeValue<=0){
						
							if(ownAtt){
								 if(destRole[0].sprite.type==1)
								      destRole[0].sprite.actionIndex=8;
								 else if(destRole[0].sprite.type==2)
								      destRole[0].sprite.actionIndex=6;
							}else if(enemyAtt){
								 if(destRole[0].sprite.type==1)
									 destRole[0].sprite.actionIndex=6;
								 else if(destRole[0].sprite.type==2)
									 destRole[0].sprite.actionIndex=4;
							}
							destRole[0].sprite.srcActIndex=destRole[0].sprite.actionIndex;
							destRole[0].sprite.frameIndex=0;
							destRole[0].isLive=false;	
					}else if(destRole[0].lifeValue<destRole[0].life*2/10){
							if(enemyAtt){
								 if(destRole[0].sprite.type==1){
									 destRole[0].sprite.actionIndex=5;
									 destRole[0].sprite.frameIndex=0;
								 }else if(destRole[0].sprite.type==2){
									 destRole[0].sprite.actionIndex=3;
								 	 destRole[0].sprite.frameIndex=0;
								 }
								 destRole[0].sprite.srcActIndex=destRole[0].sprite.actionIndex;
							}else{
								destRole[0].sprite.actionIndex=0;
								destRole[0].sprite.frameIndex=0;
							}
							
					}else{
						destRole[0].sprite.actionIndex=0;
						destRole[0].sprite.frameIndex=0;
					}
					// The target snaps back to its home position.
					destRole[0].sprite.x=destRole[0].sprite.sx;
					destRole[0].sprite.y=destRole[0].sprite.sy;
				}
				else if(srcRole.sprite.type==2)//队友部分
				{
					// Type-2 attacker: the damage is resolved here, after the start action.
					srcRole.sprite.actionIndex=0;
					srcRole.sprite.frameIndex=0;

					if(enemyAtt)
					{
					   // A protector can only step in for a single target.
					   if(destRole.length==1)
					   Aidcare();
					} 
					 //追击绘制位置
					for (int i = 0; i < destRole.length; i++) {
						// Targets are pushed 10 px away from the attacker.
						if(ownAtt)destRole[i].sprite.x-=10;
						else if(enemyAtt)destRole[i].sprite.x+=10;
					}
					
					// A plain attack waits for the hit poses in stage 4.
					if(skillAtt==null){
						ATT_TYPE=4;
						PuTongAtt();
					}else{
						// The combined skill's helpers return to their resting actions.
						if(skillAtt.isHeTi){
							//队友恢复原动作
							int mateCount=mates.length;
							for (int mateIndex = 0; mateIndex < mateCount; mateIndex++) {
								 Mate mate=mates[mateIndex];
								 mate.sprite.actionIndex=mate.sprite.srcActIndex;
									mate.sprite.frameIndex=0;
							}
						}
						// SkillAtt charges the mp and applies the damage before the skill sprite
						// plays.
						SkillAtt();
						int length=0;
						// A skill with its own sprite plays it on the target, or on the middle
						// target (index 1) when there are two or three, and waits in stage 5. A
						// skill drawn with the caster's sprite only waits for hit poses in stage
						// 4.
						if(skillAtt.sprite!=srcRole.sprite)//技能位置
						{
							ATT_TYPE=5;
							isDrawSkill=true;
							length=destRole.length;
								if(length==1){
									if(enemyAtt){
										 // An enemy skill using the attacker's own sprite id is
										 // placed 50 px short of the target.
										 if(skillAtt.sprite.id==srcRole.sprite.id){
											skillAtt.sprite.x=(short) (destRole[0].sprite.x-50);
											skillAtt.sprite.y=destRole[0].sprite.y;
											 }else{
												skillAtt.sprite.x=destRole[0].sprite.x;
												skillAtt.sprite.y=destRole[0].sprite.y;
											}
									}else{
										skillAtt.sprite.x=destRole[0].sprite.x;
										skillAtt.sprite.y=destRole[0].sprite.y;
									}
								}else if(length==2||length==3){
									skillAtt.sprite.x=destRole[1].sprite.x;
									skillAtt.sprite.y=destRole[1].sprite.y;
								}
						}else{//没有
							ATT_TYPE=4;
							isDrawSkill=false;
							srcRole.sprite.actionIndex=0;
							srcRole.sprite.frameIndex=0;
						}
				  }
				}
				break;
			// Stage 3: a type-1 attacker walks home.
			case 3:
				//返回原位
				if(srcRole.sprite.sx<srcRole.sprite.x)
				{
					// It moves 20 px per call in x and 15 in y, stopping exactly on the home
					// point.
					srcRole.sprite.x-=20;
					if(srcRole.sprite.x<srcRole.sprite.sx)srcRole.sprite.x=srcRole.sprite.sx;
				}
				else if(srcRole.sprite.sx>srcRole.sprite.x)
				{
					srcRole.sprite.x+=20;
					if(srcRole.sprite.x>srcRole.sprite.sx)srcRole.sprite.x=srcRole.sprite.sx;
				}
				if(srcRole.sprite.sy<srcRole.sprite.y)
				{
					srcRole.sprite.y-=15;
					if(srcRole.sprite.y<srcRole.sprite.sy)srcRole.sprite.y=srcRole.sprite.sy;
				}
				else if(srcRole.sprite.sy>srcRole.sprite.y)
				{
					srcRole.sprite.y+=15;
					if(srcRole.sprite.y>srcRole.sprite.sy)srcRole.sprite.y=srcRole.sprite.sy;
				}
				// Once home, the attacker rests.
				if(srcRole.sprite.x==srcRole.sprite.sx&&srcRole.sprite.y==srcRole.sprite.sy){
					// The 0 is overwritten at once. Stage 6 follows, which ends the attack through
					// BattleEnd as soon as no dead target is still animating.
					ATT_TYPE=0;
					srcRole.sprite.actionIndex=0;
					srcRole.sprite.frameIndex=0;
					ATT_TYPE=6;
				}
				break;
			// Stage 4: wait for each target's hit action.
			case 4:
			{
				//等待目标受击动作结束
				for (int i = 0; i < destRole.length; i++) {
					// A target is finished when its hit action ends, and it then takes its dead,
					// weak or idle pose.
					if(destRole[i].sprite.isDrawOver){
						destRole[i].isBattleEnd=true;
					    if(destRole[i].lifeValue<=0){
							
							if(ownAtt){
								 if(destRole[i].sprite.type==1)
								      destRole[i].sprite.actionIndex=8;
								 else if(destRole[i].sprite.type==2)
								      destRole[i].sprite.actionIndex=6;
							}else if(enemyAtt){
								 if(destRole[i].sprite.type==1)
									 destRole[i].sprite.actionIndex=6;
								 else if(destRole[i].sprite.type==2)
									 destRole[i].sprite.actionIndex=4;
							}
							destRole[i].sprite.srcActIndex=destRole[i].sprite.actionIndex;
							destRole[i].sprite.frameIndex=0;
							destRole[i].isLive=false;
							 
					}else if(destRole[i].lifeValue<destRole[i].life*2/10){
							if(enemyAtt){
								 if(destRole[i].sprite.type==1){
									 destRole[i].sprite.actionIndex=5;
									 destRole[i].sprite.frameIndex=0;
								 }else if(destRole[i].sprite.type==2){
									 destRole[i].sprite.actionIndex=3;
								 	 destRole[i].sprite.frameIndex=0;
								 }
								 destRole[i].sprite.srcActIndex=destRole[i].sprite.actionIndex;
							}else{
								destRole[i].sprite.actionIndex=0;
								destRole[i].sprite.frameIndex=0;
							}
					}else{
						destRole[i].sprite.actionIndex=0;
						destRole[i].sprite.frameIndex=0;
					}
					}
				}
				// The attack closes only when every target has finished.
				boolean isHave1=true;
				for (int i = 0; i < destRole.length; i++) {
					if(!destRole[i].isBattleEnd){
						isHave1=false;
						break;
					}
				}
				// With every target finished, all roles snap home. Any dead target first goes to
				// stage 6 to play its death action, with the per-target flags cleared so stage 6
				// can detect its end.
				if(isHave1){
					//归位
					ATT_TYPE=0;
					telAtt=false;
					srcRole.sprite.x=srcRole.sprite.sx;
					srcRole.sprite.y=srcRole.sprite.sy;
					for (int i = 0; i < destRole.length; i++) {
						destRole[i].sprite.x=destRole[i].sprite.sx;
						destRole[i].sprite.y=destRole[i].sprite.sy;
					}
					

		
					for (int i = 0; i < destRole.length; i++) {
						if(!destRole[i].isLive){
							isHave1=false;
							break;
						}
					}
					if(!isHave1){
						ATT_TYPE=6;
						for (int i = 0; i < destRole.length; i++) {
							destRole[i].isBattleEnd=false;
							destRole[i].sprite.isDrawOver=false;
						}
					}
					else{
						BattleEnd();
					}
					
				}
				break;
			}
			// Stage 5: wait for the skill sprite.
			case 5:
				//技能动画绘制
				if(skillAtt.sprite.isDrawOver){
					// A combined skill sends every mate home.
					if(skillAtt.isHeTi){
						if(ownAtt){
							//队友归位
							int mateCount=mates.length;
							for (int mateIndex = 0; mateIndex < mateCount; mateIndex++) {
								 Mate mate=mates[mateIndex];
								 mate.sprite.x=mate.sprite.sx;
									 mate.sprite.y=mate.sprite.sy;
							}
						}
					}
						// The skill is cleared before BattleEnd; SkillAtt has already charged its
						// mp.
						isDrawSkill=false;
						skillAtt=null;
						ATT_TYPE=0;
						telAtt=false;
						srcRole.sprite.x=srcRole.sprite.sx;
						srcRole.sprite.y=srcRole.sprite.sy;
						for (int i = 0; i < destRole.length; i++) {
							destRole[i].sprite.x=destRole[i].sprite.sx;
							destRole[i].sprite.y=destRole[i].sprite.sy;
							if(destRole[i].lifeValue<=0){
								
								if(ownAtt){
									 if(destRole[i].sprite.type==1)
									      destRole[i].sprite.actionIndex=8;
									 else if(destRole[i].sprite.type==2)
									      destRole[i].sprite.actionIndex=6;
								}else if(enemyAtt){
									 if(destRole[i].sprite.type==1)
										 destRole[i].sprite.actionIndex=6;
									 else if(destRole[i].sprite.type==2)
										 destRole[i].sprite.actionIndex=4;
								}
								destRole[i].sprite.srcActIndex=destRole[i].sprite.actionIndex;
								destRole[i].sprite.frameIndex=0;
								destRole[i].isLive=false;
								 
						}else if(destRole[i].lifeValue<destRole[i].life*2/10){
								if(enemyAtt){
									 if(destRole[i].sprite.type==1){
										 destRole[i].sprite.actionIndex=5;
									 }else if(destRole[i].sprite.type==2)
										 destRole[i].sprite.actionIndex=3;
									 destRole[i].sprite.srcActIndex=destRole[i].sprite.actionIndex;
								}else{
									destRole[i].sprite.actionIndex=0;
								}
							   destRole[i].sprite.frameIndex=0;
						}else{
							destRole[i].sprite.actionIndex=0;
							destRole[i].sprite.frameIndex=0;
						}
					}
						// All targets alive: close now. Otherwise wait in stage 6.
						boolean isHave1=true;
						for (int i = 0; i < destRole.length; i++) {
							if(!destRole[i].isLive){
								isHave1=false;
								break;
							}
						}
						if(isHave1){
							BattleEnd();
						}
						else
							ATT_TYPE=6;
				}
				break;
			// Stage 6: wait for death animations.
			case 6:
				//等待死亡动作结束
				boolean isHave=true;
				// A dead target is finished once its death action ends; living targets are not
				// waited on.
				for (int i = 0; i < destRole.length; i++) {
					if(!destRole[i].isLive)
					{
						if(destRole[i].sprite.isDrawOver)
							destRole[i].isBattleEnd=true;
					}
				}
				for (int i = 0; i < destRole.length; i++) {
					if(!destRole[i].isLive){
						if(!destRole[i].isBattleEnd){
							isHave=false;
							break;
						}
					}
				}
				// BattleEnd then removes the dead monsters and decides the outcome.
				if(isHave)
					BattleEnd();
				break;

			default:
				break;
			}
    	}
    }
    
    //怪兽敌人位置
    public void updataMonsterInfo() {
    	// Sets fixed home positions on the left side for one to three monsters and stores them in
    	// sx and sy, the points every attack returns them to.
    	int monsterTeamSize=enemyTeam.monsters.getSize();
    	if(monsterTeamSize==1)
    	{
    		BSprite monster=((Monster)(enemyTeam.monsters.getElement(0))).sprite;
    		monster.x=40;
    		monster.y=250;
    		monster.sx=monster.x;
    		monster.sy=monster.y;
    	}
    	else if(monsterTeamSize==2)
    	{
    		BSprite monster=((Monster)(enemyTeam.monsters.getElement(0))).sprite;
    		monster.x=70;
    		monster.y=230;
    		monster.sx=monster.x;
    		monster.sy=monster.y;
    		monster=((Monster)(enemyTeam.monsters.getElement(1))).sprite;
    		monster.x=40;
    		monster.y=270;
    		monster.sx=monster.x;
    		monster.sy=monster.y;
    	}
    	else if(monsterTeamSize==3)
    	{
    		BSprite monster=((Monster)(enemyTeam.monsters.getElement(0))).sprite;
    		monster.x=40;
    		monster.y=210;
    		monster.sx=monster.x;
    		monster.sy=monster.y;
    		monster=((Monster)(enemyTeam.monsters.getElement(1))).sprite;
    		monster.x=80;
    		monster.y=250;
    		monster.sx=monster.x;
    		monster.sy=monster.y;
    		monster=((Monster)(enemyTeam.monsters.getElement(2))).sprite;
    		monster.x=40;
    		monster.y=290;
    		monster.sx=monster.x;
    		monster.sy=monster.y;
    	}
	}
    /**
     * Counts each active status down by one turn and ends it at 0, resetting the resting action to
     * idle. It is called at the start of a role's turn, so paralysis set to 2 by SkillAtt costs
     * the role two turns.
     */
    public void updataRoleStatus(Role role){
    	if(role.isMB){
    		role.mbNum--;
    		if(role.mbNum==0){
    			role.isMB=false;
    			role.sprite.srcActIndex=0;
    		}
    	}
    	if(role.isBD){
    		role.bdNum--;
    		if(role.bdNum==0){
    			role.isBD=false;
    			role.sprite.srcActIndex=0;
    		}
    	}
    	if(role.isZD){
    		role.zdNum--;
    		if(role.zdNum==0){
    			role.isZD=false;
    			role.sprite.srcActIndex=0;
    		}
    	}
    }
    
}
