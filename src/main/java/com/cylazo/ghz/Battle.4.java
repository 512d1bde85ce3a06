package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle state for one fight: what is selected, the skill or item in use, and the per-frame
 * damage-number and animation drawing.
 */
public class Battle{
  public boolean istutorial;
  public boolean isOver = false;             
  public byte battleStatus = 0;       
  public byte drawSelIndex1 = 0;      
  
  
  public byte drawSelIndex2 = 0;

  
  public byte delayID1 = 1;           
  public byte delayID2 = 1;                  
  public byte selEnemyIndex = -1;     
  public boolean selOwn = false;         
  public byte selBattleIndex = 0;     
  public String info = "进入战斗 ";
  
  public Role srcRole = null;
  public Role destRole[] = null;
  public Skill skillAtt = null;          
  public boolean isDrawSkill = false;    
  public BSprite skillSprites[] = null;  
  public Role skillRoles[] = null;       
  public boolean ownAtt = false;         
  public boolean enemyAtt = false;       
  public Image jianImage = null;
  public Image baojiImage = null;
  public Image missImage = null;
  public Image lnumImage = null;
  
  public byte selSkillIndex = -1;    
  public byte skillStart = 0;        
  public byte skillEnd = 0;          
  public Good good = null;
  public BSprite goodSprites[] = null;
  public Role goodRoles[] = null;
  public boolean isDrawGS = false;
  public byte selGoodIndex = -1;
  public byte goodStart = 0;
  public byte goodEnd = 0;
  public short drawInfoY = -3;
  public boolean isKeyReleased = true;
  public boolean isxiImg = false;
  public Image xiImg = null;
  public boolean isJsSkill = false;
  public byte sayBattleID = 0;
  
  
  /**
   * Restores the selection for the current menu from sayBattleID. Skills and goods are listed in a
   * five-row window, shown as [start, end).
   */
  public void SayBattleAction(){
    BattleAction();
    int length;
    switch(selBattleIndex){
      case 0: 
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
            // An index of 5 or more scrolls the window so the selected row sits at the top. The
            // window is pulled back when fewer than five rows follow. With 12 skills, index 9
            // gives end 12 and start 7, while index 6 gives 6..11.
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
    if( skillAtt != null ){
      skillAtt.sprite.actionIndex = skillAtt.actID;
      skillAtt.sprite.frameIndex = 0;
      if( ownAtt ){
        // Tutorial casts cost no MP. The bar is still recomputed from the current value.
        if( istutorial){System.out.println("教程模式不耗蓝");}
        else {srcRole.mpValue -= skillAtt.hfV;}
        System.out.println(srcRole.mpValue+","+skillAtt.hfV);
        if( srcRole.mpValue <= 0 ){
          srcRole.mpValue = 0;
          srcRole.drawmpValue = 0;
        }
        else{
          // Bar width is on a 0..50 scale. Multiplying by 1000 first keeps precision in integer
          // division. For mpValue 30 and mp 120: 30000/120=250, times 50 is 12500, over 1000 is
          // 12. mp must be nonzero.
          srcRole.drawmpValue = (short)(((srcRole.mpValue * 1000)/srcRole.mp *50 )/ 1000);
        }
      }
    }
    if( destRole != null ){
      if( enemyAtt ){
        PlayerAttackMusic(destRole[0]);
      }
      for( int i = 0 ; i < destRole.length ; i ++ ){
        int attNum = CCanvas.random(2,srcRole.pAttD,srcRole.pAttU);
        if(enemyAtt){
            Mate mate = (Mate)destRole[i];
            // A defending mate doubles its defence on a roll below 80. The defend flag is spent by
            // this one hit either way.
            if(mate.isFanYu){
            int sui;
            sui = CCanvas.random(2,0,100);
              if(sui<80){
              attNum -= destRole[i].pf*2;
              }
              mate.isFanYu=false;
            }
            else
            attNum -= destRole[i].pf;}
        else
        attNum -= destRole[i].pf;
        // attAdd is a percentage multiplier and sJi a percentage reduction. For a roll of 100, pf
        // 20, attAdd 150 and sJi 10: 80, then 120, then 108.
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
        // The attribute of the first target scales the damage for every target: 1 gives +15%, 2
        // gives -15%.
        byte att = RoleAttribute(destRole[0]);

        if( att == 1 ){
          attNum = attNum*115/100;
        }
        else if(att == 2) {
          attNum = attNum*85/100;
        }
        // Damage is never below 1 here, so a hit always shows a number. The isJsSkill override
        // below replaces it with the target's full life.
        if( attNum <= 0 ){
          attNum = 1;
        }
        if( isJsSkill ){//伤害等于目标的生命上限
          attNum = destRole[i].life;
        }
        System.out.println("SkillAtt:"+attNum);
        // A fresh 7-digit buffer is filled for drawAttInfo to render above the target.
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
        // At most one status is applied per target. MB, then ZD, then BD each get their own fresh
        // roll only if the earlier ones failed, so later chances are effectively lower. Applying
        // one clears the other two.
        if( CCanvas.random(2,0,100) < skillAtt.mebiJI ){
          BSprite bs = destRole[i].sprite;
          byte index = 0;
          if(destRole[i] instanceof Mate){
            // The status animation index depends on whether the target is a Mate or a Monster and
            // on its sprite type. The status is set only when that action has frames.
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
         // BD is cleared on a hit that applies no new status.
         if( destRole[i].isBD ){destRole[i].isBD=false;destRole[i].bdNum = 0;
         }
        }
      }
    }
  }
  /**
   * A dead role can only receive a reviving good (isFuH). Otherwise the item has no effect.
   */
  public void UseGood(Role role){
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
      // The percentage restore is applied before the flat amount, and both are capped at the
      // maximum. For life 200, 50% and +30: +100, then +30.
      if( good.lifeHuFuJI > 0 ){    
        role.lifeValue += (role.life * good.lifeHuFuJI / 100);
      }
      role.lifeValue += good.lifeHuFuV;
      if( role.lifeValue > role.life ){
        role.lifeValue = role.life;
      }
      // Above 20% of max life, the sprite goes back to its idle action 0.
      int tmp = role.life * 2 / 10;
      if( role.lifeValue > tmp ){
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
      if( good.isFuH ){ 
        role.isLive = true;
        role.sprite.actionIndex = 0;
        role.sprite.srcActIndex = 0;
        role.sprite.frameIndex = 0;
      }
      if( good.isTaoTu ){ 
        System.out.println("退出战斗");
        info="退出战斗";
        isOver = true;
        battleStatus = 1;
      }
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
      // Type 2 goods damage the target and may add one status. They use the same action indices as
      // the Monster branch in SkillAtt.
      if( good.type == 2 ){ 
        role.lifeValue -= good.attAdd;
        byte index = 0;
        if( good.isAddZD ){
          if( role.sprite.type == 1 ){
            index = 7;
          }
          else if( role.sprite.type == 2 ){
            index = 5;
          }
          if( role.sprite.ani.actions[index].length > 0 ){
            role.sprite.srcActIndex = (byte)index;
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
            role.sprite.srcActIndex = (byte)index;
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
            role.sprite.srcActIndex = (byte)index;
            role.isBD = true;       
            role.bdNum = 2;         
            role.isMB = false;
            role.mbNum = 0;
            role.isZD = false;
            role.zdNum = 0;
          }
        }
      }
      // srcActIndex is final only after setRoleAction. It is then copied into the playing action.
      setRoleAction(role);
      role.sprite.actionIndex = role.sprite.srcActIndex;
      role.sprite.frameIndex = 0;
    }
  }

  public void UseGoodEnd(){
    // Read before good is cleared. Decides whether using the item ends the turn (AI runs) or the
    // player keeps selecting.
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

  /**
   * Returns the skill sprite to its start position and hides it (actionIndex -1). Then charges MP,
   * clears the targets, resets the special gauge and hands over to BattleAI.
   */
  public void UseSkillEnd(){
    skillAtt.sprite.x = skillAtt.sprite.sx;
    skillAtt.sprite.y = skillAtt.sprite.sy;
    skillAtt.sprite.actionIndex = -1;
    skillAtt.sprite.frameIndex = 0;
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
 * Splits attNum into seven decimal digits, most significant first. 1234 becomes {0,0,0,1,2,3,4}.
 * role.att must hold at least 7 entries.
 */
public void addAttValue(Role role,int attNum){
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
  public Music addMusic(byte index){
    Music m = new Music(); 
    m.bass_wFixFlashBug();
    m.InitWPlayer(index);
    return m;
  }
  /**
   * actions[aIndex] stores (delay, frame id) pairs, so the frame count is length>>1. A length of 8
   * gives 4 frames, and frame 2 reads its delay at [4] and its id at [5]. fIndex wraps to 0 at the
   * count.
   */
  public void drawAction(Graphics g, Animation ani, byte aIndex, byte fIndex, byte loop, boolean isAnimation,int sx,int sy,boolean mirror,int alpha, byte num ){
    if( aIndex < ani.actions.length ){
      if( fIndex == (ani.actions[aIndex].length >> 1) ){
        fIndex = 0;
      }
      if( fIndex < (ani.actions[aIndex].length >> 1) ){
        byte delay = (byte)ani.actions[aIndex][fIndex << 1];
        CCanvas.canvas.drawFrame( g, ani, ani.actions[aIndex][(fIndex << 1) + 1], sx, sy, mirror,alpha );
        // loop counts ticks up to the frame's delay before the frame advances. Frames advance only
        // when isAnimation is set.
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
      // The fIndex and loop parameters are local copies, so the new values go back into the field
      // pair chosen by num.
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
public void drawAlert( Graphics g ){
  String[] strs = new String[1]; 
  strs[0] = "非复活性道具！";
  
  // Half the width of the 7-character message plus padding, taken from the screen centre, centres
  // the box.
  int alertW = (CCanvas.FONT_WIDTH * 7 >> 1) + 10;
  alertW = (CCanvas.SCREEN_W >> 1) - alertW;
  CCanvas.drawRectString( g,CCanvas.selMImage1,strs,alertW, CCanvas.SCREEN_H >> 1,10, 5, 0x244161, 0xFFFF00, 0 );
}
public void drawAttInfo(Graphics g,Role role){
  if( role.att != null ){
      if(!role.isSanBi){
        if( role.isBaoJi ){
          CCanvas.drawImage(g,baojiImage , role.sprite.x-45, role.sprite.y - role.infoY-40, CCanvas.ANCHOR );}
        int xOffset = 0;
        
        boolean isOut = false;
        // Leading zero digits are skipped. Once a nonzero digit is seen, all following digits,
        // zeros included, are drawn. A value of all zeros draws no number.
        for( int i = 0 ; i < role.att.length ; i ++ ){
          if( !isOut && role.att[i] != 0 ){
            isOut = true;
          }
          if( isOut ){
            if( role.isBaoJi ){
                CCanvas.drawImage(g, jianImage, role.sprite.x-10 , role.sprite.y - role.infoY+8, CCanvas.ANCHOR );
                // lnumImage is a strip of 15x20 glyphs. Digit d is cut from x = d*15.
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
        // isDrawLNI is on from the first frame of the count and off from the third.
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
        // The number rises 5 pixels each frame it is drawn.
        role.infoY += 5;
      }
      else
      {
        CCanvas.drawImage(g, missImage, role.sprite.x-5 , role.sprite.y - role.infoY-20, CCanvas.ANCHOR );   
      }
    }
}
public void drawBackImg( Graphics g ){
  if( isxiImg ){
    // The image is loaded on first use and released when isxiImg is off.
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
}
