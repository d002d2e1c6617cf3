/**
 * Loads SMS payment settings from a bundled text resource into static fields, then hands out
 * message texts and destination numbers in round-robin order. readConfig must run before the
 * getters. When the '/yicha.txt' resource yields a result, it switches to mode 2 with a single
 * command and number. In mode 1, getSmsCommand builds the text from a prefix, ids, a price code
 * and the type; in mode 2 it returns the configured commands in turn.
 */
public class SmsConfig {
	static public int[] logoBgColor;
	static public String[] logos;
	static public short[] logoTime;
	static byte mode;
	static public String[] smsCommands;
	static public String[] smsPrefix;
	static public String smsMsg, adMsg, aboutus, addMenu, addMenuLink;
	static public String gameId, channelId;
	static public byte smsCommandUseType;
	static public byte phoneIndex, smsIndex, smsPrice, sendTimes, needCount;
	static public String smsPhoneNum[];
	static String sub;
	static int maxPayTotal = -1;

	static public void readConfig() {
		String str = Tools.readUTFFile("/bin/sms.bin");
		addMenu = Tools.getStrProperty(str, "addMenu");
		addMenuLink = Tools.getStrProperty(str, "addMenuLink");
		logos = Tools.getStrArrProperty(str, "logo");
		logoTime = Tools.getShortArrProperty(str, "logoTime");
		logoBgColor = Tools.getIntArrProperty(str, "logoBgColor");
		aboutus = Tools.getSubString(str, "aboutus:", "aboutusEnd");
		mode = Tools.getByteProperty(str, "mode");
		smsCommands = Tools.getStrArrProperty(str, "smsCommand");
		smsPrefix = Tools.getStrArrProperty(str, "smsPrefix");
		smsPhoneNum = Tools.getStrArrProperty(str, "smsPhoneNum");
		smsCommandUseType = Tools.getByteProperty(str, "smsCommandUseType");
		smsMsg = Tools.getStrProperty(str, "smsMsg");
		gameId = Tools.getStrProperty(str, "gameId");
		channelId = Tools.getStrProperty(str, "channelId");
		smsPrice = Tools.getByteProperty(str, "price");
		sendTimes = Tools.getByteProperty(str, "sendTimes");
		// A zero or negative count becomes 1, so at least one send happens.
		if (sendTimes <= 0)
			sendTimes = 1;
		Print.printStr("sendTimes=" + sendTimes);
		maxPayTotal = Tools.getIntProperty(str, "maxPayTotal");
		adMsg = Tools.getStrProperty(str, "adMsg");
		needCount = Tools.getByteProperty(str, "needCount");
		// The first field becomes the command and the second the number; any further fields are
		// ignored.
		String yicha[] = Tools.splitStr(Tools.readUTFFile("/yicha.txt", false),
				"|");
		if (yicha != null) {
			mode = 2;
			smsCommands = new String[1];
			smsPhoneNum = new String[1];
			smsCommands[0] = yicha[0];
			smsPhoneNum[0] = yicha[1];
		}
	}

	static public void readSubChannels() {
		sub = Tools.readUTFFile("/bin/subChannels.txt", false);
	}

	static public String getSmsCommand(int type) {
		String rlt = null;
		if (mode == 1 && smsPrefix != null) {
			StringBuffer bf = new StringBuffer();
			// The index is checked before use and wrapped after the increment, so it stays inside
			// the current array even if the array shrank after a reread.
			if (smsIndex >= smsPrefix.length) {
				smsIndex = 0;
			}
			bf.append(smsPrefix[smsIndex]);
			bf.append("D");
			bf.append(gameId);
			bf.append(channelId);
			bf.append(Config.modelNo);
			bf.append("S");
			// Price code and type are each padded to two digits: price 5 and type 3 give S0503.
			if (SmsPan.smsAllType[type][1] < 10) {
				bf.append("0" + SmsPan.smsAllType[type][1]);
			} else {
				bf.append(SmsPan.smsAllType[type][1]);
			}

			if (type < 10) {
				bf.append("0" + type);
			} else {
				bf.append(type);
			}

			// An optional suffix, set only once readSubChannels has run.
			if (sub != null) {
				bf.append(sub);
			}
			rlt = bf.toString();
			smsIndex++;
			if (smsIndex >= smsPrefix.length) {
				smsIndex = 0;
			}
		} else if (mode == 2 && smsCommands != null) {
			if (smsIndex >= smsCommands.length) {
				smsIndex = 0;
			}
			rlt = smsCommands[smsIndex];
			smsIndex++;
			if (smsIndex >= smsCommands.length) {
				smsIndex = 0;
			}
		}
		return rlt;
	}

	static public String getSmsPhone() {
		String rlt = null;
		if (smsPhoneNum != null) {
			// Same rotation as the commands but with its own counter, so the phone and command
			// sequences advance independently.
			if (phoneIndex >= smsPhoneNum.length) {
				phoneIndex = 0;
			}
			rlt = smsPhoneNum[phoneIndex];
			phoneIndex++;
			if (phoneIndex >= smsPhoneNum.length) {
				phoneIndex = 0;
			}
		}
		return rlt;
	}
}
