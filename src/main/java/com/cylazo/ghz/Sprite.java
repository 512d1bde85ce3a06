/*
 * Holds the state of one map sprite as public fields that other code reads and writes directly,
 * with byte constants naming its kind, its movement mode and its transparency effect. The
 * constructor sets only kind, animation and position. Every other field starts at the default
 * declared here, so a new sprite has no action, no script and no grid cell until callers assign
 * them.
 */
package com.cylazo.ghz;

public class Sprite {
  
    public static final byte SPRITE_PLAYER = 1; //玩家
    public static final byte SPRITE_NPC = 2; //NPC
    public static final byte SPRITE_ZS = 3; //只显示中心身影，有互动结果
    public static final byte SPRITE_BNPC = 4; //封住NPC，不让任务碰触
    public static final byte SPRITE_SPNPC = 5; //图片NPC
    public static final byte SPRITE_ZSNPC = 6; //中心显示NPC，无其他
    public static final byte SPRITE_FNPC = 7; //可变身影
    public static final byte SPRITE_EXNPC = 8; //随机点NPC


    public static final byte SPRITE_MOVE_PESSED = 1; //跟着按键走
    public static final byte SPRITE_MOVE_NO = 2; //静止不动
    public static final byte SPRITE_MOVE_RANDDOWM = 3; //随机移动
    public static final byte SPRITE_MOVE_UPDOWN = 4; //上下随机移动
    public static final byte SPRITE_MOVE_LEFTRIGHT = 5; //左右随机移动
    public static final byte SPRITE_MOVE_UDLR = 6; //上左下右，不能回头往复
    public static final byte SPRITE_MOVE_GS = 7; //跟随移动
    public static final byte SPRITE_MOVE_ASTAR = 8; //寻路直接到指定位置
    /**
     * The value jumps from 8 to 11, so the movement modes do not form a contiguous range.
     */
    public static final byte SPRITE_MOVE_PATH = 11; //点到点来回移动


    public static final byte SPRITE_TRAN_NULL = 0; //无透明效果
    public static final byte SPRITE_TRAN_X = 1; //X透明

    public byte frameIndex = 0;
    public byte delay = 0;
    public byte delayID = 1;
    public short x = 0, y = 0; //和行列有关系
    public Animation ani = null;
    public byte actionIndex = -1; //-1说明没有动作

    /**
     * Defaults to 1, the player kind. The two mode fields below default to key-following movement
     * and no transparency, and the constructor overwrites only this one.
     */
    public byte SPRITE_TYPE = 1;
    public short ax = 0, ay = 0; //动画身体大小
    public byte aw = 0, ah = 0;

    public byte SPRITE_MOVE_TYPE = 1;
    public byte[] moves = null; //移动路径记录
    public byte SPRITE_TRAN_TYPE = 0; //透明效果
    /**
     * Current and source grid row and column, where -1 means not placed yet. As bytes they cannot
     * exceed 127.
     */
    public byte ROW = -1, COL = -1,SRCROW=-1,SRCCOL=-1;
    public byte measure = 0; //当前身影深度
    public byte DIR = 0; //现在走的方向
    public short scriptID = -1, spriteID = -1; //-1说明为没有脚本
    public short chestOpenID = 0; //0没有触发
    public byte showSITime =  0; //-1说明为没有显示，>0时显示处理
  public byte showIndex = 0;
    public byte showSIID = -1,srcShowSIID=-1; //同时是由哪个传送点使用来使用
    public short[] faceValue = null; //表情处理
    public byte showDelay = 0;
    public byte showDelayID = 1;
    public boolean gsPlayer = false;

    public boolean isDrawOver = false;
    public boolean isMiss = false;
  public byte dir = 0;

    byte type = 0; //变身类型
    byte udType = 1; //搜索上下方向，1表示向上，2向下
    byte lrType = 1; //搜索左右的方向，1表示向左，2向右
    byte pathMoveType = 1; //1表示向下，2表示向上
    byte pathMoveIndex = 0; //点号
    byte pathMoveNum = 0; //点移动数
    byte pathMoveSpeed = 0; //移动速度
    public byte moveDir = 0, moveNum = 0; //MOVE_LEFTRIGHT、MOVE_UPDOWN移动的方向，移动次数
    public byte moveGoTo = 0; //0表示从左开始，1表这从右边开始
    public byte srcMoveType = 0;

    public boolean moveCommand = false;
    public byte moveType = 0; //0表示不动，1-7表示向8个方向移动
    public boolean b_ScrollMove = false;
    public byte moveSpeed = 0;
    public Astar moveAstar = null;
    public AstarObject moveAo = null;

    public boolean bMoveAstar = false;
    byte astarMoveDir = 0;
    

    public boolean isVisible = true;
    public int visNum = 0;

    

     /**
      * Stores the four arguments unchecked, so a null animation is kept as given.
      */
     public Sprite(byte spriteType, Animation ani, short x, short y) {
      SPRITE_TYPE = spriteType;
      this.ani = ani;
      this.x = x;
      this.y = y;
  }

}
