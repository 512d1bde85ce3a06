package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the whole state of one battle. The canvas drops it by setting CCanvas.canvas.battle to
 * null when the battle ends or the player returns to the title.
 */
public class Battle
{
    /**
     * Six single-character labels indexed by Role.py when the target line in info is built. py
     * must be in 0..5, or building that line throws.
     */
    public static String[] rolePy = new String[] { "\u91d1", "\u6728", "\u571f", "\u6c34", "\u706b", "\u5723" };
    public int AttackTime;
    public int BackImageMove;
    public int DrawStringTime;
    public Image GameOver;
    public Image PersonRelive;
    public int PersonReliveTime;
    public Mate[] mates = null;
    public EnemyTeam enemyTeam = null;
    public boolean isOver = false;
    /**
     * Values 0 to 6, matching the cases in drawBattle.
     */
    public byte battleStatus = 0;
    public byte BS_WIN_INDEX = 0;
    public byte BS_LOSE_INDEX = 0;
    public Image backImage = null;
    public Animation sel = null;
    public byte drawSelIndex1 = 0;
    public byte drawSelIndex2 = 0;
    public byte delayID1 = 1;
    public byte delayID2 = 1;
    /**
     * The byte indexes below use -1 for "nothing selected".
     */
    public byte selOwnIndex = -1;
    public byte selEnemyIndex = -1;
    public boolean selOwn = false;
    public boolean selEnemy = false;
    public boolean selOwnGood = false;
    public byte selOwnGoodIndex = -1;
    public boolean selEnemyGood = false;
    public byte selEnemyGoodIndex = -1;
    public boolean selOwnSkill = false;
    public byte selOwnSkillIndex = -1;
    public byte selEnSkillIndex = -1;
    public boolean selBattleMenu = false;
    public byte selBattleIndex = 0;
    public byte loadIndex = 0;
    public String info = "\u8fdb\u5165\u6218\u6597 ";
    public Role srcRole = null;
    public Role[] destRole = null;
    public Skill skillAtt = null;
    public boolean isSelSkillDest = false;
    public boolean isDrawSkill = false;
    public BSprite[] skillSprites = null;
    public Role[] skillRoles = null;
    public boolean ownAtt = false;
    public boolean enemyAtt = false;
    public boolean telAtt = false;
    public Image fyImage = null;
    public boolean selSkill = false;
    public boolean selGood = false;
    public Good good = null;
    public BSprite[] goodSprites = null;
    public Role[] goodRoles = null;
    public boolean isDrawGS = false;
    public boolean isKeyReleased = true;
    public boolean isRunTime = false;
    public short expValue = 0;
    public short menoyValue = 0;
    public byte overType = 0;
    public ArrayList addGoods = new ArrayList();
    public ArrayList addArms = new ArrayList();
    public boolean isOwnAttack = false;
    public boolean isEnemyAttack = false;
    public Role aidCareRole = null;
    public Script battleScript = null;
    public short scriptIndex = 0;
    public boolean isRunScript = false;
    public Image[] BackImage = new Image[2];
    /**
     * One pressed flag per battle menu button, five in all. Index 4 is only used when BuyJSDJ is
     * set.
     */
    public boolean[] isPressedSkills = new boolean[5];
    public boolean isAttack = true;
    byte mateUpID = 0;
    byte mateUpT = 0;
    public Image[] imgBattle = new Image[6];
    public Image[] ChoiceBacttle = new Image[5];
    public byte alertNum = 0;
    public Mission miss = null;
    public boolean isKey = true;
    
    /**
     * Draws one frame of the battle and moves battleStatus on. Most branches also read touches and
     * change state, so the order of the drawing below is also the order of the game logic. States:
     * 0 load, 1 transition, 2 command phase, 3 leave and reload the map, 4 attack being shown, 5
     * won, 6 lost.
     */
    public void drawBattle(final Graphics graphics) {
        switch (this.battleStatus) {
            // loading battle resources
            case 0: {
                this.drawLoadBattleRes(graphics);
                // Loading ends when loadIndex reaches 6. It is reset to 0 because state 3 treats 0
                // as the start of unloading.
                if (this.loadIndex == 6) {
                    if (CCanvas.isMusic) {
                        CCanvas.backMusic.bass_play(2);
                    }
                    this.battleStatus = 1;
                    CCanvas.maxTime = 0;
                    this.loadIndex = 0;
                    CCanvas.canvas.DisposeLoadBarImage();
                    break;
                }
                break;
            }
            // screen transition into or out of the battle
            case 1: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                this.drawBackImg(graphics);
                // Characters are drawn shifted by (120, -40). Every translate must be undone
                // before the status panel is drawn in screen coordinates.
                graphics.translate(120, -40);
                for (int length = this.mates.length, i = 0; i < length; ++i) {
                    CCanvas.canvas.drawAction(graphics, this.mates[i].sprite, true, 0, 0);
                }
                for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                    CCanvas.canvas.drawAction(graphics, ((Monster)this.enemyTeam.monsters.getElement(i)).sprite, true, 0, 0);
                }
                graphics.translate(-120, 40);
                this.drawOwnInfo(graphics);
                // With battleData 1 the state waits for the screen transition, whose call returns
                // true when done; isOver picks the direction and the next state. With battleData 2
                // there is no transition. Any other value keeps the battle in state 1.
                if (CCanvas.battleData == 1) {
                    if (this.isOver) {
                        if (CCanvas.Screenshots(graphics, 0, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)) {
                            this.battleStatus = 3;
                            break;
                        }
                        break;
                    }
                    else {
                        if (CCanvas.Screenshots(graphics, 1, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)) {
                            this.battleStatus = 2;
                            break;
                        }
                        break;
                    }
                }
                else if (CCanvas.battleData == 2) {
                    if (this.isOver) {
                        this.battleStatus = 3;
                        break;
                    }
                    this.battleStatus = 2;
                    break;
                }
                break;
            }
            // the running battle
            case 2: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                graphics.translate(120, -40);
                this.drawBackImg(graphics);
                BSprite sprite = null;
                // Only the first set flag in this chain decides which sprite carries the marker.
                // The matching index must be valid for mates or for the monster list.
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
                    // The selection marker is drawn in two layers: layer 1 here, before the
                    // characters, 3 pixels above the sprite; layer 0 after the status panel, 20
                    // pixels above.
                    this.drawAction(graphics, this.sel, (byte)1, this.drawSelIndex2, this.delayID2, true, sprite.x, sprite.y - 3, false, CCanvas.ANCHOR, (byte)2);
                }
                // Only the first three mates are drawn. The third is drawn first, so mates 0 and 1
                // overlap it.
                int mateCount = this.mates.length;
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
                        // With several targets, each target's effect is applied once, on the frame
                        // its own sprite reports isDrawOver; the flag is cleared first so it is
                        // not applied twice. UseSkillEnd is only reached when the last sprite in
                        // the array reports finished.
                        if (this.skillSprites != null) {
                            for (int i = 0; i < this.skillSprites.length; ++i) {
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
                            // MP never goes below zero here, even when the cost is larger than
                            // what is left.
                            if (this.srcRole.mpValue < 0) {
                                this.srcRole.mpValue = 0;
                            }
                            // The MP bar is scaled to 0..50 in integer maths, multiplying by 1000
                            // before dividing so small values are not lost. For example mpValue 30
                            // and mp 120 give 30*1000/120 = 250, then 250*50/1000 = 12.
                            this.srcRole.drawmpValue = (short)(this.srcRole.mpValue * 1000 / this.srcRole.mp * 50 / 1000);
                            this.setRoleAction(role);
                            role.sprite.actionIndex = role.sprite.srcActIndex;
                            role.sprite.frameIndex = 0;
                            this.skillAtt = null;
                            this.isKeyReleased = true;
                            // Using a skill empties the caster's mijiValue and its drawn
                            // counterpart.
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
                    this.drawAction(graphics, this.sel, (byte)0, this.drawSelIndex1, this.delayID1, true, sprite.x, sprite.y - 20, false, CCanvas.ANCHOR, (byte)1);
                    graphics.translate(-120, 40);
                }
                else if (this.selBattleMenu) {
                    try {
                        if (this.ChoiceBacttle[4] == null) {
                            this.ChoiceBacttle[4] = Image.createImage("/imgBack5.png");
                        }
                    }
                    catch (Exception ex) {}
                    System.out.println("zdx\u6218\u6597\u754c\u9762 \u4eba\u7269");
                    graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                    // Anchor 3 is HCENTER | VCENTER in MIDP, so these coordinates are button
                    // centres.
                    graphics.drawImage(this.imgBattle[0], (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280, 3);
                    graphics.drawImage(this.imgBattle[1], (CCanvas.SCREEN_W >> 1) - 11 - this.imgBattle[1].getWidth() / 2 - 10, 280, 3);
                    graphics.drawImage(this.imgBattle[2], (CCanvas.SCREEN_W >> 1) + 11 + this.imgBattle[1].getWidth() / 2 + 10, 280, 3);
                    graphics.drawImage(this.imgBattle[3], (CCanvas.SCREEN_W >> 1) + (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280, 3);
                    if (CCanvas.canvas.BuyJSDJ) {
                        graphics.drawImage(this.imgBattle[4], (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 5, 280, 3);
                    }
                    // centres of the battle menu buttons
                    final int[][] buttons = { { (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280 }, { (CCanvas.SCREEN_W >> 1) - 11 - this.imgBattle[1].getWidth() / 2 - 10, 280 }, { (CCanvas.SCREEN_W >> 1) + 11 + this.imgBattle[1].getWidth() / 2 + 10, 280 }, { (CCanvas.SCREEN_W >> 1) + (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 3, 280 }, { (CCanvas.SCREEN_W >> 1) - (this.imgBattle[1].getWidth() / 2 + 11 + 10) * 5, 280 } };
                    if (this.selBattleIndex == 0) {
                        graphics.drawImage(this.ChoiceBacttle[0], buttons[0][0], buttons[0][1], 3);
                    }
                    else if (this.selBattleIndex == 1) {
                        graphics.drawImage(this.ChoiceBacttle[1], buttons[1][0], buttons[1][1], 3);
                    }
                    else if (this.selBattleIndex == 2) {
                        graphics.drawImage(this.ChoiceBacttle[2], buttons[2][0], buttons[2][1], 3);
                    }
                    else if (this.selBattleIndex == 3) {
                        graphics.drawImage(this.ChoiceBacttle[3], buttons[3][0], buttons[3][1], 3);
                    }
                    else if (this.selBattleIndex == 4) {
                        graphics.drawImage(this.ChoiceBacttle[4], buttons[4][0], buttons[4][1], 3);
                    }
                    final int[][] altPositions = { { 149, 282 }, { 211, 282 }, { 273, 282 }, { 335, 282 }, { 91, 283 } };
                    // A first touch on a button only selects it and marks it pressed. A second
                    // touch on the selected, pressed button sends key -5. The fifth button is only
                    // hit-tested when BuyJSDJ is set.
                    for (int i = 0; i < (CCanvas.canvas.BuyJSDJ ? 5 : 4); ++i) {
                        if (!this.isPressedSkills[i]) {
                            // Buttons take no touches while the system menu is open. 29 is the hit
                            // radius passed to Mokey.mob.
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
                                    // The fifth button starts a purchase instead of selecting;
                                    // selBattleIndex is left unchanged, so the line below marks
                                    // the button that was already selected.
                                    case 4: {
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
                            // Any pressed flag other than the selected button's is cleared, so at
                            // most the selected button stays marked.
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
                    // After a skill target is chosen, the caster's own animation plays first. Only
                    // when it finishes does the skill effect start, via isDrawSkill.
                    if (this.srcRole.sprite.isDrawOver) {
                        this.srcRole.sprite.isDrawOver = false;
                        this.srcRole.sprite.actionIndex = this.srcRole.sprite.srcActIndex;
                        this.srcRole.sprite.frameIndex = 0;
                        this.isDrawSkill = true;
                        this.isSelSkillDest = false;
                    }
                }
                else if (this.isOwnAttack) {
                    // One mate is stepped per frame. A dead mate costs one frame and sets nothing,
                    // and passing the last mate ends the player's pass.
                    ++this.selOwnIndex;
                    if (this.selOwnIndex >= this.mates.length) {
                        this.selOwnIndex = 0;
                        this.isOwnAttack = false;
                        this.isRunTime = true;
                        this.info = "\u8fdb\u5165\u6218\u6597";
                        // When the player's pass ends, each monster's sprite mode is set from
                        // isTran.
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
                        this.info = String.valueOf(mate.name) + "  " + mate.level + "\u7ea7";
                    }
                }
                else if (this.isEnemyAttack) {
                    // One monster acts per frame. The pass ends on the frame the index goes past
                    // the monster count, so the frame with index equal to the count does nothing.
                    ++this.selEnemyIndex;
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
                if (this.isRunScript) {
                    // A new script command only starts once the current one has finished, which is
                    // when b_Command is false.
                    if (CCanvas.canvas.script != null && !CCanvas.canvas.b_Command) {
                        CCanvas.canvas.RunCommand();
                    }
                    if (CCanvas.canvas.script != null) {
                        CCanvas.canvas.drawScript(graphics);
                    }
                }
                // alertNum counts frames of the alert still to show; anything at or below zero is
                // reset to 0.
                if (this.alertNum > 0) {
                    this.drawAlert(graphics);
                    --this.alertNum;
                }
                else {
                    this.alertNum = 0;
                }
                // While the system menu is open, the rest of the command-phase input below is
                // skipped for this frame.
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
                            graphics.drawImage(CCanvas.canvas.BackMainMenu, CCanvas.SCREEN_W >> 1, CCanvas.SCREEN_H >> 1, 3);
                            CCanvas.canvas.isBackYes.paint(graphics);
                            CCanvas.canvas.isBackNo.paint(graphics);
                        }
                        catch (Exception ex) {}
                        // Yes on the back-to-title prompt tears the battle down and resets the
                        // canvas for the title screen. The two return-to-title blocks in the lost
                        // state perform the same reset and should be changed together with this
                        // one.
                        if (CCanvas.canvas.isBackYes != null && CCanvas.canvas.isBackYes.response) {
                            CCanvas.canvas.ButtonTrue.Setresponse();
                            CCanvas.canvas.NotSaveGame = false;
                            CCanvas.canvas.isMenu = false;
                            CCanvas.canvas.menuMeasure = null;
                            CCanvas.canvas.drawIsOk = false;
                            CCanvas.canvas.menuMove = 0;
                            CCanvas.canvas.InitTitle();
                            // With SoundOnOff false, the title music is forced back on.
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
                    if (CCanvas.canvas.drawHelp) {
                        CCanvas.canvas.drawHelpUI(graphics);
                        if (CCanvas.isKeyPrCode(-7)) {
                            CCanvas.canvas.drawHelp = false;
                        }
                    }
                    else if (CCanvas.canvas.drawSUI || CCanvas.canvas.drawLUI) {
                        CCanvas.canvas.drawSaveLoadUI(graphics);
                    }
                    if (CCanvas.canvas.NotSaveGame) {
                        // The cannot-save message stays up for about 60 frames, then NotSaveGame
                        // clears itself.
                        if (this.DrawStringTime < 60) {
                            ++this.DrawStringTime;
                        }
                        else {
                            this.DrawStringTime = 0;
                            CCanvas.canvas.NotSaveGame = false;
                        }
                        CCanvas.fontSide("\u6218\u6597\u4e2d\u4e0d\u80fd\u4fdd\u5b58\u6e38\u620f\uff01", CCanvas.SCREEN_W >> 1, 121, 17, graphics);
                    }
                    break;
                }
                // A selected mate needs no touch: key -5 is sent at once.
                if (this.selOwn) {
                    CCanvas.drawOkImage(false);
                    CCanvas.canvas.MykeyPressed(-5);
                    break;
                }
                if (this.selEnemy) {
                    // While isAttack is set, touching the monster that is already selected sends
                    // key -5 and clears isAttack. Touching another monster only moves the
                    // selection and rebuilds the info line.
                    if (this.isAttack) {
                        // touching the already selected enemy attacks it, touching another one selects it
                        System.out.println("AttackTime ==" + this.AttackTime);
                        ++this.AttackTime;
                        // Every path out of the inner selEnemyIndex switches uses this label. A
                        // plain break there would only leave the inner switch, so the two-monster
                        // case would fall through into the three-monster case and read a third
                        // monster that does not exist.
                        pickTarget:
                        switch (this.enemyTeam.monsters.getSize()) {
                            case 1: {
                                final BSprite sprite1 = ((Monster)this.enemyTeam.monsters.getElement(0)).sprite;
                                // Touch boxes are in screen coordinates, while sprite positions
                                // are in the battle space shifted by translate(120, -40). The box
                                // therefore adds 120, steps 25 left, and starts 40 above the
                                // shifted y. For example a sprite at (100, 200) gives a box from
                                // (195, 120), 50x81 for two or three monsters and 65x82 when there
                                // is only one.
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
                                            this.selEnemyIndex = 1;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            // RoleAttribute 1 shows ">", 2 shows "<", and any
                                            // other result shows "=" between the attacker's and
                                            // the target's labels.
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                        }
                                        break pickTarget;
                                    case 1:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 0;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite3.x + 120 - 25, sprite3.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 2;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                        }
                                        break pickTarget;
                                    case 1:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 0;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                        }
                                        break pickTarget;
                                    case 2:
                                        if (CCanvas.canvas.PressedPoi(sprite1.x + 120 - 25, sprite1.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 0;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                                            this.AttackTime = 0;
                                            break pickTarget;
                                        }
                                        if (CCanvas.canvas.PressedPoi(sprite2.x + 120 - 25, sprite2.y - 40 - 40, 50, 81)) {
                                            this.selEnemyIndex = 1;
                                            final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                            final byte attr = this.RoleAttribute(target);
                                            final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                            this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                if (this.selEnemyIndex <= -1) {
                                    this.selEnemyIndex = (byte)(this.enemyTeam.monsters.getSize() - 1);
                                }
                                final Role target = (Monster)this.enemyTeam.monsters.getElement(this.selEnemyIndex);
                                final byte attr = this.RoleAttribute(target);
                                final String relation = attr == 1 ? ">" : attr == 2 ? "<" : "=";
                                this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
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
                                this.info = String.valueOf(target.name) + "\u2014" + target.level + "\u7ea7\u2014" + Battle.rolePy[this.srcRole.py] + relation + Battle.rolePy[target.py];
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (!CCanvas.canvas.drawIsOk) {
                        CCanvas.canvas.DrawTouchMap(graphics, 2);
                        CCanvas.canvas.DrawTouchMap(graphics, 1);
                    }
                    break;
                }
                if (this.selBattleMenu) {
                    final boolean drawIsOk = CCanvas.canvas.drawIsOk;
                    break;
                }
                // The item and skill target states also draw touch map 0; maps 2 and 1 are skipped
                // while the yes/no prompt is up.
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
            case 3: {
                if (this.battleScript != null) {
                    // A script interrupted by the battle resumes at scriptIndex once the map is
                    // back.
                    CCanvas.canvas.script = this.battleScript;
                    CCanvas.canvas.index = this.scriptIndex;
                    CCanvas.canvas.b_Command = false;
                    CCanvas.canvas.battleType = 0;
                    CCanvas.canvas.battleScriptID = -1;
                }
                // The first frame of this state unloads the battle resources and asks for a
                // collection before map loading starts at step 1. loadIndex must be 0 on entry,
                // which states 0 and 3 both leave it at.
                if (this.loadIndex == 0) {
                    CCanvas.canvas.DrawLoadBar(graphics, this.loadIndex, 6);
                    this.unLoadRES();
                    System.gc();
                    CCanvas.waitAnyTime(20L);
                    this.loadIndex = 1;
                }
                // One map loading step per frame, until loadIndex reaches 6.
                CCanvas.canvas.LoadMapRES(graphics, this.loadIndex);
                if (this.loadIndex == 6) {
                    // The map music is only restarted when it differs from what is playing.
                    if (CCanvas.isMusic && CCanvas.backMusic.bass_last != CCanvas.musicIndex) {
                        CCanvas.backMusic.bass_play(CCanvas.musicIndex);
                    }
                    CCanvas.gameStatus = 12;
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
            case 4: {
                if (this.telAtt) {
                    if (this.skillAtt != null) {
                        try {
                            if (this.ownAtt) {
                                if (this.BackImage[0] == null) {
                                    this.BackImage[0] = Image.createImage("/backImage1.png");
                                }
                                // The scrolling background advances 48 pixels a frame and wraps at
                                // two screen widths. Three copies are drawn at a stride of
                                // SCREEN_W. For example on a 480-wide screen the offset runs 0, 48
                                // ... 960, then back to 0.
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
                    graphics.translate(120, -40);
                    if (this.aidCareRole != null) {
                        CCanvas.canvas.drawAction(graphics, this.aidCareRole.sprite, true, 0, 0);
                    }
                    int destCount = this.destRole.length;
                    // With three or more targets on the player's attack, the third target is drawn
                    // first, then targets 0 and 1 over it.
                    if (this.ownAtt && destCount >= 3) {
                        final Role role = this.destRole[2];
                        CCanvas.canvas.drawAction(graphics, role.sprite, true, 0, 0);
                        // The cast to Mate is only evaluated when enemyAtt is true, so on the
                        // player's own attack destRole may hold monsters. On an enemy attack every
                        // entry must be a Mate.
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
                    // For a combined skill every other mate is drawn first and the caster last, on
                    // top. Otherwise only srcRole is drawn after the targets.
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
                        for (int size = this.enemyTeam.monsters.getSize(), i = 0; i < size; ++i) {
                            final Monster monster = (Monster)this.enemyTeam.monsters.getElement(i);
                            final BSprite monsterSprite = monster.sprite;
                            CCanvas.canvas.drawAction(graphics, monsterSprite, true, 0, 0);
                            // The mates are drawn right after the monster that is destRole[0].
                            // Monsters earlier in the list end up behind the mates, later ones in
                            // front. If destRole[0] is not in the monster list, the mates are not
                            // drawn at all this frame.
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
                int infoCount = this.destRole.length;
                // Damage info follows the same order on an enemy attack: the third target first.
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
            case 5: {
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
                CCanvas.canvas.drawBackMenu(graphics, true);
                final int menuBx = CCanvas.canvas.menuBx;
                final int menuBy = CCanvas.canvas.menuBy;
                final int menuBw = CCanvas.canvas.menuBw;
                final int menuBh = CCanvas.canvas.menuBh;
                final byte fontWidth = CCanvas.FONT_WIDTH;
                final byte fontHeight = CCanvas.FONT_HIGHT;
                graphics.setClip(menuBx, menuBy, menuBw, menuBh);
                CCanvas.drawRString(graphics, "\u6218\u6597\u80dc\u5229", CCanvas.canvas.SCREEN_ZX, menuBy + 10, 16776960, 13406003, 17);
                // BS_WIN_INDEX is the result page, 0 to 3. overType 0 means the current page's
                // one-time work has not run yet, and 1 means it has.
                if (this.BS_WIN_INDEX == 0) {
                    final int mateCount = this.mates.length;
                    if (this.overType == 0) {
                        // the experience is shared among the living mates
                        int liveCount = 0;
                        for (int i = 0; i < mateCount; ++i) {
                            if (this.mates[i].isLive) {
                                ++liveCount;
                            }
                        }
                        // An active experience boost doubles the whole reward before it is split.
                        if (CCanvas.canvas.sms_upExp.isActive) {
                            System.out.println("Exp:" + this.expValue);
                            this.expValue *= 2;
                            System.out.println("UpExp:" + this.expValue);
                        }
                        // From here on expValue holds one living mate's share, and the remainder
                        // of the division is dropped. For example 250 doubled to 500 and split
                        // over 3 living mates gives 166 each. Setting overType to 1 below is what
                        // stops this split and the money being applied again on every frame of
                        // this page.
                        this.expValue /= liveCount;
                        for (int length = this.mates.length, i = 0; i < length; ++i) {
                            final Mate mate = this.mates[i];
                            // Level-up results are cleared for every mate, dead or alive, before
                            // any level-up is worked out.
                            mate.upLevel = 0;
                            mate.standSkills = "";
                            if (mate.isLive) {
                                mate.exp += this.expValue;
                                System.out.println("expValue:" + this.expValue);
                                CCanvas.canvas.MateUpLevel(mate);
                            }
                        }
                        CCanvas.canvas.haveMenoy += this.menoyValue;
                        System.out.println(String.valueOf(CCanvas.canvas.haveMenoy) + "," + this.menoyValue);
                        this.overType = 1;
                    }
                    this.drawGetExp(graphics, menuBx, menuBy, menuBw, menuBh, fontWidth, fontHeight);
                }
                else if (this.BS_WIN_INDEX == 1) {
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
                    if (this.mateUpT == 0) {
                        // The banner is centred on an estimated width of name length + 8
                        // characters. For example a 3-character name with 12-pixel glyphs is 132
                        // pixels wide, so it starts 66 left of the menu centre.
                        int textX = menuBx + (menuBw >> 1) - ((mate.name.length() + 8) * fontWidth >> 1);
                        graphics.setColor(16772609);
                        graphics.drawString(mate.name, textX, boxY + 10, 0);
                        textX += mate.name.length() * fontWidth;
                        graphics.setColor(16741383);
                        graphics.drawString("\u7b49\u7ea7\u63d0\u5347\u81f3", textX, boxY + 10, 0);
                        int levelX = textX + fontWidth * 5;
                        graphics.setColor(16772609);
                        // A one-digit level is moved 5 pixels right so it sits in the same
                        // two-digit slot.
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
                    this.overType = 1;
                    graphics.setClip(menuBx, menuBy, menuBw, menuBh);
                }
                else if (this.BS_WIN_INDEX == 2) {
                    if (this.overType == 0) {
                        // put the loot into the bag, at most 99 of each
                        this.addGoods.getSize();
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
                        this.addArms.getSize();
                        for (int i = 0; i < this.addArms.getSize(); ++i) {
                            final Arm arm = (Arm)this.addArms.getElement(i);
                            final int index = Mate.arms.indexOf(arm);
                            if (index == -1) {
                                Mate.arms.addElement(arm);
                                Mate.armNums.addElement(new Byte((byte)1));
                                // A new arm is also registered under its new slot, which is the
                                // last index after the add.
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
                    if (this.overType == 1) {
                        final int textX = menuBx + 30;
                        int textY = menuBy + 40;
                        // setColor keeps only the low 24 bits, so -1 draws white.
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
                                graphics.drawString(String.valueOf(((Good)this.addGoods.getElement(i)).name) + "X1", textX + (fontWidth << 1), textY, 0);
                                textY += fontHeight;
                            }
                        }
                        if (this.addArms.getSize() > 0) {
                            graphics.setColor(-1);
                            graphics.drawString("\u5f97\u5230\u88c5\u5907\uff1a", textX, textY, 0);
                            textY += fontHeight;
                            graphics.setColor(16776960);
                            for (int i = 0; i < this.addArms.getSize(); ++i) {
                                graphics.drawString(String.valueOf(((Arm)this.addArms.getElement(i)).name) + "X1", textX + (fontWidth << 1), textY, 0);
                                textY += fontHeight;
                            }
                        }
                        // A page with no money, items or arms skips straight to the mission page.
                        if (this.addGoods.getSize() == 0 && this.addArms.getSize() == 0 && this.menoyValue == 0) {
                            this.BS_WIN_INDEX = 3;
                            this.overType = 0;
                        }
                    }
                }
                else if (this.BS_WIN_INDEX == 3) {
                    if (this.overType == 0) {
                        // With a mission the box is drawn and the page waits for overType to
                        // change. Without one the page ends at once.
                        if (this.miss != null) {
                            // mission progress box
                            graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                            final int width = CCanvas.selMImage1.getWidth();
                            final int height = CCanvas.selMImage1.getHeight();
                            final String progress = String.valueOf(this.miss.missionName) + "\uff1a" + this.miss.missionValue + "/" + this.miss.value[0];
                            final int boxY = (CCanvas.SCREEN_H >> 1) - (fontHeight >> 1);
                            final int boxWidth = CCanvas.canvas.s_Font.stringWidth(progress) + 20;
                            // The shift binds looser than the minus, so this is (SCREEN_W -
                            // boxWidth) / 2. For example a 200-pixel string gives boxWidth 220,
                            // and on a 480-wide screen boxX is 130.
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
                            CCanvas.drawRString(graphics, progress, CCanvas.canvas.SCREEN_ZX, CCanvas.SCREEN_H >> 1, 16776960, 1319735, 17);
                        }
                        else {
                            this.overType = 1;
                        }
                    }
                    if (this.overType == 1) {
                        // The battle goes back to state 1, which moves on to state 3 once isOver
                        // is set.
                        this.battleStatus = 1;
                        this.BS_WIN_INDEX = 0;
                        this.overType = 0;
                    }
                }
                graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                break;
            }
            // battle lost
            case 6: {
                if (this.backImage != null) {
                    CCanvas.drawImage(graphics, this.backImage, 0, 0, CCanvas.ANCHOR);
                }
                this.drawBackImg(graphics);
                graphics.translate(120, -40);
                for (int length = this.mates.length, i = 0; i < length; ++i) {
                    final BSprite mateSprite = this.mates[i].sprite;
                    CCanvas.canvas.drawAction(graphics, mateSprite, true, 0, 0);
                    // In revive mode an animation is drawn over each mate; only the call for the
                    // last mate passes true.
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
                    // setlive 0 offers the paid revive and moves to 1. 1 does nothing here, so the
                    // battle waits until it becomes 2 (revive) or 3 (game over).
                    if (MainMIDlet.setlive == 0) {
                        // offer a paid revive
                        MainMIDlet.setlive = 1;
                        CCanvas.smsID = 3;
                        if (MainMIDlet.isreadyOK) {
                            MainMIDlet.instance.buy(CCanvas.str3, CCanvas.str_GamePay3);
                        }
                        else {
                            BriviroActivity.instance.showTipText("\u8ba1\u8d39\u4fe1\u606f\u521d\u59cb\u5316\u672a\u5b8c\u6210\uff0c\u65e0\u6cd5\u4f7f\u7528\u590d\u6d3b\u529f\u80fd\uff01");
                            MainMIDlet.setlive = 0;
                            // Sprite data, tile script and the party are dropped along with the
                            // battle, so nothing from this game survives at the title.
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
                        MainMIDlet.setlive = 0;
                        this.setLive();
                        // Each revive uses up one from the CCanvas.isLive count.
                        --CCanvas.isLive;
                        this.PersonReliveTime = 1;
                    }
                    else if (MainMIDlet.setlive == 3) {
                        try {
                            if (this.GameOver == null) {
                                this.GameOver = Image.createImage("/shibai.png");
                            }
                            graphics.setClip(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
                            graphics.drawImage(this.GameOver, CCanvas.SCREEN_W >> 1, CCanvas.SCREEN_H >> 1, 3);
                            // On the game-over picture any touch on the screen returns to the
                            // title.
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
                    // Every mate comes back with full life and MP, standing at action 0, with all
                    // three status effects and their counters cleared.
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
                try {
                    if (this.PersonRelive == null) {
                        this.PersonRelive = Image.createImage("/fuhuo.png");
                    }
                    // The revive picture shows while PersonReliveTime is 1..29, so setting it to 1
                    // shows it for 29 frames; 0 or 30 and up resets it to 0.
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
}
