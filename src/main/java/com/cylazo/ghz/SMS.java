package com.cylazo.ghz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One purchase's state, kept in the record store RMS_NAME as record id + 1: int hasSendNum, then
 * boolean isActive. The state is read back when the object is made.
 */
public class SMS {

	/** A build with every purchase included; this build sells them, so false. */
	public static boolean is_BBX = false;
	public static final String RMS_NAME = "ghz_sms";

	public int id;
	public int hasSendNum;
	public boolean isActive;

	public SMS(int id) {
		this.id = id;
		load();
	}

	public void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			try {
				if (rs.getNumRecords() > id) {
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id + 1)));
					hasSendNum = dis.readInt();
					isActive = dis.readBoolean();
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			hasSendNum = 0;
			isActive = false;
		}
	}

	public void save() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(hasSendNum);
			dos.writeBoolean(isActive);
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			try {
				while (rs.getNumRecords() <= id) {
					rs.addRecord(new byte[0], 0, 0);
				}
				rs.setRecord(id + 1, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("SMS.save " + id + ": " + e);
		}
	}
}
