/*
 * Loads one enemy team's background ID and monster IDs by scanning a binary resource for the
 * record whose id matches. The data has a count byte, then per record an id byte, a background
 * byte and a UTF string of comma-separated monster numbers.
 */
package com.cylazo.ghz;

import java.io.DataInputStream;
import java.io.IOException;

import org.briviro.core123.DeviceManager;

public class EnemyTeam {

	public byte id = -1;
	/*
	 * 怪兽
	 */
	public byte[] monsterID = null;
	public ArrayList monsters = null;
	public byte backID = -1;

	public EnemyTeam(byte _id) {
		id = _id;
	}

	public void LoadEnemyTeam() {
		try {
			DataInputStream dis = new DataInputStream(DeviceManager.device
					.getResourceAsStream("/enemyTeam_bin.data"));// 读取data文件
			try {
				int num = dis.readUnsignedByte();// 共有多少组

				for (int i = 0; i < num; i++) {
					byte team_id = (byte) dis.readUnsignedByte();
					// Reads past the other fields of a non-matching record to reach the next one.
					if (id != team_id) {
						dis.readUnsignedByte();// 背景图片
						dis.readUTF();// 怪兽
						continue;
					}
					backID = (byte) dis.readUnsignedByte();
					String[] idS = CCanvas.StringSplit(dis.readUTF(), ",");
					monsterID = new byte[idS.length];
					for (int j = 0; j < idS.length; j++) {
						// Each value must fit a byte, -128 to 127.
						monsterID[j] = Byte.parseByte(idS[j]);
					}
					break;
				}
			} catch (IOException e) {

			} finally {
				// Errors are caught, so fields keep their defaults or whatever was read before the
				// failure.
				dis.close();
			}
		} catch (Exception e1) {
		}
	}

}
