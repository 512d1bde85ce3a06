/*
 * Builds the player's team from a binary resource and keeps stat bonuses from equipped arms in
 * step with each mate. LoadOwnTeam must run first: it takes shared records from
 * CCanvas.canvas.mateDatas, writes their arms and stats in place, and puts the joined ones in
 * mate. LoadMateRes then loads the animation and images for each joined mate. dispose releases
 * them and leaves mate null.
 */
package com.cylazo.ghz;

import java.io.DataInputStream;
import java.io.IOException;

import org.briviro.core123.DeviceManager;

public class OwnTeam {
	/**
	 * Every record read from the file, joined or not; mate holds only those whose isAddMate flag
	 * was set.
	 */
	public Mate[] mates = null;
	public ArrayList mate = new ArrayList();// 已加入的队员
	
	/**
	 * For each joined mate, loads its BSprite animation only if none is loaded yet, so mates
	 * sharing a sprite read it once. Files are numbered from one: s_ID 0 reads b_s1.dat and headID
	 * 0 reads ph-1, pn_1 and nph-1.
	 */
	public void LoadMateRes(){
		for(int i = 0; i < mate.getSize(); i ++){
			Mate mt = (Mate)mate.getElement(i);
			mt.sprite = CCanvas.canvas.bSpriteDatas[mt.s_ID];
			BSprite bs = mt.sprite;
			if(bs.ani == null){
				bs.ani = new Animation(bs.path);
				CCanvas.canvas.LoadAnimation(bs.ani, "b_s" + (mt.s_ID + 1) + ".dat");
				bs.actionIndex = 0;
				bs.isMate = true;
			}
			mt.headImage = CCanvas.createImage("/ph-" + (mt.sprite.headID + 1));
			mt.nameImage = CCanvas.createImage("/pn_" + (mt.sprite.headID + 1));
			mt.NewHeadImage =  CCanvas.createImage("/nph-" + (mt.sprite.headID + 1));
		}
	}
	
	/**
	 * Expects an unsigned byte count, then per mate: one ignored byte, a UTF string parsed as a
	 * byte index into mateDatas, five arm bytes, and two booleans. Any failure, including a
	 * missing resource or a bad index string, is swallowed and can leave mates partly filled.
	 */
	public void LoadOwnTeam(String file){
		try {
			DataInputStream is = new DataInputStream(DeviceManager.device.getResourceAsStream(file));
			try {
				int length = is.readUnsignedByte();
				mates = new Mate[length];
				for(int i = 0; i < mates.length; i ++){
					is.readByte();
					mates[i] = CCanvas.canvas.mateDatas[Byte.parseByte(is.readUTF())];
					mates[i].mateArms = new Arm[5];
					for(int j = 0; j < mates[i].mateArms.length; j ++){
						// Arm bytes are one-based, so 0 becomes -1 and leaves the slot null, and 3
						// selects armDatas[2].
						byte index = (byte)(is.readByte() - 1);
						if(index != -1){
							mates[i].mateArms[j] = CCanvas.canvas.armDatas[index];
							addMateArm(mates[i], mates[i].mateArms[j]);
						}
					}
					mates[i].isAddMate = is.readBoolean();
					mates[i].isSel = is.readBoolean();
					if(mates[i].isAddMate){
						mate.addElement(mates[i]);
					}
				}
			} catch (IOException e) {
				System.out.println("Err");
			} finally {
				is.close();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Flat bonuses are added, while sPi and bJi grow by a truncated percentage: sPi 200 with
	 * sPiAdd 10 becomes 220. Bar lengths are current over maximum on a 50 scale: lifeValue 300 of
	 * life 600 gives 300*1000/600 = 500, then 500*50/1000 = 25. A life or mp of zero throws on
	 * division.
	 */
	public void addMateArm(Mate mt, Arm arm){
		mt.pAttU += arm.attAdd;
		mt.pAttD += arm.attAdd;
		mt.sPi += mt.sPi * arm.sPiAdd / 100;
		mt.bJi += mt.bJi * arm.bJiAdd / 100;
		mt.life += arm.hpAdd;
		mt.lifeValue += arm.hpAdd;
		mt.drawLifeValue = (short) (mt.lifeValue * 1000 / mt.life * 50 / 1000);
		mt.mp += arm.mpAdd;
		mt.mpValue += arm.mpAdd;
		mt.drawmpValue = (short) (mt.mpValue * 1000 / mt.mp * 50 / 1000);
		mt.pf += arm.fAdd;
		mt.miji += arm.miji;
		mt.sJi += arm.sJi;
	}
	
	public void delMateArm(Mate mt, Arm arm){
		mt.pAttU -= arm.attAdd;
		mt.pAttD -= arm.attAdd;
		// Undoes addMateArm's truncated percentage: the smallest value that it raises to the
		// current one, so 225 with sPiAdd 10 gives 205 again.
		mt.sPi = (short) ((mt.sPi * 100 + 99 + arm.sPiAdd) / (100 + arm.sPiAdd));
		mt.bJi = (short) ((mt.bJi * 100 + 99 + arm.bJiAdd) / (100 + arm.bJiAdd));
		mt.life -= arm.hpAdd;
		mt.lifeValue -= arm.hpAdd;
		mt.drawLifeValue = (short) (mt.lifeValue * 1000 / mt.life * 50 / 1000);
		mt.mp -= arm.mpAdd;
		mt.mpValue -= arm.mpAdd;
		mt.drawmpValue = (short) (mt.mpValue * 1000 / mt.mp * 50 / 1000);
		mt.pf -= arm.fAdd;
		mt.miji -= arm.miji;
		mt.sJi -= arm.sJi;
	}
	
	// 清除
	public void dispose() {
		// Uses each joined mate's sprite, so LoadMateRes must have run first.
		for(int i = 0; i < mate.getSize(); i ++){
			Mate mt = (Mate)mate.getElement(i);
			BSprite bs = mt.sprite;
			if(bs.ani != null){
				CCanvas.canvas.AnimationDispose(bs.ani);
			}
			mt.headImage = null;
			mt.nameImage = null;
			bs.ani = null;
		}
		mate.removeAllElements();
		mate = null;
	}
}
