/*
 * Runs a touch-driven help screen made of menu tabs. Tabs below img_help.length show a picture
 * with caption images that cycle over time, and later tabs show wrapped text that can be dragged
 * to scroll. When is_heng is true, tabs are stacked in a clipped panel that can also be dragged;
 * otherwise they form a centred row with labels drawn one character per line. pointerPressed
 * selects a tab or starts a drag, pointerDragged moves the text or tabs and their scroll thumbs,
 * and pointerReleased ends the drag. drawHelp is meant to be called every frame, and each call
 * advances the caption timer.
 */
package com.cylazo.ghz;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QYHelp {
	static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	/**
	 * Gap in pixels between neighbouring tab images.
	 */
	int jg = 8;//菜单间的间隔
	int menuY = 54;
	int menuX = 13;
	int fontLength = 12;
	int imgX = 124;
	int imgY = 45;
	/**
	 * Position of the text scroll thumb, whose y moves between tiaoY1 and tiaoY2 in proportion to
	 * the scroll.
	 */
	public int tiaoX = 457;
	public int tiaoY;
	public int tiaoY1 = 68;
	public int tiaoY2 = 68 + 16 + 152;
	public int MyMove;
	String[] menu;
	/**
	 * smsMove1 is the current text offset, always 0 or below, and smsMove2 and oldY hold that
	 * offset and the touch y at press time. MyMove1 and MyOldY do the same for MyMove.
	 */
	int index,smsMove1,smsMove2,oldY,MyMove1,MyOldY; //记录当前操作的菜单
	/**
	 * helpIndex is the caption frame within the current tab, and add counts drawn frames.
	 */
	int helpIndex,add;
	boolean is_pointer,textAtEnd,is_menumove,menuAtEnd;//滚动条用到的
	boolean is_heng;
	Image[] img_help;
	String[] str_help;
	Image[] img_helpStr;
	int[][] indexXY;
	int[] menuSize;
	int timeJG;
	int WIDTH,HEIGHT;
	String[] lst_string;
	Image[] img_kuang;
	/**
	 * Scroll thumb for the tab panel, moving between MyTiaoY1 and MyTiaoY2.
	 */
	public double MyTiaoX;
	public int MyTiaoY,MyTiaoY1,MyTiaoY2;
	Image img_tiao;
	public QYHelp(boolean is_heng,int WIDTH,int HEIGHT,String[] menu,Image[] img_help,String[] str_help,
			Image[] img_helpStr,int[][] indexXY,int[] menuSize,int timeJG){
		this.WIDTH=WIDTH;
		this.HEIGHT=HEIGHT;
		this.is_heng = is_heng;
		this.menu = menu;
		this.img_help = img_help;
		this.str_help = str_help;
		this.img_helpStr = img_helpStr;
		this.indexXY = indexXY;
		this.menuSize = menuSize;
		this.timeJG = timeJG;
		// Image load failures are ignored and leave null entries, which the portrait centring and
		// the draw methods would then dereference.
		img_kuang = new Image[3];
		for (int i = 0; i < img_kuang.length; i++) {
			try {
				if(is_heng)
				img_kuang[i] = Image.createImage("/kuang"+i+".png");
				else img_kuang[i] = Image.createImage("/kuang"+i+"_shu.png");
				img_tiao = Image.createImage("/tiao.png");
			} catch (Exception e) {
			}
		}
		// The horizontal layout uses fixed coordinates; menuY 60 and imgY 51 replace the 54 and 45
		// set at declaration.
		if(is_heng){
			fontLength = 12;
			menuX = 13;
			menuY = 60;
			imgX = 124;
			imgY = 51;
			tiaoX = 457;
			tiaoY1 = 68;
			tiaoY2 = 68 + 16 + 152;
			MyTiaoX = 105.5;
			MyTiaoY = 68;
			MyTiaoY1 = 68;
			MyTiaoY2 = 68 + 16 + 152;
		}else{
			// Centres the tab row: with WIDTH 360, five tabs 40 wide and jg 8, the row is 200 + 32
			// = 232 wide, so menuX = (360 - 232) >> 1 = 64.
			menuX = (WIDTH - ((img_kuang[1].getWidth() * menu.length) + (jg * (menu.length - 1)))) >> 1;
			menuY = 13;
			imgX = 45;
			imgY = 124;
			fontLength = 19;
			tiaoX = 261;
			tiaoY1 = 148;
			tiaoY2 = 148 + 268;
		}
	}
	/**
	 * Breaks msg at each split char and wherever the next char would pass width pixels. A split
	 * char at a line start yields an empty line. Every other line keeps at least one char. It also
	 * resets the text scroll.
	 */
	private String[] parseTxt(String msg,int width,Font font,char split){
		smsMove1 = smsMove2 = 0;
		Vector v=new Vector();
		int startIndex=0;
		int endIndex=msg.length();
		while(startIndex<endIndex){
			if(msg.charAt(startIndex)==split){
				v.addElement("");
				startIndex=startIndex+1;
				continue;
			}
			boolean cut = false;
			// Starting at i = 1 keeps at least one char per line even if that char alone is wider
			// than width.
			for( int i = 1; i + startIndex < endIndex; i++){
				if(msg.charAt(startIndex + i) == split){
					v.addElement(msg.substring(startIndex, startIndex + i));
					cut=true;
					startIndex = startIndex + i + 1;
					break;
				}else{
					// Measures chars startIndex through startIndex+i inclusive, so the char that
					// would overflow starts the next line.
					if(font.charsWidth(msg.toCharArray(), startIndex, i + 1)>width){//将要添加进的下一个字符串的宽度超过了允许的宽度
						v.addElement(msg.substring(startIndex, startIndex + i));
						startIndex = startIndex + i;
						cut=true;
						break;
					}
				}
			}
			// Reached for the last segment: "ab\ncd" yields "ab" at the split, then "cd" here. A
			// split char at the very end, as in "ab\n", adds no trailing empty line.
			if(!cut){//没有了分隔字符
				v.addElement(msg.substring(startIndex));
				break;
			}
		}
		String[] out=new String[v.size()];
		for(int i=0;i<v.size(); i++){
			out[i]=((String)v.elementAt(i));
		}
		return out;
	}
	/**在指定区域内输出文字
	 * @param g 画布
	 * @param rectX 输出x坐标
	 * @param rectY 输出y坐标
	 * @param fontRow 每屏输出的文字行数
	 * @param lst_string 输出的文字内容  
	 */
	public void drawAbout(Graphics g, int rectX, int rectY,int fontRow, String[] lst_string) {
		// Every line is drawn, shifted up by the negative smsMove1, and the clip of fontRow line
		// heights hides the rest.
		g.setClip(rectX, rectY, WIDTH, (smallFont.getHeight()) * fontRow);
		for (int i = 0; i < lst_string.length; i++) {
			g.drawString(lst_string[i], rectX, rectY + (smallFont.getHeight()) * i + smsMove1, g.TOP | g.LEFT);
		}
		g.setClipOver();
	}
	public void drawHelp(Graphics g){
		if(is_heng)drawHelpHeng(g);
		else drawHelpShu(g);
	}
	public void drawHelpHeng(Graphics g) {
		g.drawImage(img_kuang[0], 0, 0, g.TOP | g.LEFT);
		g.setFont(bigFont);
		g.setColor(0xFFFFFFFF);
		for (int i = 0; i < menu.length; i++) {
			// Each tab is clipped to the 96 by 230 panel, so tabs scrolled by MyMove are cut at
			// its edges.
			g.setClip(10, 52, 96, 230);
			if (index == i)
				g.drawImage(img_kuang[2], menuX, menuY + (img_kuang[1].getHeight() + jg)*i + MyMove, g.TOP | g.LEFT);
			else
				g.drawImage(img_kuang[1], menuX, menuY + (img_kuang[1].getHeight() + jg)*i + MyMove, g.TOP | g.LEFT);
			g.drawString(menu[i], menuX + 4, menuY + (img_kuang[1].getHeight() + jg)*i + 4 + MyMove, g.TOP	| g.LEFT);
			g.setClipOver();
			// The panel thumb is drawn only with more than six tabs.
			if(menu.length > 6) g.drawImage(img_tiao, (int)MyTiaoX, MyTiaoY, g.TOP | g.LEFT);
		}
		if (index < img_help.length){
			g.drawImage(img_help[index], imgX,imgY, g.TOP | g.LEFT);
			// On tab 0 caption frame 0 is skipped, and on tab 3 frame 4 is skipped.
			if(index==0&&helpIndex==0)helpIndex = 1;
			if(index==3&&helpIndex==4)helpIndex = 5;
			// img_helpStr and indexXY are flat over all picture tabs, and getMenuSize gives the
			// start of the current tab's captions.
			g.drawImage(img_helpStr[helpIndex+getMenuSize()], imgX + indexXY[helpIndex+getMenuSize()][0],
					imgY + indexXY[helpIndex+getMenuSize()][1], g.TOP | g.LEFT);
			// The caption changes every timeJG frames, so timeJG must be nonzero. With timeJG 10
			// and menuSize 3, it moves to 1, 2, then back to 0 at add 10, 20 and 30.
			add++;
			if(add%timeJG==0){helpIndex++;
			if(helpIndex>menuSize[index]-1){helpIndex=0;}
			}
		} 
		else {//其余为帮助
			g.setFont(smallFont);
			drawAbout(g, imgX + 4, imgY + 5,fontLength, lst_string);
			g.setClip(0, 0, WIDTH, HEIGHT);
			// The text thumb is drawn only when there are more lines than fit in fontLength rows.
			if(lst_string.length > fontLength) g.drawImage(img_tiao, tiaoX, tiaoY, g.TOP | g.LEFT);
		}
	}
	public void drawHelpShu(Graphics g) {
		g.drawImage(img_kuang[0], 0, 0, g.TOP | g.LEFT);
		g.setFont(bigFont);
		g.setColor(0xFFFFFFFF);
		for (int i = 0; i < menu.length; i++) {
			if (index == i)
				g.drawImage(img_kuang[2], menuX + (img_kuang[1].getWidth() + jg)*i,	menuY, g.TOP | g.LEFT);
			else
				g.drawImage(img_kuang[1], menuX + (img_kuang[1].getWidth() + jg)*i,	menuY, g.TOP | g.LEFT);
			// Stacks the label's characters downward, one bigFont line height apart.
			for (int j = 0; j < menu[i].length(); j++) {
				g.drawString("" + menu[i].charAt(j), menuX + 6
						+ (img_kuang[1].getWidth() + jg)*i, menuY + 4 + (bigFont.getHeight()) * j, g.TOP | g.LEFT);
			}
		}
		if (index < img_help.length){
			g.drawImage(img_help[index], imgX,imgY, g.TOP | g.LEFT);
			g.drawImage(img_helpStr[helpIndex+getMenuSize()], imgX + indexXY[helpIndex+getMenuSize()][0],
					imgY + indexXY[helpIndex+getMenuSize()][1], g.TOP | g.LEFT);
			add++;
			if(add%timeJG==0){helpIndex++;
			if(helpIndex>menuSize[index]-1){helpIndex=0;}
			}
		} 
		else {//其余为帮助
			g.setFont(smallFont);
			drawAbout(g, imgX + 4, imgY + 5,fontLength, lst_string);
			g.setClip(0, 0, WIDTH, HEIGHT);
			if(lst_string.length > fontLength) g.drawImage(img_tiao, tiaoX, tiaoY, g.TOP | g.LEFT);
			g.setClipOver();
		}
	}

	/**
	 * Sums menuSize over the tabs before index: with menuSize {3,2,4} and index 2, it returns 5,
	 * so that tab uses entries 5 to 8.
	 */
	public int getMenuSize() {
		int size = 0;
		for (int i = 0; i < index; i++) {
			size += menuSize[i];
		}
		return size;
	}

	/**
	 * Both edges are inclusive, so a hit area spans WIDTH+1 pixels; the parameters shadow the
	 * fields of the same names.
	 */
	public boolean getPointer(int x, int y, int RECTX, int RECTY, int WIDTH, int HEIGHT) {
		if (((x >= RECTX) && (x <= RECTX + WIDTH))&& ((y >= RECTY) && (y <= RECTY + HEIGHT))) {
			return true;
		}
		return false;
	}
	public void pointerDragged(int x,int y){
		if(is_pointer){
			// The new offset is the press-time offset plus the drag distance y - oldY, kept
			// between 0 and minus the hidden height: with 20 lines, fontLength 12 and a 16-pixel
			// font, the limit is -128.
			smsMove1 =smsMove2 - (oldY - y);
			if(smsMove1>0){
				smsMove1=0;
			}else if(-smsMove1>(lst_string.length-fontLength)*smallFont.getHeight()){
				smsMove1=-(lst_string.length-fontLength)*smallFont.getHeight();
				textAtEnd=true;
			}
			float s = (lst_string.length-fontLength)*smallFont.getHeight();
			float sl = Math.abs(smsMove1);
			// Maps the offset onto the thumb range: with tiaoY1 68, tiaoY2 236 and offset -64 of
			// 128, tiaoY = 68 + 168/128*64 = 152. When the end is reached, textAtEnd snaps the
			// thumb to tiaoY2.
			tiaoY = tiaoY1 + (int)((tiaoY2 - tiaoY1) / s * sl);
			if(textAtEnd)tiaoY = tiaoY2;
			textAtEnd=false;
		}
		if(is_menumove){
			MyMove  = MyMove1-(MyOldY-y);
			if(MyMove>0){
				MyMove=0;
			}else if(-MyMove>(img_kuang[1].getHeight() + jg) * menu.length - 230){
				MyMove=Math.min(0, -((img_kuang[1].getHeight() + jg)*menu.length - 230));
				System.out.println("MyMove =="+MyMove);
				menuAtEnd=true;
			}
			float s = (img_kuang[1].getHeight() + jg)*menu.length - 230;
			float sl = Math.abs(MyMove);
			MyTiaoY = (int)(MyTiaoY1 + (MyTiaoY2 - MyTiaoY1) / s * sl);
			if(menuAtEnd)MyTiaoY = MyTiaoY2;
			menuAtEnd=false;
		}
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < menu.length; i++) {
			if (is_heng) {
				// Any press in the tab panel starts a panel drag, even when it also selects a tab.
				if(getPointer(x, y, 10, 47, 96, 237)){
					is_menumove = true;
					MyOldY = y;
					MyMove1 = MyMove;
				}
				if (getPointer(x, y, menuX, menuY + (img_kuang[1].getHeight() + jg)*i + MyMove,img_kuang[1].getWidth(),img_kuang[1].getHeight())) {
					// Text tabs map to str_help from img_help.length on; for example, with three
					// picture tabs, tab 4 shows str_help[1]. Changing tabs restarts the caption
					// cycle.
					if (i != index) {// 按下不同的菜单时才有效，按下相同的菜单无效
						if (i >= img_help.length) {//其余为帮助
							lst_string = parseTxt(str_help[i - img_help.length], 325,smallFont, '\n');
							tiaoY = tiaoY1;
						}
						add = 0;
						helpIndex = 0;
						index = i;
					}
					return;
				}
			} else {
				if (getPointer(x, y, menuX + (img_kuang[1].getWidth() + jg)*i, menuY,img_kuang[1].getWidth(),img_kuang[1].getHeight())) {
					if (i != index) {// 按下不同的菜单时才有效，按下相同的菜单无效
						// In the vertical-label layout, text wraps at 210 pixels instead of 325.
						if (i >= img_help.length) {//其余为帮助
							if(is_heng)lst_string = parseTxt(str_help[i - img_help.length], 325,smallFont, '\n');
							else lst_string = parseTxt(str_help[i - img_help.length], 210,smallFont, '\n');
							tiaoY = tiaoY1;
						}
						add = 0;
						helpIndex = 0;
						index = i;
					}
					return;
				}
			}
		}
		// A text drag starts only when the text overflows and the press falls in the area the size
		// of img_help[0] at imgX, imgY.
		if (lst_string != null && lst_string.length > fontLength) {
			if (lst_string != null) {
				if (getPointer(x, y, imgX, imgY, img_help[0].getWidth(), img_help[0].getHeight())) {
					is_pointer = true;
					oldY = y;
					smsMove2 = smsMove1;
				}
			}
		}
	}

	/**
	 * Ending a drag keeps the current offsets, and the next press records new starting points.
	 */
	public void pointerReleased(int x, int y) {
		is_pointer = false;
		is_menumove = false;
	}
}
