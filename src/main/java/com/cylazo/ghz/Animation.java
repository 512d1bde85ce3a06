package com.cylazo.ghz;

import javax.microedition.lcdui.Image;

/**
 * Animation resource record: module table, per-frame, attack-box, collide-box and action tables,
 * plus image paths. images stays null here; the constructor only keeps the given path array
 * reference.
 */
public class Animation {
    public static final byte MODULE_INFO_SIZE = 5;  //module info size
    public static final byte  SPRITE_INFO_SIZE = 4; //sprite info size
    public static final byte  ATTBOX_INFO_SIZE = 4; //attack frame info size
    public static final byte  COLBOX_INFO_SIZE = 4; //collide frame info size
    public static final byte ACTION_INFO_SIZE = 2; //action info size

    //Resource
    public short[] modules = null;
    public short[][] frames = null;
    public short[][] attBox = null;
    public short[][] colBox = null;
    public short[][] actions = null;

    //Data type
    public byte dataType = 0;
    
    public byte flag0   = 0; //flag
    public byte flag1   = 0; //flag

    //image resources
    public String[] imagePath = null;
    public Image[] images = null;

    public byte aniNum = 0; //Animation number
    public byte ID = 0; //Animation id
    /**
     * The path array is stored as passed, not copied, so later changes to it show here.
     */
    public Animation(String[] path) {
        imagePath = path;
    }
    
}
