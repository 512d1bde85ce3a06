/*
 * Extends Role with static lists shared by every instance, plus per-instance short bonus values,
 * several images, a standSkills string, flags and an Arm array. The bonus values start at 0, and
 * the images and array start as null.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Image;

public class Mate extends Role {
    /**
     * These lists are static, so every Mate reads and changes the same contents, and creating an
     * instance never resets them.
     */
    public static ArrayList goods = new ArrayList();
    public static ArrayList goodNums = new ArrayList();
    public static ArrayList arms = new ArrayList();
    public static ArrayList armNums = new ArrayList();   
    
    
    public static ArrayList armArms = new ArrayList();
    public static ArrayList headArms = new ArrayList();
    public static ArrayList armorArms = new ArrayList();
    public static ArrayList jewelryArms = new ArrayList();
    public static ArrayList footArms = new ArrayList();
    public short pAttUAdd = 0; 
    public short pAttDAdd = 0; 
    public short fAttUAdd = 0; 
    public short fAttDAdd = 0; 
    public short fyAdd = 0;
    public short miJiAdd = 0;
    public short hpAdd = 0;
    public short mpAdd = 0;
    public short sJiAdd = 0; 
    public byte[] moqi=null;
    public Image headImage = null;
    public Image nameImage = null;
    public Image NewHeadImage = null;
    public boolean isFanYu=false;
    public byte srcPy=0;
    public String standSkills = "";
    /**
     * Starts null, so it must be assigned before any element is read.
     */
    public Arm[] mateArms = null;
    public byte upLevel=0;
    public boolean isAddMate=true; 
    public boolean isSel=true;
    public Image tHeadImg=null;
}
