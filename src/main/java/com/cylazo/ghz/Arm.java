/*
 * Plain data record: each value sits in a public field with no methods or checks, so callers fill
 * it in directly; id, level, xiID and actID start at -1 and every other number starts at zero.
 */
package com.cylazo.ghz;

public class Arm {
    public byte  id      =-1; //id
    public String name =null; //name
    public String info  =null; //introduction
    public byte level   =-1; //level    
    public short attAdd =0; //attack
    public short sPiAdd  =0;
    public short bJiAdd = 0;
    public short jiqi_in    =0; //jiqi_in
    public byte area    =0; //area
    public byte type    =0; //type
    public byte srType  =0;
    public byte zsType  =0;
    public byte xiID    =-1;
    public byte actID   =-1; //action ID
 
    public short jiqi_out=0; //jiqi_out
    public short hpAdd =0;
    public short mpAdd=0;
    public short fAdd =0;
    public short miji=0;
    public short sJi=0;
    public byte py=0;
    
}
