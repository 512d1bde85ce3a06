/*
 * Plain record of one item's attributes, held in public fields that are read and written directly;
 * the class has no behaviour beyond its constructor.
 */
package com.cylazo.ghz;

public class Good {
	public byte id;			//道具id号
	public String name;
	public String info;
	public byte level;
	public short jiqi_in;
	
	public byte area;
	public byte type;
	public short lifeHuFuJI;
	public short mpHuFuJI;
	public short lifeHuFuV;
	public short mpHuFuV;
	public boolean isOutS;
	public boolean isFuH;
	public boolean isTaoTu;
	public byte xsID;
	public byte actID;
	public byte time;
	public boolean isRemZD;
	public boolean isRemMB;
	public boolean isRemBD;
	public short attAdd;
	
	public boolean isAddZD;
	public boolean isAddMB;
	public boolean isAddBD;
	
	public short jiqi_out;
	
	public BSprite sprite;
	
	/**
	 * Only id and level change the initial state, starting at -1 rather than Java's zero default;
	 * every other assignment repeats the default Java already gives.
	 */
	public Good() {
		id = -1;
		name = null;
		info = null;
		level = -1;
		jiqi_in = 0;

		area = 0;
		type = 0;
		lifeHuFuJI = 0;
		mpHuFuJI = 0;
		lifeHuFuV = 0;
		mpHuFuV = 0;
		isOutS = false;
		isFuH = false;
		isTaoTu = false;
		xsID = 0;
		actID = 0;
		time = 0;
		isRemZD = false;
		isRemMB = false;
		isRemBD = false;
		attAdd = 0;
		isAddZD = false;
		isAddMB = false;
		isAddBD = false;
		
		jiqi_out = 0;
		
		sprite = null;
	}
}
