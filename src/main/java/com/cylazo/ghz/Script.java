/*
 * Holds one script trigger: its condition variables, flags and a table of commands. The
 * constructor used decides whether it is tied to a tile position or to a sprite, and the unused
 * IDs stay at -1.
 */
package com.cylazo.ghz;

public class Script{
	public short ID = -1;
	public short Sprite_ID = -1;
	public short Tile_Row = -1;
	public short Tile_Col = -1;
	public short End_Row = -1;
	public short End_Col = -1;
	public byte O_OPEN_NUM = 0;
	public boolean O_IS_OPEN = false;
	public byte O_VAR_NUM = 0;
	public byte O_VAR_TYPE = 0;
	public byte O_VAR_VALUE = 0;
	public byte S_OPEN_NUM = 0;
	public boolean S_IS_OPEN = false;
	public byte S_VAR_NUM = 0;
	public byte S_VAR_TYPE = 0;
	public byte S_VAR_VALUE = 0;
	public boolean IS_PRESSED = false;
	public boolean IS_IN = false;
	public short[][] command = null;
	
	/**
	 * Tile-anchored form; Sprite_ID stays -1.
	 */
	public Script(short ID, short Tile_Row ,short Tile_Col){
		this.ID = ID;
		this.Tile_Row = Tile_Row;
		this.Tile_Col = Tile_Col;
	}
	/**
	 * Sprite-anchored form; Tile_Row and Tile_Col stay -1.
	 */
	public Script(short ID, short Sprite_ID){
		this.ID = ID;
		this.Sprite_ID = Sprite_ID;
	}
}
