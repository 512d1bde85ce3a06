package com.cylazo.ghz;

public class SMS {

	public static boolean is_BBX;

	public int hasSendNum;
	public boolean isActive;

	public void save() {
	}
}
