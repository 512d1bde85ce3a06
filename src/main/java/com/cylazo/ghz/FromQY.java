/*
 * Loads a packed configuration resource into fields and answers lookups on it. The constructor
 * reads a fixed sequence of length-prefixed strings and flag bytes from a resource stream. It
 * decodes each string two bytes per character, parses the numeric ones, and splits the final block
 * into '|'-separated sentences that getSendString later slices. Multi-line values are kept whole
 * and cut into lines by parseTxt on every lookup, with the line chosen by index or by mapping a
 * lowercased terminal name to a number. The two static read methods load other text resources and
 * need no instance.
 */
package com.cylazo.ghz;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.briviro.core123.DeviceManager;

/**
 * All state is set once by the constructor and there are no setters, so each instance reflects one
 * read of one resource.
 */
public class FromQY {
	private String strAbout;
	private String strUrl;
	/**
	 * True only when the first '\n'-separated line of strAddString is exactly "1"; stays false
	 * when strAddString decodes empty.
	 */
	private boolean isDouble;
	private boolean isLink2Wap;
	private boolean isTryPlay;
	private boolean isForceSend;
	private boolean isBBX;
	/**
	 * This field, totalPrice, channelID and logoNum are parsed from decimal strings and stay 0
	 * when their string decodes empty.
	 */
	private int perPrice;
	private int totalPrice;
	/**
	 * Kept whole so any line can be picked later; strContentDes holds only its first line and
	 * stays null when this string is empty.
	 */
	private String strWholeContentDes;
	private String strContentDes;
	private String strWholePortDes;
	private String strPortDes;
	private String strAddString;
	private int channelID;
	private int logoNum;
	private String strExitString;
	/**
	 * Read as a signed byte; the sentence arrays get one more slot than this, so it must be at
	 * least the number of '|' separators in Sentence.
	 */
	private byte SentenceCount;
	/**
	 * Parallel to SentenceEnd: entry i and the matching end entry give the inclusive char range of
	 * sentence i within Sentence.
	 */
	public short[] SentenceStart;
	public short[] SentenceEnd;
	public String Sentence;

	/**
	 * Reads the records in a fixed order, so the resource must hold them in exactly that order. An
	 * IOException, such as the stream ending early, stops reading and leaves every later field at
	 * its default. A NumberFormatException from a malformed number is not caught and propagates
	 * out of the constructor.
	 */
	public FromQY(String InputFile, String key) {
		InputStream is = null;
		try {
			is = DeviceManager.device.getResourceAsStream(InputFile);

			DataInputStream dis = new DataInputStream(is);
			// Each string record starts with a 2-byte big-endian byte count; e.g. bytes 0x00 0x0A
			// give 10 bytes, which decode to 5 characters.
			int StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			byte[] StringA = new  byte[StringLen];
			byte[] StringB = new  byte[StringLen];
			dis.readFully(StringA);
			StringBuffer stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				// Each byte pair forms one char: the first byte minus 7 becomes the high byte, and
				// the second plus 9, masked to 8 bits, becomes the low byte. For example, bytes 7
				// and 56 give (0<<8)+65, which is 'A'. The count is expected to be even so that
				// t+1 stays inside the array.
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			strAbout = new String(stringbuffer);
			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			strUrl = new String(stringbuffer);

			// Flag bytes: only the value 1 means true, and 0 or any other value reads as false.
			isLink2Wap = (dis.readUnsignedByte() == 1) ? true : false;
			isTryPlay = (dis.readUnsignedByte() == 1) ? true : false;
			isForceSend = (dis.readUnsignedByte() == 1) ? true : false;
			isBBX = (dis.readUnsignedByte() == 1) ? true : false;
			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			String tmp = new String(stringbuffer);
			// An empty string keeps perPrice at 0 instead of passing "" to Integer.parseInt, which
			// would throw.
			if (!tmp.equals("") && (tmp != null)) {
				perPrice = Integer.parseInt(tmp);
			}

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			tmp = new String(stringbuffer);
			if (!tmp.equals("") && (tmp != null)) {
				totalPrice = Integer.parseInt(tmp);
			}

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			strWholeContentDes = new String(stringbuffer);
			if (!strWholeContentDes.equals("") && (strWholeContentDes != null)) 
				strContentDes = parseTxt(strWholeContentDes, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[0];

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			strWholePortDes = new String(stringbuffer);
			if (!strWholePortDes.equals("") && (strWholePortDes != null)) 
				strPortDes = parseTxt(strWholePortDes, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[0];

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			strAddString = new String(stringbuffer);
			// Guards getAddString(0): parseTxt returns a zero-length array for an empty string, so
			// index 0 would be out of range.
			if (!strAddString.equals(""))
				isDouble = (getAddString(0).compareTo("1") == 0) ? true : false;

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			tmp = new String(stringbuffer);
			if (!tmp.equals("") && (tmp != null)) {
				channelID = Integer.parseInt(tmp);
			}

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			tmp = new String(stringbuffer);
			if (!tmp.equals("") && (tmp != null)) {
				logoNum = Integer.parseInt(tmp);
			}

			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			StringA = new  byte[StringLen];
			StringB = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			strExitString = new String(stringbuffer);
			// Unlike the other records, the sentence count comes before the byte count of the
			// sentence block.
			SentenceCount = dis.readByte();
			StringLen = (dis.readUnsignedByte() << 8) + (dis.readUnsignedByte());
			SentenceStart = new  short[SentenceCount + 1];
			SentenceEnd = new  short[SentenceCount + 1];
			StringA = new  byte[StringLen];
			dis.readFully(StringA);
			stringbuffer = new StringBuffer();
			for (int t = 0; t < StringLen; t = t + 2)  {
				stringbuffer.append((char) (((StringA[t] - 7) << 8) + ((StringA[t + 1] + 9) & 0xff)));
			}
			Sentence = new String(stringbuffer);

			// split the sentences at each '|'
			byte count = 0;
			// length holds the index of the previous '|' and starts at -1, so the first sentence
			// begins at 0; e.g. "ab|cd" gives the ranges 0..1 and 3..4.
			short length = -1;
			// StringLen >> 1 is the char count, at most 32767 for a 16-bit byte count, so short
			// indexes are wide enough.
			for (short t = 0;t < (StringLen >> 1);t ++) {
				if (stringbuffer.charAt(t) == '|') {
					SentenceStart[count] = (short) (length + 1);
					SentenceEnd[count] = (short) (t - 1);
					count ++;
					length = t;
				}
			}
			// The text after the last '|', or the whole text if there is none, becomes the final
			// sentence. With k separators, k+1 slots are filled, which needs SentenceCount >= k.
			SentenceStart[count] = (short) (length + 1);
			SentenceEnd[count] = (short) ((StringLen >> 1) - 1);
		} catch (IOException e) {
		} finally {
			// Runs after success or an IOException and closes the stream opened above; a failure
			// while closing is ignored.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}

	public String getAboutString() {
		return strAbout;
	}

	public String getAddString(int index) {
		// Re-splits strAddString at '\n' on each call, so index must be below the number of lines.
		// At width 1000 a line breaks only at '\n' unless it is wider than 1000 in the small
		// proportional font.
		return parseTxt(strAddString, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[index];
	}

	public int getChannelID() {
		return channelID;
	}

	public String getContentString() {
		return strContentDes;
	}

	public String getExitString() {
		return strExitString;
	}

	public int getIdFromTerm(String strTerm) {
		int idTmp = 0;
		strTerm = strTerm.toLowerCase();
		// The first name is tested negatively so that all other names are handled inside; its else
		// branch sets 0, which equals the initial value.
		if (!strTerm.equals("n7210"))
		{
			if (strTerm.equals("n7260"))
			{
				idTmp = 1;
			}
			else if (strTerm.equals("n6101"))
			{
				idTmp = 2;
			}
			else if (strTerm.equals("n7610"))
			{
				idTmp = 3;
			}
			else if (strTerm.equals("qd"))
			{
				idTmp = 4;
			}
			else if (strTerm.equals("n7370"))
			{
				idTmp = 5;
			}
			else if (strTerm.equals("n73"))
			{
				idTmp = 6;
			}
			else if ((!strTerm.equals("n6230i")) && (!strTerm.equals("n6230")))
			{
				if (strTerm.equals("n5500"))
				{
					idTmp = 8;
				}
				else if (strTerm.equals("n3650"))
				{
					idTmp = 9;
				}
				else if (strTerm.equals("e62"))
				{
					idTmp = 10;
				}
				else if (strTerm.equals("5800xm"))
				{
					idTmp = 11;
				}
				else if (strTerm.equals("c650"))
				{
					idTmp = 12;
				}
				else if (strTerm.equals("l6"))
				{
					idTmp = 13;
				}
				else if (strTerm.equals("v600"))
				{
					idTmp = 14;
				}
				else if (strTerm.equals("e398"))
				{
					idTmp = 15;
				}
				else if (strTerm.equals("k1"))
				{
					idTmp = 16;
				}
				else if (strTerm.equals("l7"))
				{
					idTmp = 17;
				}
				else if (strTerm.equals("e680"))
				{
					idTmp = 18;
				}
				else if (strTerm.equals("e6"))
				{
					idTmp = 19;
				}
				else if (strTerm.equals("e2"))
				{
					idTmp = 20;
				}
				else if (strTerm.equals("v8"))
				{
					idTmp = 21;
				}
				else if (strTerm.equals("k300"))
				{
					idTmp = 22;
				}
				else if (strTerm.equals("k506"))
				{
					idTmp = 23;
				}
				else if ((!strTerm.equals("k700c")) && (!strTerm.equals("k700")))
				{
					if (strTerm.equals("s700"))
					{
						idTmp = 25;
					}
					else if ((!strTerm.equals("k790")) && (!strTerm.equals("k790c")))
					{
						if ((!strTerm.equals("w958")) && (!strTerm.equals("w958c")))
						{
							if (strTerm.equals("x108"))
							{
								idTmp = 28;
							}
							else if (strTerm.equals("e108"))
							{
								idTmp = 29;
							}
							else if (strTerm.equals("e258"))
							{
								idTmp = 30;
							}
							else if (strTerm.equals("d508"))
							{
								idTmp = 31;
							}
							else if (strTerm.equals("d608"))
							{
								idTmp = 32;
							}
							else if (strTerm.equals("p318"))
							{
								idTmp = 33;
							}
							else if (strTerm.equals("w629"))
							{
								idTmp = 34;
							}
							else if (strTerm.equals("x800"))
							{
								idTmp = 35;
							}
							else if (strTerm.equals("mx6"))
							{
								idTmp = 36;
							}
							else if (strTerm.equals("s1"))
							{
								idTmp = 37;
							}
							else if (strTerm.equals("kg90n"))
							{
								idTmp = 38;
							}
							else if (strTerm.equals("kg70"))
							{
								idTmp = 39;
							}
							else if (strTerm.equals("kg90"))
							{
								idTmp = 40;
							}
							else if (strTerm.equals("kg77"))
							{
								idTmp = 41;
							}
							else if (strTerm.equals("p908"))
							{
								idTmp = 42;
							}
							else if (strTerm.equals("a760"))
							{
								idTmp = 43;
							}
							else if (strTerm.equals("a668"))
							{
								idTmp = 44;
							}
							else if (strTerm.equals("v878"))
							{
								idTmp = 45;
							}
							else if (strTerm.equals("v800"))
							{
								idTmp = 46;
							}
							else if (strTerm.equals("s9"))
							{
								idTmp = 47;
							}
							else if (strTerm.equals("el71"))
							{
								idTmp = 48;
							}
							else if (strTerm.equals("e767"))
							{
								idTmp = 49;
							}
						}
						else
						{
							idTmp = 27;
						}
					}
					else
					{
						idTmp = 26;
					}
				}
				else
				{
					idTmp = 24;
				}
			}
			else
			{
				idTmp = 7;
			}
		}
		else
		{
			idTmp = 0;
		}
		// The result can be used directly as an array index by the FromTerm lookups below, which
		// need the description to have more lines than the id.
		return idTmp;
	}

	/**
	 * Maps the same terminal names to a second numbering. Several names share a value (e.g. 390,
	 * 402, 403 and 406), and an unmatched name gives 0. The two names that get 20 and 21 from
	 * getIdFromTerm both get 378 here.
	 */
	public int getIdFromTermForSina(String strTerm) {
		// Every branch, including the final else, assigns id, which Java requires before the
		// return.
		int id;
		strTerm = strTerm.toLowerCase();
		if (strTerm.equals("n7210"))
		{
			id = 146;
		}
		else if (strTerm.equals("n7260"))
		{
			id = 369;
		}
		else if (strTerm.equals("n6101"))
		{
			id = 375;
		}
		else if (strTerm.equals("n7610"))
		{
			id = 333;
		}
		else if (strTerm.equals("qd"))
		{
			id = 131;
		}
		else if (strTerm.equals("n7370"))
		{
			id = 377;
		}
		else if (strTerm.equals("n73"))
		{
			id = 381;
		}
		else if ((!strTerm.equals("n6230i")) && (!strTerm.equals("n6230")))
		{
			if (strTerm.equals("n5500"))
			{
				id = 380;
			}
			else if (strTerm.equals("n3650"))
			{
				id = 332;
			}
			else if (strTerm.equals("e62"))
			{
				id = 388;
			}
			else if (strTerm.equals("5800xm"))
			{
				id = 394;
			}
			else if (strTerm.equals("c650"))
			{
				id = 350;
			}
			else if (strTerm.equals("l6"))
			{
				id = 370;
			}
			else if (strTerm.equals("v600"))
			{
				id = 321;
			}
			else if (strTerm.equals("e398"))
			{
				id = 334;
			}
			else if (strTerm.equals("k1"))
			{
				id = 382;
			}
			else if (strTerm.equals("l7"))
			{
				id = 372;
			}
			else if (strTerm.equals("e680"))
			{
				id = 352;
			}
			else if (strTerm.equals("e6"))
			{
				id = 385;
			}
			else if ((!strTerm.equals("e2")) && (!strTerm.equals("v8")))
			{
				if (strTerm.equals("k300"))
				{
					id = 365;
				}
				else if (strTerm.equals("k506"))
				{
					id = 366;
				}
				else if ((!strTerm.equals("k700c")) && (!strTerm.equals("k700")))
				{
					if (strTerm.equals("s700"))
					{
						id = 374;
					}
					else if ((!strTerm.equals("k790")) && (!strTerm.equals("k790c")))
					{
						if ((!strTerm.equals("w958")) && (!strTerm.equals("w958c")))
						{
							if (strTerm.equals("x108"))
							{
								id = 349;
							}
							else if (strTerm.equals("e108"))
							{
								id = 348;
							}
							else if (strTerm.equals("e258"))
							{
								id = 383;
							}
							else if (strTerm.equals("d508"))
							{
								id = 371;
							}
							else if (strTerm.equals("d608"))
							{
								id = 386;
							}
							else if (strTerm.equals("p318"))
							{
								id = 390;
							}
							else if (strTerm.equals("w629"))
							{
								id = 390;
							}
							else if (strTerm.equals("x800"))
							{
								id = 367;
							}
							else if (strTerm.equals("mx6"))
							{
								id = 389;
							}
							else if (strTerm.equals("s1"))
							{
								id = 406;
							}
							else if (strTerm.equals("kg90n"))
							{
								id = 403;
							}
							else if (strTerm.equals("kg70"))
							{
								id = 403;
							}
							else if (strTerm.equals("kg90"))
							{
								id = 402;
							}
							else if (strTerm.equals("kg77"))
							{
								id = 402;
							}
							else if (strTerm.equals("p908"))
							{
								id = 390;
							}
							else if (strTerm.equals("a760"))
							{
								id = 351;
							}
							else if (strTerm.equals("a668"))
							{
								id = 396;
							}
							else if (strTerm.equals("v878"))
							{
								id = 343;
							}
							else if (strTerm.equals("v800"))
							{
								id = 391;
							}
							else if (strTerm.equals("s9"))
							{
								id = 406;
							}
							else if (strTerm.equals("el71"))
							{
								id = 402;
							}
							else if (strTerm.equals("e767"))
							{
								id = 402;
							}
							else
							{
								id = 0;
							}
						}
						else
						{
							id = 392;
						}
					}
					else
					{
						id = 408;
					}
				}
				else
				{
					id = 335;
				}
			}
			else
			{
				id = 378;
			}
		}
		else
		{
			id = 376;
		}
		return id;
	}

	/**
	 * Returns a five-character code for a terminal name, ignoring case. Several names share a
	 * code, and any unmatched name gets the same code as the second case.
	 */
	public String getIfengStrDesFromTerm(String strTerm) {
		String strIfengDes;
		strTerm = strTerm.toLowerCase();
		if (strTerm.equals("n7370"))
		{
			strIfengDes = "1026a";
		}
		else if (strTerm.equals("n73"))
		{
			strIfengDes = "1031a";
		}
		else if (strTerm.equals("n7610"))
		{
			strIfengDes = "1007a";
		}
		else if (strTerm.equals("k700c"))
		{
			strIfengDes = "0001a";
		}
		else if (strTerm.equals("k700"))
		{
			strIfengDes = "0001a";
		}
		else if (strTerm.equals("d608"))
		{
			strIfengDes = "1019a";
		}
		else if (strTerm.equals("k790"))
		{
			strIfengDes = "1036a";
		}
		else if (strTerm.equals("l7"))
		{
			strIfengDes = "0001a";
		}
		else if (strTerm.equals("e258"))
		{
			strIfengDes = "0001a";
		}
		else if (strTerm.equals("e398"))
		{
			strIfengDes = "1010a";
		}
		else if (strTerm.equals("n7260"))
		{
			strIfengDes = "0001a";
		}
		else
		{
			strIfengDes = "1031a";
		}
		return strIfengDes;
	}

	public boolean getIsBBX() {
		return isBBX;
	}

	public boolean getIsDouble() {
		return isDouble;
	}

	public boolean getIsForceSend() {
		return isForceSend;
	}

	public boolean getIsLink2Wap() {
		return isLink2Wap;
	}

	public boolean getIsTryPlay() {
		return isTryPlay;
	}

	public int getLogoNum() {
		return logoNum;
	}

	public int getPerPrice() {
		return perPrice;
	}

	public String getPortString() {
		return strPortDes;
	}

	/**
	 * The stored end is inclusive, hence the +1. An empty segment between two '|' has end = start
	 * - 1 and yields "".
	 */
	public String getSendString(int index) {
		return Sentence.substring(SentenceStart[index], SentenceEnd[index] + 1);
	}

	public String getStrContentDesFromID(int id) {
		return parseTxt(strWholeContentDes, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[id];
	}

	public String getStrContentDesFromTerm(String strTerm) {
		return parseTxt(strWholeContentDes, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[this.getIdFromTerm(strTerm)];
	}

	public String getStrPortDesFromID(int id) {
		// Same splitting as the content lookup by id, applied to the port description; id must be
		// below its line count.
		return parseTxt(strWholePortDes, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[id];
	}

	public String getStrPortDesFromTerm(String strTerm) {
		return parseTxt(strWholePortDes, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n')[this.getIdFromTerm(strTerm)];
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public String getUrlString() {
		return strUrl;
	}

	/**
	 * <PRE>
	 * 折行
	 * </PRE>
	 * 
	 * @param str
	 *            需要折行的文字字符串
	 * @param MaxW
	 *            最大可使用宽度
	 * @param f
	 *            字体对象
	 * @param flag
	 *            强制换行标志
	 */
	public static String[] parseTxt(String str, int MaxW, Font f, char flag) {
		Vector list = new Vector();
		int st = 0;
		int end = 0;
		int sup = str.length();
		// Each pass emits one line. A flag at st gives an empty line; otherwise the line grows
		// until the next flag, which is excluded and consumed, or until one more char would exceed
		// MaxW, and that char starts the next line. E.g. "a\n\nb" gives "a", "", "b". A trailing
		// flag adds no empty line, and an empty str gives a zero-length array.
		while (st < sup) {
			if (str.charAt(st) == flag) {
				list.addElement("");
				st++;
				continue;
			}
			boolean lineEnded = false;
			// end starts at 1, so each line holds at least one char even when that char alone is
			// wider than MaxW, which guarantees that st advances.
			for (end = 1; (st + end) < sup; end++) {
				if (str.charAt(st + end) == flag) {
					lineEnded = true;
					list.addElement(str.substring(st, st + end));
					// The +1 skips the flag, so the flag appears in no line.
					st = st + end + 1;
					break;
				}
				// Measures chars st through st+end, i.e. end+1 characters, so the line is cut just
				// before the first char that overflows.
				if (f.charsWidth(str.toCharArray(), st, end + 1) > MaxW) {
					lineEnded = true;
					list.addElement(str.substring(st, st + end));
					// No +1 here: the overflowing char is kept as the start of the next line.
					st = st + end;
					break;
				}
			}
			if (!lineEnded) {
				// Reached only when the string ends with no further flag or overflow; the rest
				// becomes the last line and parsing stops.
				list.addElement(str.substring(st));
				break;
			}
		}
		// Copies the Vector into a String array so that callers can index lines directly.
		int size = list.size();
		String lines[] = new String[size];
		for (int s = 0; s < size; s++) {
			lines[s] = (String) list.elementAt(s);
		}
		return lines;
	}

	/**
	 * Reads resource "/"+resName as UTF-8 into a String without its first char. Returns null if
	 * opening the reader throws anything; an IOException while reading is printed, and the text
	 * read so far is returned.
	 */
	public static String read(String resName)
	{
		String t;
		InputStreamReader bi = null;
		try {
			bi = new InputStreamReader(DeviceManager.device.getResourceAsStream("/" + resName), "UTF-8");
		} catch (Exception e) {
			return null;
		}

		StringBuffer sf = new StringBuffer();

		try {
			// skip the leading byte-order mark
			bi.skip(1);
			int i = 0;
			// Appends one decoded char per read until -1 marks the end of the stream.
			while ((i = bi.read()) != -1) {
				sf.append((char) i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bi != null)
				try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		t = sf.toString();
		sf.delete(0, sf.capacity());
		return t;
	}

	/**
	 * Reads the fixed resource with the default encoding and splits it at the first '|'; e.g.
	 * "ab|c|d" gives {"ab", "c|d"}. Text without '|' makes indexOf return -1, and then
	 * substring(0, -1) throws.
	 */
	public static String[] read()
	{
		InputStreamReader bi = null;
		String[] t = new String[2];
		int n;
		try {
			bi = new InputStreamReader(DeviceManager.device.getResourceAsStream("/yicha.txt"));
		} catch (Exception e) {
			return null;
		}

		StringBuffer sf = new StringBuffer();

		try {
			int i = 0;
			while ((i = bi.read()) != -1) {
				sf.append((char) i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bi != null)
				try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		String text = sf.toString();
		n = text.indexOf('|');
		t[0] = text.substring(0, n);
		t[1] = text.substring(n + 1);

		sf.delete(0, sf.capacity());
		return t;
	}
}
