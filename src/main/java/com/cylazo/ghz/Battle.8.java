package com.cylazo.ghz;

/**
 * Turn-by-turn battle animation for one attack: srcRole hits destRole, driven step by step through
 * ATT_TYPE states 0 to 6 by repeated calls to updataBattleAI.
 */
public class Battle {
	public Mate[] mates=null;													//队友
	public EnemyTeam enemyTeam=null;											//敌人队伍
	public byte battleStatus=0;													//战斗状态		
	public Role srcRole=null;
	public Role[] destRole=null;												//目标
	public Skill skillAtt=null;													//选择的技能
	public boolean isDrawSkill=false;											//是否绘制武功
	public boolean ownAtt=false;
	public boolean enemyAtt=false;
	public boolean telAtt=false;												//是否有追击攻击
	public byte ATT_TYPE=0;
	
	public boolean isxiImg=false;	 											//吸血
	
    /**
     * Advances the current attack by one step; does nothing until both srcRole and destRole are
     * set. Cases 1 and 2 read only destRole[0], so destRole must hold at least one role.
     */
    public void updataBattleAI() {
    	int size=0;
    	if(srcRole!=null&&destRole!=null){
    		battleStatus=4;
    		switch (ATT_TYPE) {
			case 0:
				//技能攻击动画设置
	                if(skillAtt!=null)
	                	PlayerSexMusic(srcRole);
	                else
	                	PlayerNormalAtt(srcRole);
				// A type-1 sprite walks up to its target (state 1). A type-2 sprite is placed
				// directly and its skill is set up here.
				if(srcRole.sprite.type==1){
					srcRole.sprite.actionIndex=1;
					srcRole.sprite.frameIndex=0;
					ATT_TYPE=1;
				}else if(srcRole.sprite.type==2) {
					if(ownAtt){
						//队友处理
							if(destRole.length==1){
								destRole[0].sprite.x=60;
							    destRole[0].sprite.y=270;
							}
							if(skillAtt!=null){
								// Combo skill: each call moves every live mate 10 pixels toward
								// the gather row y=200. The attacker heads for x=140 and the
								// others for x=180, 220, 260 in array order. The state stays at 0
								// until all of them have arrived.
								if (skillAtt.isHeTi) {
									short y=200;
									size=mates.length;
									boolean isCome=true;
									for (int i = 0,x=180; i < size; i++) {
										Mate mate=mates[i];
										if(mate.isLive){
											mate.sprite.actionIndex=0;
											mate.sprite.frameIndex=0;
											if(mate.sprite.y<y){
												mate.sprite.y+=10;
												// Clamp so a 10-pixel step cannot pass the target
												// and leave the sprite bouncing around it.
												if(mate.sprite.y>y)mate.sprite.y=y;
											}else if(mate.sprite.y>y){
												mate.sprite.y-=10;
												if(mate.sprite.y<y)mate.sprite.y=y;
											}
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
									
								 // All live mates are in place: combo values are spent and helpers
								 // switch to their assist pose before the skill starts.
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
							srcRole.sprite.y=270;
							if(destRole.length==1){
								destRole[0].sprite.x=180;
								destRole[0].sprite.y=270;
							}
							setSkillAtt();
						   
					}
			}
				
				break;
			case 1:
				//接近目标
				if(ownAtt){
					// Stops once within 30 pixels of the target. For example, attacker x=180 and
					// target x=60 move 160, 140, 120, 100, 80, then stop because 90 < 80 is false.
					if((destRole[0].sprite.x+30)<srcRole.sprite.x)
						srcRole.sprite.x-=20;
				}else if(enemyAtt){
					if((destRole[0].sprite.x-30)>srcRole.sprite.x)
						srcRole.sprite.x+=20;
				}
				if(destRole[0].sprite.y<srcRole.sprite.y)
				{
					srcRole.sprite.y-=15;
					// y is clamped to the target's y because the attack only starts on exact y
					// equality.
					if(srcRole.sprite.y<destRole[0].sprite.y)srcRole.sprite.y=destRole[0].sprite.y;
				}
				else if(destRole[0].sprite.y>srcRole.sprite.y)
				{
					srcRole.sprite.y+=15;
					if(srcRole.sprite.y>destRole[0].sprite.y)srcRole.sprite.y=destRole[0].sprite.y;
				}
				if(ownAtt){
					// Attack starts only when in range and on the same row. The target is nudged
					// 10 pixels back as a hit reaction.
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
					if((destRole[0].sprite.x-30)<=srcRole.sprite.x&&destRole[0].sprite.y==srcRole.sprite.y){
					ATT_TYPE=2;
					if(skillAtt!=null)
						srcRole.sprite.actionIndex=skillAtt.actID;
					else
						srcRole.sprite.actionIndex=2;	
					 srcRole.sprite.frameIndex=0;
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
			case 2:
				//攻击动画绘制中
				if(srcRole.sprite.isDrawOver)
				if(srcRole.sprite.type==1)//主角部分
				{
				
					ATT_TYPE=3;
					srcRole.sprite.actionIndex=3;
					srcRole.sprite.frameIndex=0;
					// Death pose depends on which side attacked and on sprite type. It is stored
					// in srcActIndex, the pose that roles are reset to later.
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
					// The target snaps back to its home position (sx, sy) once the attacker's hit
					// animation ends.
					destRole[0].sprite.x=destRole[0].sprite.sx;
					destRole[0].sprite.y=destRole[0].sprite.sy;
				}
				else if(srcRole.sprite.type==2)//队友部分
				{
					srcRole.sprite.actionIndex=0;
					srcRole.sprite.frameIndex=0;

					if(enemyAtt)
					{
					   if(destRole.length==1)
					   Aidcare();
					} 
					 //追击绘制位置
					for (int i = 0; i < destRole.length; i++) {
						if(ownAtt)destRole[i].sprite.x-=10;
						else if(enemyAtt)destRole[i].sprite.x+=10;
					}
					
					// With no skill, wait for the hit reactions in state 4. With a skill, play it
					// in state 5 unless it uses the attacker's own sprite.
					if(skillAtt==null){
						ATT_TYPE=4;
						PuTongAtt();
					}else{
						if(skillAtt.isHeTi){
							//队友恢复原动作
							int mateCount=mates.length;
							for (int mateIndex = 0; mateIndex < mateCount; mateIndex++) {
								 Mate mate=mates[mateIndex];
								 mate.sprite.actionIndex=mate.sprite.srcActIndex;
									mate.sprite.frameIndex=0;
							}
						}
						SkillAtt();
						int length=0;
						// A skill with its own sprite is drawn at the target. With two or three
						// targets it is drawn on destRole[1].
						if(skillAtt.sprite!=srcRole.sprite)//技能位置
						{
							ATT_TYPE=5;
							isDrawSkill=true;
							length=destRole.length;
								if(length==1){
									if(enemyAtt){
										 // An enemy skill sprite sharing the attacker's id is
										 // drawn 50 pixels left of the target.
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
			case 3:
				//返回原位
				if(srcRole.sprite.sx<srcRole.sprite.x)
				{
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
				// Once home, go to state 6 so any deaths finish animating before the battle step
				// ends.
				if(srcRole.sprite.x==srcRole.sprite.sx&&srcRole.sprite.y==srcRole.sprite.sy){
					ATT_TYPE=0;
					srcRole.sprite.actionIndex=0;
					srcRole.sprite.frameIndex=0;
					ATT_TYPE=6;
				}
				break;
			case 4:
			{
				//等待目标受击动作结束
				for (int i = 0; i < destRole.length; i++) {
					// isBattleEnd marks each target whose hit animation has finished. The poses
					// use the same rules as state 2.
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
				boolean isHave1=true;
				for (int i = 0; i < destRole.length; i++) {
					if(!destRole[i].isBattleEnd){
						isHave1=false;
						break;
					}
				}
				// Proceed only after every target has finished reacting.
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
					// If any target died, clear the end flags and draw-over flags so state 6 waits
					// for a fresh death animation. Otherwise the attack ends now.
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
			case 5:
				//技能动画绘制
				if(skillAtt.sprite.isDrawOver){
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
						boolean isHave1=true;
						for (int i = 0; i < destRole.length; i++) {
							if(!destRole[i].isLive){
								isHave1=false;
								break;
							}
						}
						// All targets are alive, so there is no death animation to wait for.
						if(isHave1){
							BattleEnd();
						}
						else
							ATT_TYPE=6;
				}
				break;
			case 6:
				//等待死亡动作结束
				boolean isHave=true;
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
     * Counts down each active status by one per call. When a count reaches exactly 0 the flag
     * clears and the resting pose resets to 0. A count of 0 or less while the flag is set never
     * reaches 0, so the flag stays on.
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
