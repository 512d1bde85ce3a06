package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗类
 */
public class Battle {
	//我方，可能多个角色组成
	public Mate[] mates = null;
	//敌方，可能多个妖兽组成
	public EnemyTeam enemyTeam = null;
	
	public Image backImage = null;
	
	//选择动画（我方被选中角色的显示出来的动画）
	public Animation sel = null;
	//记录当前我方过来的索引值
	public byte selOwnGoodIndex = -1;
	public byte selOwnSkillIndex = -1;
	
	//战斗菜单位置(用于显示,战斗时中间的底部条)
	public BSprite battleSprite = null;
	
	//战斗背景的游动条
	public BSprite bgSprite = null;
	
	//info显示的背景图
	public Image infoImage = null;
	
	//两种生命值分别为红蓝
	public Image lifeImage1 = null;
	public Image lifeImage2 = null;
	
	//读取每种资源时的索引
	public byte loadIndex = 0;

	public String info = "进入战斗 ";
	
	//此回合PC方攻击我方的目标角色数组,如果为多角色，这个数组大于1个角色
	public Role []destRole = null;
	
	//角色攻击时放的技能
	public Skill skillAtt = null;
	
	//判断是否画出技能
	public boolean isDrawSkill = false;
	
	//角色攻击时使用技能画出技能的精灵数组
	public BSprite []skillSprites = null;
	//使用技能时候需要拖出技能的我方角色数组
	public Role []skillRoles = null;
 
	public boolean b_mBack = true;
	
	public Image jianImage = null;
	public Image baojiImage = null;
	public Image missImage = null;
	public Image snumImage = null;
	public Image lnumImage = null;
	
	//反振图片
	public Image fyImage = null;
	
	//用于物品精灵播放
	public Good good = null;
	public BSprite []goodSprites = null;
	public Role []goodRoles = null;
	
	//判断是否画出物品
	public boolean isDrawGS = false;
	public byte selGoodIndex = -1;

	//需要画画的物品名称的开始索引和结束索引，因为可取名称可能比可画的名称多
	public byte goodStart = 0;
	public byte goodEnd = 0;
	
	//物品详细信息闪动周期
	public byte flashNum = 5;
	
	//描述的 滚动 信息变量
	public short drawInfoY = -3;
	
	//战斗结束的时候所获得的经验数，每个角色都一样
	public short expValue = 0;
	
	//判断是敌方还是我方攻击回合
	public boolean isOwnAttack = false;
	
	//判断救死扶伤大夫的对象角色
	public Role aidCareRole = null;
	
	public Image tBackImg = null;
	//敌方头像
	public Image mHeadImg = null;
	
	//用于声音播放
	public Music sexMu1 = null;
	public Music sprMu = null;
	
	//机关技能
	public Skill jsSkill = null;
	public Image[] imgBattle = new Image[6];  
	public Image[] ChoiceBacttle = new Image[5];    

	public void drawEnemyAttOwn(Graphics g,Mate mate)
	{
		BSprite s = mate.sprite;
		// The mate being healed is left out here.
		if(mate!=aidCareRole)
		CCanvas.canvas.drawAction(g, s, true , 0, 0);
		if(mate.isFanYu)
		{
			CCanvas.drawImage(g, fyImage, s.x-30, s.y-20, CCanvas.ANCHOR);
		}
		
		// Monsters are drawn after the first target so they appear on top of it during the attack.
		// destRole must hold at least one role.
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
		int size = mates.length;
		// The start y depends on party size. Each drawn mate then uses head height twice, plus 5,
		// plus two font heights.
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
			// Dead mates are skipped without moving y, so the rows below close the gap.
			if(!m.isLive)
				continue;
			CCanvas.drawImage(g, m.headImage, x+10, y, 0);
			g.setColor(0xffff00);
			g.drawString(m.name, x+12+m.headImage.getWidth(), y, 0);
			int cs = 0xffff00;
			if(m.upLevel>0)
				cs = 0x66ff00;
			g.setColor(cs);
			// Two and a half font widths from the right leaves room for a level of up to two
			// digits.
			g.drawString(String.valueOf(m.level), x+width-10-(fontWidth*2+(fontWidth>>1)), y, 0);
			g.setColor(0xffff00);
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
			y=y+m.headImage.getHeight()+(fontHeight<<1);
		}
	}
	
	//显示战斗物品信息
	public void drawGoods(Graphics g)
	{
		CCanvas.canvas.drawBackMenu(g,true);
		int dx= CCanvas.canvas.menuBx;
		int dy= CCanvas.canvas.menuBy;
		int dw= CCanvas.canvas.menuBw;
		int dh= CCanvas.canvas.menuBh;
	
		CCanvas.drawRString(g, "物品", CCanvas.canvas.SCREEN_ZX, dy+10, 0xffff00, 0xcc8f33, Graphics.TOP|Graphics.HCENTER);
		Good fg;
		String sg;
		for(int i=goodStart;i<goodEnd;i++)
		{
			fg = (Good)Mate.goods.getElement(i);
			if(i== selGoodIndex)
			{
				// Row y is dy+40 plus 26 per row past goodStart, so only goodStart..goodEnd-1 fill
				// the list.
				drawMenuBack(g, CCanvas.menuImage[2], dx+6, dy+40+(selGoodIndex-goodStart)*26, true);
				sg = fg.name +"X"+	Mate.goodNums.getElement(selGoodIndex);
				CCanvas.drawRString(g,sg, CCanvas.canvas.SCREEN_ZX, dy+40+(selGoodIndex-goodStart)*26, 0xffff00, 0x142337, Graphics.TOP|Graphics.HCENTER);
			
				int n;
				String tp = fg.info;
				// Characters per line, e.g. dw 240 and FONT_WIDTH 20 give 10 per line. The text is
				// split into slices of that length.
				int length = (dw-40)/CCanvas.FONT_WIDTH;
				int cc = 0;
				int sy=200+5;
				//描述信息可显示区域的高度
				int clipH = dy+dh-210;
				CCanvas.drawInfoImage(g, dx+3, 200, 0);
				CCanvas.drawInfoImage(g, dx+dw-infoImage.getWidth()-3, 200, 1);
				g.setColor(0x5a4627);
				g.fillRect(infoImage.getWidth()+dx, 200, dw-infoImage.getWidth()*2, 2);
				// The text is clipped to the area under the divider, and the full-screen clip is
				// restored afterwards so later drawing is not cut off.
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
		int w = CCanvas.canvas.SCREEN_ZX;
		// Subtraction binds before the shift: FONT_HIGHT 16 gives (14>>1)+3 = 10, which centres
		// text in the 30-pixel top bar.
		int t = (30-CCanvas.FONT_HIGHT>>1)+3;
		CCanvas.drawRString(g, text, w, t, 0xffff00, 0xcc8f33, Graphics.TOP|Graphics.HCENTER);
	}
	
	public Image imgLife;
	public Image imgBlue;
	
	//type 表示黄血还是蓝色
	public void drawLifeValue(Graphics g,int x,int y,int width,int type)
	{
		try{
		if(imgLife==null)
		imgLife = Image.createImage("/life.png");
		if(imgBlue==null)
		imgBlue = Image.createImage("/blue.png");
		}catch(Exception e)
		{
			
		}
		// Width crops the bar to the value shown. Types other than 1 and 2 draw nothing.
		if(type==1){
			CCanvas.drawRegion(g, imgLife, 0, 0, width, imgLife.getHeight(), 0, x+1, y+1, CCanvas.ANCHOR);
		}
		else if(type==2){
			CCanvas.drawRegion(g, imgBlue, 0, 0, width, imgBlue.getHeight(), 0, x+1, y+1, CCanvas.ANCHOR);
		}
	}
	
	public void drawOwn(Graphics g,Mate m,int index)
	{
		BSprite s = m.sprite;
		CCanvas.canvas.drawAction(g, s, true , 0, 0);
		if(m.isFanYu)
		{
			CCanvas.drawImage(g, fyImage, s.x-30, s.y-20, CCanvas.ANCHOR);
		}
		// Good animations take priority over skill animations. Sprite arrays match their role
		// arrays by index, so a mate draws only its first match.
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
  
	public void drawLoadBattleRes(Graphics g)
	{
		CCanvas.canvas.DrawLoadBar(g, loadIndex, 6);
		// Loading runs one stage per call so the bar can redraw between stages. loadIndex moves
		// ahead before the work, and at 6 no case matches, so later calls only draw the full bar.
		switch(loadIndex)
		{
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
			
			
			// The last skillDatas entry is taken as the mechanism skill.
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
			// Only the first four indices fill ChoiceBacttle; slot 4 depends on BuyJSDJ. A failed
			// image load ends the loop, and the images after it stay null.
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
			
			infoImage = CCanvas.infoImage;
			
			
			//加载战斗背景 游动条动画
			String[] bg = {"bg0","bg1"};
			bgSprite = new BSprite();
			bgSprite.ani = new Animation(bg);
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
		// The stage numbers are fixed: skills and goods here index bSpriteDatas, and monsters in
		// stage 4 are built from monsterDatas, which stage 4 then clears.
		case 3:
		{
			loadIndex = 4;
			int size = mates.length;
			Mate mate;
			BSprite s;
			for(int i=0;i<size;i++)
			{
				mate = mates[i];
				System.out.println("MusicID:"+mate.musicID);
				// Status counters are cleared at every battle start.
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
					// Fallen mates come back into battle with 1 life instead of being skipped.
					mate.isLive = true;
					mate.lifeValue = 1;
					mate.drawLifeValue = 1;
				}
				s.frameIndex = 0;
				if(mate.skill!=null)
				{
					mate.attSkills = new ArrayList();
					mate.skills = new Skill[mate.skill.length];
					for(int k=0;k<mate.skills.length;k++)
					{
						mate.skills[k] = CCanvas.canvas.skillDatas[mate.skill[k]];
						Skill skill = mate.skills[k];
						if(skill.spID==-1||skill.actID==-1)
							continue;
						skill.sprite = CCanvas.canvas.bSpriteDatas[skill.spID];
						// Only skills the mate's level has reached go into attSkills. Entries with
						// spID or actID of -1 are kept in skills but get no sprite.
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
				
				if(Mate.goods==null)
					continue;
				Good good;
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
			// Only parties of 1 to 3 get fixed places. sx and sy keep the home point a sprite
			// returns to after moving. A larger party keeps its old coordinates.
			System.out.println("size = "+size);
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
				// The animation is shared by every monster with the same s_ID, so aniNum counts
				// its users. Each monster gets its own sprite copy so positions and frames stay
				// separate.
				s.ani.aniNum++;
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
			break;
		case 5:
			loadIndex = 6;
			backImage = CCanvas.createImage("/b1");
			tBackImg = CCanvas.createImage("/timeBack");
			mHeadImg = CCanvas.createImage("/diren");
			if(sexMu1==null)
				sexMu1 = new Music();
			// Both players set up nine sound slots, 0 to 8.
			for(int i=0;i<9;i++)
				sexMu1.InitWPlayer(i);
			
			if(sprMu==null)
				sprMu = new Music();
			for(int i=0;i<9;i++)
				sprMu.InitWPlayer(i);
			break;
		}
	}
	

	
	public void drawMenuBack(Graphics g,Image imge,int dx,int dy,boolean isBing)
	{
		CCanvas.drawImage(g, imge, dx, dy, 0);
		// The right half is the same 92x25 image mirrored (transform 2), giving a 184-pixel bar.
		CCanvas.drawRegion(g, imge, 0, 0, 92, 25, 2, dx+92, dy, 0);
		if(isBing)
		{
			// The selected row flashes white on every other call while flashNum counts down, so 5
			// gives three white frames.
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
}
