/*
 * Holds a sprite's display data, position and animation as public fields; copy makes a new
 * instance that shares the same animation and path array.
 */
package com.cylazo.ghz;

public class BSprite {

    public byte id = -1;        //id
    public String name = null;  //name
    public byte type = 0;       //type
    public byte headID = -1;    //headID
    public String[] path =null; //path
    public byte musicID = 0;    //musicID
    public byte frameIndex = 0; //frameIndex
    public byte delay = 0;      //delay
    public byte delayID = 1;

    public short x = 0;    //x
    public short y = 0;    //y
    public short sx = 0;
    public short sy = 0;

    public Animation ani = null; //animation
    public byte actionIndex = -1;
    public byte srcActIndex = 0;
    /**
     * Takes one of the SPRITE_TRAN constants; SPRITE_TRAN_XY (0x03) is the X (0x01) and Y (0x02)
     * bits together.
     */
    public byte SPRITE_TRAN_TYPE = 0;
    public static final byte SPRITE_TRAN_NULL = 0;
    public static final byte SPRITE_TRAN_X = 0X01;
    public static final byte SPRITE_TRAN_Y = 0X02;
    public static final byte SPRITE_TRAN_XY = 0X03;
    public boolean isDrawOver = false;
    public boolean isMate = false;
    
    /**
     * Copies the identity, action, transform, animation and position fields; frameIndex, delay,
     * delayID, isDrawOver and isMate stay at their defaults, and path and ani are shared
     * references, not duplicated.
     */
    public BSprite copy(){
        BSprite newBSprite = new BSprite();
        //data init
        newBSprite.id = this.id;
        newBSprite.name = this.name;
        newBSprite.type = this.type;
        newBSprite.headID = this.headID;
        newBSprite.path = this.path;
        newBSprite.musicID = this.musicID;
       
        newBSprite.actionIndex = this.actionIndex;
        newBSprite.srcActIndex = this.srcActIndex;
        newBSprite.SPRITE_TRAN_TYPE = this.SPRITE_TRAN_TYPE;
        newBSprite.ani = this.ani;
        newBSprite.x = this.x;
        newBSprite.y = this.y;
        newBSprite.sx = this.sx;
        newBSprite.sy = this.sy;
        
        return newBSprite;
    }
}
