/*
 * Plays a fixed opening cutscene made of several scenes. CGAction loads the images and moves
 * positions and counters for the scene in CG_NUM. drawCG paints the scene in CG_Status and, when
 * that scene's counter reaches its end value, runs a CCanvas.Screenshots transition and switches
 * to the next scene. downCG holds the scene to enter next, so starting from scene 1 with downCG at
 * its initial 2, the chain runs 1, 2, 3, 4, 3, 5, 6 and then 0, where nothing is drawn. The
 * counters cg1Num and drawGTNum are reused across scenes, some advanced only in CGAction and
 * others only in drawCG, so both methods must keep being called for a scene to finish.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CG {
    
    /**
     * Scene painted by drawCG; 0 matches no case, so only the font is set.
     */
    public byte CG_Status = 0;
    
    public short cgbx1 = 0;
    public short cgby1 = 0;
    /**
     * Vertical offset at which drawCGBack tiles cgBackImg1; grown by CGBossDown during the
     * descent.
     */
    public short cgby = 0;
    public Image cgBackImg1 = null;
    public Image cgBackImg2 = null;
    public Image[] cg1Img = null;
    public short[] cg1X = null;
    public short[] cg1Y = null;
    /**
     * Per-scene tick counter, reset to 0 at most scene changes; as a byte it is capped (127 in
     * scene 2, 18 in scene 6) or cycled through 1 to 6 by CGGTAction, so it never wraps.
     */
    public byte cg1Num = 0;
    /**
     * Scene whose logic CGAction runs; cases 1 and 3 reset it to 0 after their one-time setup, and
     * drawCG sets it together with CG_Status on every scene change.
     */
    public byte CG_NUM = 0;
    /**
     * Text shown by scene 3; set by the scene before it and cleared when scene 3 ends.
     */
    public String info = "";
    public short infoY = 0;
    public boolean isUp = true;
    
    public BSprite gtSprite = null;
    /**
     * Second counter: scene 4 counts it in drawCG up to 54, and scene 5 uses it as the step index
     * of the boss sequence.
     */
    public byte drawGTNum = 0;
    
    /**
     * Scene to switch to after the current exit transition; starts at 2, and scene 3 sets it back
     * to 3 so the scene after the text returns to text.
     */
    public byte downCG = 2;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    
    public Image cgBossImg1 = null;
    public Image cgBossImg2 = null;
    public Image cgBossImg3 = null;
    
    public short cgBossX1 = 0;
    public short cgBossY1 = 0;
    
    public short cgBossX2 = 0;
    public short cgBossY2 = 0;
    
    public short cgBossX3 = 0;
    public short cgBossY3 = 0;
    /**
     * Set after the first pass through scene 5's shake steps, so the second pass ends the shake
     * and starts the descent.
     */
    public boolean isCGBossDown = false; 
    
    /**
     * Pixels moved per CGBossDown call, one eighth of cgBackImg2's height.
     */
    public short cgBDSpeed = 0;
    
    public void CGAction() {
        switch (this.CG_NUM){ 
        case 1:
            this.cgBackImg1 = CCanvas.createImage("/cg0");
            this.cgBackImg2 = CCanvas.createImage("/cg1");
            // Starts 3 px left of the screen edge, with its lower edge on the screen bottom.
            this.cgbx1 = -3;
            this.cgby1 = (short) ((CCanvas.SCREEN_H) -this.cgBackImg2.getHeight());
            this.CG_NUM = 0;
        break; 
        case 2:
            if(this.cg1Img == null){ 
                this.cg1Img = new Image[6];
                this.cg1X = new short[6];
                this.cg1Y = new short[6];
                // Layout around cX, which is half the screen width plus 10. Image 0 is centred on
                // cX and image 1 starts 10 px right of cX. Image 3 ends at image 0's left edge and
                // image 2 ends 5 px past it. Images 4 and 5 wait just off the left and right
                // edges, bottom-aligned. The rest start just below the screen.
                short cX = (short) ((CCanvas.SCREEN_W >> 1) + 10);
                for(int i = 0; i < 6; i++){ 
                    this.cg1Img[i] = CCanvas.createImage("/cg" + (i+2));
                    this.cg1Y[i] = (short) CCanvas.SCREEN_H;
                    if(i == 0){ 
                        this.cg1X[i] = (short) (cX -(this.cg1Img[i].getWidth() >> 1));
                    } else if(i == 1){ 
                        this.cg1X[i] = (short) (cX + 10);
                    } else if(i == 2){ 
                        this.cg1X[i] = (short) (this.cg1X[0] - this.cg1Img[i].getWidth() + 5);
                    } else if(i == 3){ 
                        this.cg1X[i] = (short) (this.cg1X[0] - this.cg1Img[i].getWidth());
                    } else if(i == 4){ 
                        this.cg1X[i] = (short) (-this.cg1Img[i].getWidth());
                        this.cg1Y[i] = (short) (CCanvas.SCREEN_H - this.cg1Img[i].getHeight());
                    } else if(i == 5){ 
                        this.cg1X[i] = (short) (CCanvas.SCREEN_W);
                        this.cg1Y[i] = (short) (CCanvas.SCREEN_H - this.cg1Img[i].getHeight());
                    }
                }
            } else { 
                // Images move only on even ticks, one after another. Image 0 rises by height/8 on
                // ticks 0 to 14, which is 8 steps or its full height. Images 1, 2 and 3 then each
                // rise by height/4 four times. Image 4 slides in on ticks 38 to 44, image 5 on
                // ticks 46 to 52. The shifts truncate, so a size that is not a multiple of the
                // divisor ends short by the dropped remainder.
                if(this.cg1Num < 14){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[0] -= (this.cg1Img[0].getHeight() >> 3);
                    }
                } else if(this.cg1Num < 16){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[0] -= (this.cg1Img[0].getHeight() >> 3);
                        this.cg1Y[1] -= (this.cg1Img[1].getHeight() >> 2);
                    }
                } else if(this.cg1Num < 22){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[1] -= (this.cg1Img[1].getHeight() >> 2);
                    }
                } else if(this.cg1Num < 29){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[2] -= (this.cg1Img[2].getHeight() >> 2);
                    }
                } else if(this.cg1Num < 30){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[2] -= (this.cg1Img[2].getHeight() >> 2);
                        this.cg1Y[3] -= (this.cg1Img[3].getHeight() >> 2);
                    }
                } else if(this.cg1Num < 38){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[3] -= (this.cg1Img[3].getHeight() >> 2);
                    }
                } else if(this.cg1Num < 38){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1Y[3] -= (this.cg1Img[3].getHeight() >> 2);
                        this.cg1X[4] += (this.cg1Img[4].getWidth() >> 2);
                    }
                } else if(this.cg1Num < 45){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1X[4] += (this.cg1Img[4].getWidth() >> 2);
                    }
                } else if(this.cg1Num < 53){
                    if(this.cg1Num % 2 == 0){ 
                        this.cg1X[5] -= (this.cg1Img[5].getWidth() >> 2);
                    }
                }
                // Stops at 127, the byte maximum, so the count cannot turn negative while drawCG
                // waits for it to pass 60.
                if(this.cg1Num < 127){ 
                    this.cg1Num++;
                }
            }
        break;
        case 3://文字
            // Centres the text block vertically, rows spaced as drawCG draws them. With 45
            // characters, 10 per row and 12-pixel fonts, the 5 rows of 17 px make a block 80 px
            // tall that starts 40 px above the screen middle.
            this.infoY = (short) ((CCanvas.SCREEN_H >> 1) - (((((this.info.length() + CCanvas.FONT_ROW_SIZE - 1) / CCanvas.FONT_ROW_SIZE) * (CCanvas.FONT_HIGHT + 5) - 5) >> 1)));
            this.CG_NUM = 0;
        break; 
        case 4:
            // Loads only once: CGGTAction's reset to 0 is always followed by the increment below,
            // so cg1Num never returns to 0 here.
            if(this.cg1Num == 0){ 
                this.gtSprite = new BSprite();
                Animation tAni = new Animation(new String[]{"cg15"}); 
                CCanvas.canvas.LoadAnimation(tAni, "cg15.dat");
                this.gtSprite.ani = tAni;
                this.gtSprite.x = (short) (CCanvas.SCREEN_W >> 1);
                this.gtSprite.y = (short) ((CCanvas.SCREEN_H >> 1) + 20);
                this.gtSprite.actionIndex = 0;
                this.gtSprite.frameIndex = 0;
            } else { 
                CGGTAction();
            }
            this.cg1Num++;
        break; 
        case 5:
            // After the second pass through steps 5 to 13, steps 14 to 29 run the descent instead
            // of the shake.
            if(this.isCGBossDown == true && this.drawGTNum >= 14){
                if(this.drawGTNum < 30){ 
                    CGBossDown();
                    this.drawGTNum++;
                }
            } else { 
                if(this.drawGTNum == 0){ 
                    if(this.cgBossImg1 == null){ 
                        this.cgBossImg1 = CCanvas.createImage("/cg8");
                        this.cgBossX1 = -2;
                        // Placed 70 px lower than resting on top of the bottom-aligned cgBackImg2.
                        this.cgBossY1 = (short) (CCanvas.SCREEN_H - this.cgBackImg2.getHeight() - this.cgBossImg1.getHeight() + 70);
                    }
                } else if(this.drawGTNum == 3 || this.drawGTNum == 4){ 
                    this.cgBossY1 += 2;
                } else if(this.drawGTNum == 5){
                    this.cgBossX1--;
                    this.cgBossY1++;
                } else if(this.drawGTNum == 6){ 
                    this.cgBossX1--;
                    this.cgBossY1++;
                } else if(this.drawGTNum == 7){ 
                    this.cgBossX1 += 2;
                    this.cgBossY1 -= 2;
                } else if(this.drawGTNum == 8){ 
                    this.cgBossX1++;
                    this.cgBossY1++;
                } else if(this.drawGTNum == 9){ 
                    this.cgBossX1++;
                    this.cgBossY1++;
                } else if(this.drawGTNum == 10){ 
                    this.cgBossX1 -= 2;
                    this.cgBossY1 -= 2;
                } else if(this.drawGTNum == 11){ 
                    this.cgBossY1++;
                } else if(this.drawGTNum == 12){ 
                    this.cgBossY1++;
                    this.cgBossX1++;
                } else if(this.drawGTNum == 13){ 
                    this.cgBossY1 -= 2;
                    this.cgBossX1 -= 2;
                }
                CGGTAction();
                this.cg1Num++;
                if(this.drawGTNum < 13){ 
                    this.drawGTNum++;
                } else if(this.drawGTNum == 13){ 
                    if(this.isCGBossDown == true){ 
                        this.drawGTNum = 14;
                    } else { 
                        this.isCGBossDown = true;
                        this.cgBDSpeed = (short) (this.cgBackImg2.getHeight() >> 3);
                        this.drawGTNum = 5;
                    }
                }
            }
            // From step 14 on, CGGTAction is no longer called here, so nulling cg1X and cg1Y
            // cannot reach its loops. drawCGBack and CGBossDown skip the nulled fields.
            if(this.drawGTNum == 20){ 
                this.cgBackImg2 = null;
                for(int i = 0; i < this.cg1Img.length; i++){ 
                    this.cg1Img[i] = null;
                }
                this.cg1Img = null;
                this.cg1X = null;
                this.cg1Y = null;
                CCanvas.canvas.AnimationDispose(this.gtSprite.ani);
                this.gtSprite.ani = null;
                this.gtSprite = null;
            }
        break; 
        case 6:
            if(this.cg1Num == 0){ 
                this.cgBossImg2 = CCanvas.createImage("/cg13");
                // Setting X to half the screen width minus the image width puts the right edge at
                // the centre, and drawCG adds a second copy from there. With a 240 px screen and a
                // 60 px image, the pair spans 60 to 180.
                this.cgBossX2 = (short) ((CCanvas.SCREEN_W >> 1) - this.cgBossImg2.getWidth());
                this.cgBossY2 = 10;
            } else if(this.cg1Num == 4){ 
                this.cgBossY2 -= 8;
            } else if(this.cg1Num == 6){ 
                this.cgBossY2 -= 3;
            } else if(this.cg1Num == 8){ 
                this.cgBossImg2 = CCanvas.createImage("/cg14");
                this.cgBossX2 = (short) ((CCanvas.SCREEN_W >> 1) - this.cgBossImg2.getWidth());
                this.cgBossY2 = 15;
            } else if(this.cg1Num == 9){
                this.cgBossImg3 = CCanvas.createImage("/cg9");
                this.cgBossX3 = (short) ((CCanvas.SCREEN_W >> 1) - this.cgBossImg3.getWidth());
                this.cgBossY3 = 100;
            } else if(this.cg1Num == 11){
                this.cgBossImg3 = CCanvas.createImage("/cg10");
                this.cgBossX3 = (short) ((CCanvas.SCREEN_W >> 1) - this.cgBossImg3.getWidth());
                this.cgBossY3 = 80;
            } else if(this.cg1Num == 13){
                this.cgBossImg3 = CCanvas.createImage("/cg11");
                this.cgBossX3 = (short) ((CCanvas.SCREEN_W >> 1) - this.cgBossImg3.getWidth());
                this.cgBossY3 = 50;
            }
            // Holds at 18, the value drawCG waits for to end the cutscene.
            if(this.cg1Num < 18){ 
                this.cg1Num++;
            }
        break;
        }
    }
    
    /**
     * Moves the background layers and boss image down by cgBDSpeed and the sprite up. cgby grows
     * until it reaches cgBackImg1's height, then is clamped 10 px short of it. With height 100 and
     * speed 24 it goes 0, 24, 48, 72, 96, then 120 becomes 90, and each later call turns 114 back
     * into 90.
     */
    public void CGBossDown(){ 
        this.cgby1 += this.cgBDSpeed;
        if(this.cgby < this.cgBackImg1.getHeight()){ 
            this.cgby += this.cgBDSpeed;
        }
        if(this.cgby >= this.cgBackImg1.getHeight()){ 
            this.cgby = (short) (this.cgBackImg1.getHeight() - 10);
        }
        if(this.cg1Y != null){
            for(int i = 0; i < this.cg1Y.length; i++){ 
                this.cg1Y[i] += this.cgBDSpeed;
            }
        }
        if(this.gtSprite != null){
            this.gtSprite.y -= this.cgBDSpeed;
        }
        this.cgBossY1 += this.cgBDSpeed;
    }
    
    /**
     * Drops the background and boss images, requests a collection, then passes 10 to
     * CCanvas.waitAnyTime. cgBackImg2, the scene-two images and the sprite are released earlier,
     * in scene 5 at step 20.
     */
    public void CGDispose(){ 
        this.cgBackImg1 = null;
        this.cgBossImg1 = null;
        this.cgBossImg2 = null;
        this.cgBossImg3 = null;
        System.gc();
        CCanvas.waitAnyTime(10L);
    }
    
    /**
     * Applies step cg1Num of a six-step shake. Over steps 1 to 6 every moved coordinate sums to
     * zero (cgbx1 moves +1, +1, −2, 0, +1, −1), so the picture returns to its start. Step 6 resets
     * cg1Num to 0 and callers increment it next, restarting at 1. cg1X and cg1Y must already be
     * allocated.
     */
    public void CGGTAction(){ 
        if(this.cg1Num == 1){ 
            this.cgbx1++;
            for(int i = 0; i < this.cg1Y.length; i++){ 
                this.cg1Y[i]++;
            }
        } else if(this.cg1Num == 2){ 
            this.cgbx1++;
            for(int i = 0; i < this.cg1Y.length; i++){ 
                this.cg1Y[i]++;
            }
        } else if(this.cg1Num == 3){ 
            this.cgbx1 -= 2;
            for(int i = 0; i < this.cg1Y.length; i++){ 
                this.cg1Y[i] -= 2;
            }
        } else if(this.cg1Num == 4){
            this.cgby1++;
            for(int i = 0; i < this.cg1X.length; i++){ 
                this.cg1X[i]++;
            }
        } else if(this.cg1Num == 5){
            this.cgby1++;
            this.cgbx1++;
            for(int i = 0; i < this.cg1X.length; i++){ 
                this.cg1X[i]++;
                this.cg1Y[i]++;
            }
        } else if(this.cg1Num == 6){ 
            this.cgby1 -= 2;
            this.cgbx1--;
            for(int i = 0; i < this.cg1X.length; i++){ 
                this.cg1X[i] -= 2;
                this.cg1Y[i]--;
            }
            this.cg1Num = 0;
        }
    }
    
    /**
     * Paints the current scene and, at its end condition, keeps calling CCanvas.Screenshots until
     * it returns true; only then are the scene fields switched.
     */
    public void drawCG(Graphics g){
        g.setFont(this.font);
        switch (this.CG_Status) {
            case 1:
                drawCGBack(g);
                if(CCanvas.Screenshots(g, 1, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                    // Scene 1 leaves to downCG, which is 2 at first, and sets downCG to 3 so scene
                    // 2 leads to the text scene.
                    this.CG_Status = this.downCG;
                    this.CG_NUM = this.downCG;
                    this.downCG = 3;
                }
            break; 
            case 2:
                drawCGBack(g);
                // Waits until scene 2's logic has counted past 60, after the last image finished
                // moving at tick 52.
                if(this.cg1Num > 60){ 
                    if(CCanvas.Screenshots(g, 0, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.CG_Status = this.downCG;
                        this.CG_NUM = this.downCG;
                        this.info = "一段惊险离奇的经历，一场精心策划的阴谋，一群同心协力的伙伴，让初下西洋的郑和正面临着一场巨大的考验。";
                        this.cg1Num = 0;
                        this.downCG = 4;
                    }
                }
            break;
            case 3:
                g.setColor(16434981);
                int rowY = this.infoY;
                // Splits info into rows of FONT_ROW_SIZE characters drawn from x = 15, with the
                // last row taking what remains. For example, 23 characters with rows of 10 give
                // rows 0–9, 10–19 and 20–22.
                for(int i = 0; i <= this.info.length(); i +=CCanvas.FONT_ROW_SIZE){ 
                    if(CCanvas.FONT_ROW_SIZE + i >= this.info.length()){
                        g.drawString(this.info.substring(i, this.info.length()), 15, rowY, 0);
                    } else { 
                        g.drawString(this.info.substring(i, CCanvas.FONT_ROW_SIZE + i), 15, rowY, 0);
                    }
                    rowY += (CCanvas.FONT_HIGHT + 5);
                }
                // cg1Num 0 runs the entry transition; the counter then runs from 1 to 50, and at
                // 50 the exit transition hands over to downCG.
                if(this.cg1Num == 0){
                    if(CCanvas.Screenshots(g, 1, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.cg1Num = 1;
                    }
                } else if(this.cg1Num == 50){ 
                    if(CCanvas.Screenshots(g, 0, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.CG_Status = this.downCG;
                        this.CG_NUM = this.downCG;
                        // Unless the text ends the cutscene (downCG 0), the next scene returns to
                        // text afterwards; this is how scene 4 reaches the second text.
                        if(this.downCG != 0){ 
                            this.downCG = 3;
                        }
                        this.info = "";
                        this.cg1Num = 0;
                    }
                } else { 
                    this.cg1Num++;
                }
            break;
            case 4:
                drawCGBack(g);
                if(this.cg1Num == 0){ 
                    if(CCanvas.Screenshots(g, 1, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.cg1Num = 1;
                    }
                }
                // Scene 4 lasts 54 drawCG calls while CGAction shakes the picture; the sprite
                // stays loaded and is still drawn in scene 5.
                if(this.drawGTNum == 54){ 
                    if(CCanvas.Screenshots(g, 0, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.CG_Status = this.downCG;
                        this.CG_NUM = this.downCG;
                        this.info = "面对强大的敌人，到底是放弃还是坚持，在这场力量悬殊的生死较量之中，死亡的阴影笼罩在每个人的头上。";
                        this.downCG = 5;
                        this.cg1Num = 0;
                        this.drawGTNum = 0;
                    }
                } else { 
                    this.drawGTNum++;
                }
            break;
            case 5:
                // Tiles cgBackImg1 six times at x = 0, 40, … 200 along the top, under drawCGBack's
                // copy at cgby, which slides down during the descent.
                for(int i = 0; i < 240; i += 40){
                    g.drawImage(this.cgBackImg1, i, 0, 0);
                }
                drawCGBack(g);
                if(this.drawGTNum == 0){ 
                    if(CCanvas.Screenshots(g, 1, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.drawGTNum = 1;
                    }
                }
                // Step 26 falls inside the descent (steps 14 to 29), so scene 6 begins before step
                // 30. Resetting cg1Num makes scene 6 load its first picture on its next tick.
                if(this.drawGTNum == 26){ 
                    this.CG_Status = 6;
                    this.CG_NUM = 6;
                    this.downCG = 0;
                    this.cg1Num = 0;
                    this.drawGTNum = 0;
                }
            break;
            case 6:
                if(this.cgBackImg1 != null){ 
                    for(int i = 0; i < 240; i += 40){
                        g.drawImage(this.cgBackImg1, i, 0, 0);
                        g.drawImage(this.cgBackImg1, i, this.cgby, 0);
                    }
                }
                if(this.cgBossImg1 != null){ 
                    g.drawImage(this.cgBossImg1, this.cgBossX1, this.cgBossY1, 0);
                    CCanvas.drawRegion(g, this.cgBossImg1, 0, 0, 126, 505, 2, this.cgBossX1 + 126, this.cgBossY1, 0);
                }
                // The second boss picture appears only from tick 2 of scene 6.
                if(this.cgBossImg2 != null && this.cg1Num >= 2){ 
                    g.drawImage(this.cgBossImg2, this.cgBossX2, this.cgBossY2, 0);
                    int wi = this.cgBossImg2.getWidth();
                    CCanvas.drawRegion(g, this.cgBossImg2, 0, 0, wi, this.cgBossImg2.getHeight(), 2, this.cgBossX2 + wi, this.cgBossY2, 0);
                }
                if(this.cgBossImg3 != null){ 
                    g.drawImage(this.cgBossImg3, this.cgBossX3, this.cgBossY3, 0);
                    int wi = this.cgBossImg3.getWidth();
                    CCanvas.drawRegion(g, this.cgBossImg3, 0, 0, wi, this.cgBossImg3.getHeight(), 2, this.cgBossX3 + wi, this.cgBossY3, 0);
                }
                // Tick 18 is where scene 6's logic stops counting; after the exit transition all
                // counters and scene fields return to 0, ending the cutscene.
                if(this.cg1Num == 18){ 
                    if(CCanvas.Screenshots(g, 0, 0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H, CCanvas.SCREEN_MEASURE, CCanvas.SCREEN_TIME, CCanvas.INTERVAL)){
                        this.CG_Status = 0;
                        this.CG_NUM = 0;
                        this.downCG = 0;
                        this.cg1Num = 0;
                        this.drawGTNum = 0;
                        this.cgBossImg3 = null;
                    }
                }
            break;
        }
    }
    
    /**
     * Paints the shared layers back to front: tiled background, boss image, sprite, cgBackImg2,
     * then the scene-two images. A layer is skipped while its field is null, so scenes that loaded
     * only some layers can use it. Steps 11, 13, 21 and 25 draw a full-screen white fill under the
     * boss image.
     */
    public void drawCGBack(Graphics g){
        if(this.cgBackImg1 != null){ 
            for(int i = 0; i < 240; i += 40){
                g.drawImage(this.cgBackImg1, i, this.cgby, 0);
            }
        }
        if(this.cgBossImg1 != null){ 
            if(this.drawGTNum == 11 || this.drawGTNum == 13 || this.drawGTNum == 21 || this.drawGTNum == 25){ 
                g.setColor(0xffffff);
                g.fillRect(0, 0, CCanvas.SCREEN_W, CCanvas.SCREEN_H);
            }
            g.drawImage(this.cgBossImg1, this.cgBossX1, this.cgBossY1, 0);
            // Draws a 126 by 505 region with transform 2 directly right of the first copy, at x +
            // 126.
            CCanvas.drawRegion(g, this.cgBossImg1, 0, 0, 126, 505, 2, this.cgBossX1 + 126, this.cgBossY1, 0);
        }
        if(this.gtSprite != null){
            CCanvas.canvas.drawAction(g, gtSprite, true, 0, 0);
        }
        if(this.cgBackImg2 != null){ 
            g.drawImage(this.cgBackImg2, this.cgbx1, this.cgby1, 0);
            CCanvas.drawRegion(g, this.cgBackImg2, 0, 0, 122, 192, 2, this.cgbx1 + 122, this.cgby1, 0);
        }
        if(this.cg1Img != null){ 
            for(int i = 0; i < this.cg1Img.length; i++){ 
                g.drawImage(this.cg1Img[i], this.cg1X[i], this.cg1Y[i], 0);
                // Only image 3 gets the extra copy, a 43 by 89 region placed at its right edge.
                if(i == 3){ 
                    CCanvas.drawRegion(g, this.cg1Img[i], 0, 0, 43, 89, 2, this.cg1X[i] + 43, this.cg1Y[i], 0);
                }
            }
        }
    }
}
