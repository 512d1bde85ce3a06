/*
 * Holds one character's data: identity, combat stats, maximum and current life and mp with bar
 * lengths, skills, and flags used during battle. It has no behaviour; other code reads and writes
 * the public fields.
 */
package com.cylazo.ghz;

public class Role {
	public byte id = -1;// ID
	public String name = null;// 名字
	/**
	 * OwnTeam.LoadMateRes uses this as an index into bSpriteDatas and adds one to it to name the
	 * animation file.
	 */
	public byte s_ID = -1;
	public byte sex = -1;// 性别
	public String info = null;// 介绍
	public byte level = -1;// 等级
	public short pAttU = 0;// 物攻上
	public short pAttD = 0;// 物攻下
	public short fAttU = 0;// 法攻上
	public short fAttD = 0;// 法攻下
	public short pf = 0;// 破防
	/**
	 * sPi and bJi are raised by arm bonuses as a percentage of their own value, not by a flat
	 * amount.
	 */
	public short sPi = 0;
	public short bJi = 0;// 暴击
	public short sJi = 0;
	public short sPiAdd = 0;
	public short bJiAdd = 0;
	public int life = 0;// 生命
	public short bi = 0;
	public short jin = 0;
	public short mu = 0;
	public String say = null;
	public byte sayJili = 0;
	public byte saySiji = 0;
	public byte[] skill = null;
	public short mp = 0;// 内力
	public short du = 0;
	public short ma = 0;
	public byte[] good = null;
	public byte[] arm = null;
	public int exp = 0;
	public int yaoExp = 0;
	public int money = 0;
	public short ff = 0;
	public short miji = 0;
	public short tu = 0;
	public short su = 0;
	public byte py = 0;
	public short hou = 0;
	/**
	 * Current life, next to the maximum in life; the pair feeds drawLifeValue.
	 */
	public int lifeValue = 0;// 当前血值
	/**
	 * 50 is a full bar on the scale addMateArm uses, which is current times 50 over maximum.
	 */
	public short drawLifeValue = 50;
	public short mpValue = 0;// 当前蓝值
	/**
	 * Same 50-step bar scale, computed from mpValue over mp.
	 */
	public short drawmpValue = 50;
	public short mijiValue = 0;
	public short drawMiJiValue = 0;
	public BSprite sprite = null;// 图片
	public boolean isLive = true;// 存活
	public Skill[] skills = null;// 技能
	public ArrayList attSkills = null;// 攻击技能
	public byte[] att = null;// 攻击方式
	public short infoY = 0;// 信息栏
	public boolean isBaoJi = false; // 暴击
	public boolean isSanBi = false; // 神閃
	public boolean isDrawLNI = false; // 凝神
	public byte drawLNI_Num = 0;
	public boolean isBattleEnd = false;
	public boolean isMB = false;// 灭杀
	public byte mbNum = 2;
	public boolean isBD = false;// 补刀
	public byte bdNum = 2;
	public boolean isZD = false;
	public byte zdNum = 3;
	
	public byte musicID = 0;
}
