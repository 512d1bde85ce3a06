/*
 * Holds one skill: picture IDs, level and area, damage and recovery values, and battle flags. The
 * class has no behaviour of its own.
 */
package com.cylazo.ghz;

public class Skill {
	public byte id = 0;
	public String name = null;
	/**
	 * Both image IDs start at -1 until set from data.
	 */
	public byte spID = -1;// 在界面上显示的图片ID 
	public byte actID = -1;// 使用技能处 图片ID
	public String info = null;
	public byte level = 0;// 等级
	public byte area = 0;
	public byte srType = 0;
	public byte zsType = 0;
	public byte senJiLevel = 0;
	public short attAdd = 0;
	public short fAdd = 0;
	public short shAdd = 0;// 伤害
	public byte shType = 0;// 伤害类型
	public byte hfType = 0;// 回复类型
	public short hfV = 0;
	public boolean isFH = false;// 反弹
	public byte zsId = -1;
	public boolean isRemYZ = false;
	public byte mebiJI = 0;
	public byte zdJI = 0;
	public boolean isZaHU = false;
	public byte bidoJI = 0;
	public byte round = 0;
	public byte ulSID = 0;
	public short addHP = 0;
	public short addMP = 0;
	public boolean isHeTi = false;
	public byte musicID = 0;
	
	public boolean isAtt = false;// 攻击动画
	/**
	 * Null until other code assigns a sprite to the skill.
	 */
	public BSprite sprite = null;
}
