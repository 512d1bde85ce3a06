/*
 * One search node: a tile, its costs G, H and F, and a parent link that starts at itself.
 */
package com.cylazo.ghz;

public class AstarObject {
    
    public byte Row = 0;
    public byte Col = 0; 
    public short G = 0;
    public short H = 0;
    public short F = 0;
    public AstarObject fAstarO = null; 
    
    public AstarObject(byte Row,byte Col) {
        this.Row = Row;
        this.Col = Col;
        fAstarO = this;
    }
}
