/*
 * Role subtype adding three short combat values, zeroed by the constructor, and an isTran flag.
 */
package com.cylazo.ghz;

public class Monster    extends Role
{
		public short skillJi; //计算出来的攻击力
		public short goodJi;  //计算出来的治疗数值
		public short armJi;   //计算出来的防御力
 	    public boolean isTran=false;
		public Monster(){
			skillJi = 0;
			goodJi = 0;
			armJi =0;
		}
}
