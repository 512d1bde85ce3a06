/*
 * Holds one mission's data: text, type and completion settings, rewards, progress flags and
 * position fields. copy() builds a new Mission from a subset of these fields.
 */
package com.cylazo.ghz;

public class Mission
{
	public byte ID = 0; // 任务编号
	public String missionName = ""; // 任务名称
	public String missionInfo = ""; // 任务详细信息
	public byte TYPE = 0; // 任务类型
	public byte missionType = 0; // 完成任务类型
	public byte missionValue = 0; // 任务完成量
	public byte[] value = null; // 任务类型对应的参数
	public byte time = 0;
	public int openNum = 0;
	public byte eventID = 0;
	public short money = 0; // 增加金钱的数量
	public short exp = 0; // 增加经验大小
	public int timeValue = 0;
	public short px = 0;
	public short py = 0;
	public byte ROW = 0;
	public byte COL = 0;
	public byte actIndex = 0;
	public byte playerTran = 0;
	public byte level = 0;
	public byte playerID = 0;
	public boolean open[] = null;
	public boolean boxOpen[] = null;
	public byte var[] = null;
	public byte gsPlayerID = -1;
	public boolean isOk = false; // 该任务是否已经完成
	public boolean isRecv = false; // 是否已经领取
	public byte[] goods = null; // 任务奖励道具
	public byte reLevel=0;
	public byte reSID=0;
	public byte endLevel=0;
	public byte endSID=0;
	public byte[] arms = null; // 任务奖励装备
	public ArrayList missionAddMates = null;

	/**
	 * value is copied into a new array, so changes to the copy's value leave the original alone;
	 * goods and arms point to the same arrays. value must not be null, and fields not assigned
	 * here, such as isOk, isRecv and missionValue, keep their defaults (false, false, 0).
	 */
	public Mission copy()
	{
		Mission misn = new Mission();
		misn.ID = this.ID;
		misn.missionName = this.missionName;
		misn.missionInfo = this.missionInfo;
		misn.TYPE = this.TYPE;
		misn.missionType = this.missionType;
		misn.value = new byte[this.value.length];
		System.arraycopy(this.value, 0, misn.value, 0, this.value.length);
		misn.time = this.time;
		misn.openNum = this.openNum;
		misn.eventID = this.eventID;
		misn.money = this.money;
		misn.exp = this.exp;
		misn.goods = this.goods;
		misn.arms = this.arms;
		misn.reLevel=this.reLevel;
		misn.reSID=this.reSID;
		misn.endLevel=this.endLevel;
		misn.endSID=this.endSID;
		return misn;
	}
}
