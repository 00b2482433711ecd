/*
 * Represents one device read from a gateway status record, and builds the hex command strings that
 * control it. parse splits a record into the fields inherited from DeviceValueInfo; type C1 is
 * sent to the nested SwitchDeviceInfo instead. The getSend* and getDateValue* methods read those
 * fields back, using X for unset values and filler positions. Equality and hashing use sn alone.
 * getSendBrightnessValue and getSendCctValue rewrite sub as a side effect, so calling one changes
 * what the next call sends.
 */
package cn.calvito.le_android_sdk.entity;

import cn.calvito.le_android_sdk.command.ColorTempCodec;
import cn.calvito.le_android_sdk.command.DeviceUtils;

public class DeviceInfo extends DeviceValueInfo implements Cloneable{
	private static final long serialVersionUID = 1L;
private String ip;
private int onlineLamps; 
private String value;
private String typesStr;
private String weekFlag = "FFFF";
private SwitchDeviceInfo switchDeviceInfo = new SwitchDeviceInfo();

@Override
public Object clone() throws CloneNotSupportedException {
	return super.clone();
}
@Override
public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DeviceInfo)) return false;
    String otherSn = ((DeviceInfo) o).sn;
    return sn == null ? otherSn == null : sn.equals(otherSn);
}
	
	/**
	 * 获取发送亮度值
	 * 
	 */
	public String getSendBrightnessValue(){
		String str = "";
		// Uses contains rather than equals, so any type string that holds "0A" takes this branch.
		if(type.contains("0A")){
			String sub0a = DeviceUtils.toBinary8(sub);
			if(sub0a.substring(1, 2).equals("1")){//亮度模式
				str = "02"+getBrightnessValue()+"XXXX"+sub+"XXXXXXXXXXXXXXXXXXXX";
			}else{
				// Brightness needs the second binary digit of sub to be 1. When it is not, 64 is
				// added and the result is kept in the field: sub 0x05 (5) becomes 69 before
				// toHexByte formats it.
				int subNum = DeviceUtils.parseHex(sub);
				subNum = subNum+64;
				sub = DeviceUtils.toHexByte(subNum);
				str = "02"+getBrightnessValue()+"XXXX"+sub+"XXXXXXXXXXXXXXXXXXXX";
			}
		}else{
			// 亮度模式：模式标志位二进制第二位为1
			String sub0a = DeviceUtils.toBinary8(sub);
			if(sub0a.substring(1, 2).equals("1")){
				str = "XX"+getBrightnessValue()+"XXXXXXXXXXXXXXXXXXXXXXXXXX";
			}else{
				// Types 04, 07, 08 and 09 put "00" at the position that the default frame leaves
				// as X.
				switch(type){
				case "04":
				case "08":
				case "07":
				case "09":
					str = "02"+getBrightnessValue()+"XXXXXXXXXXXX"+"00"+"XXXXXXXXXXXX";
					break;
				default:
					str = "02"+getBrightnessValue()+"XXXXXXXXXXXXXXXXXXXXXXXXXX";
					break;
				}
			}
		}
		return str;
	}
	/**
	 * 获取发送色温值
	 * 
	 */
	public String getSendCctValue(){
		String str = "";
		// 色温模式：模式标志位二进制第二位为0
		String sub0a = DeviceUtils.toBinary8(sub);
		if(sub0a.substring(1, 2).equals("1")){
			// The reverse of the brightness case: 64 is subtracted from sub, so 0x45 (69) becomes
			// 5, and the new sub stays in the field.
			int subNum = DeviceUtils.parseHex(sub);
			subNum = subNum-64;
			sub = DeviceUtils.toHexByte(subNum);
			str = "02"+"XXXX"+getCCT_Value()+sub+"XXXXXX"+"00"+"XXXXXXXXXXXX";
		}else{
			switch(type){
			case "04":
			case "08":
			case "07":
			case "09":
				str = "02"+"XXXX"+getCCT_Value()+sub+"XXXXXX"+"00"+"XXXXXXXXXXXX";
				break;
			default:
				str = "02"+"XXXX"+getCCT_Value()+sub+"XXXXXXXXXXXXXXXXXXXX";
				break;
			}
		}
		return str;		
	}
	/**
	 * 获取发送RGB值
	 * 
	 */
	public String getSendRgbValue(){
		String str = "";
		// Uses equals here, unlike the contains check for brightness. Only 0A starts the frame
		// with "02"; the other types start with "01".
		if(type.equals("0A")){
			str = "02"+"XXXXXXXX"+getSubValue()+getRGB_Value()+"00XXXXXXXXXXXX";
		}else{
		
			switch(type){
			case "04":
			case "08":
			case "07":
			case "09":
				str = "01"+"XXXXXXXX"+getSubValue()+getRGB_Value()+"00XXXXXXXXXXXX";
				break;
			default:
				// Only the default case sends the mode field; the listed types send "00" in that
				// place.
				str = "01"+"XXXXXXXX"+getSubValue()+getRGB_Value()+getModeValue()+"XXXXXXXXXXXX";
				break;
			}
		}
		return str;
	}
	
	@Override
	public int hashCode() {
		return sn.hashCode();
	}
	public int getOnlineLamps() {
		return onlineLamps;
	}


	public void setOnlineLamps(int onlineLamps) {
		this.onlineLamps = onlineLamps;
	}



	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public String getIp() {
		return ip;
	}


	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getWeekFlag() {
		return weekFlag;
	}
	public void setWeekFlag(String weekFlag) {
		this.weekFlag = weekFlag;
	}
	@Override
	public String toString() {
		// For example, sn "0A01", type "04" and onLine 1 give "0A01#04M1".
		return sn + "#" + type + "M" + onLine;
	}
	public String getTypesStr() {
		return typesStr;
	}
	public void setTypesStr(String typesStr) {
		this.typesStr = typesStr;
	}
	/**
	 * 获取显示状态值
	 * 
	 */
	private String getStatusValue() {
		// A status shorter than two characters, such as the default "", is sent as XX.
		return status.length()<2?"XX":status;
	}

	/**
	 * 获取显示亮度值,转16进制,亮度值为2字节
	 * 
	 */
	private String getBrightnessValue() {
		// A brightness of zero counts as unset and is sent as XXXX.
		return brightness==0?"XXXX":ColorTempCodec.toHex16(brightness);
	}

	/**
	 * 获取显示色温值,转16进制,色温值为2字节
	 * 
	 */
	private String getCCT_Value() {
		return CCT==0?"XXXX":ColorTempCodec.colorTempToHex(CCT);
	}

	/**
	 * 获取显示子字段值
	 * 
	 */
	private String getSubValue() {
		return sub.length()<1?"XX":sub;
	}

	/**
	 * 获取显示RGB值,取6位16进制
	 * 
	 */
	private String getRGB_Value() {
		String str;
		if(RGB_Value == 0){
			str = "XXXXXX";
		}else{
			// Left-pads the hex form to 8 digits and keeps digits 2 to 8, which drops the top
			// byte. So 0xFF112233 gives "112233" and 0x123 gives "000123". toHexString gives
			// lowercase letters.
			String hex = Integer.toHexString(RGB_Value);
			if(hex.length() < 8){
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 8 - hex.length(); i++) {
					sb.append("0");
				}
				str = sb.append(hex).toString().substring(2, 8);
			}else{
				str = hex.substring(2, 8);
			}
		}
		return str;
	}

	/**
	 * 获取当前设备的状态值
	 * 
	 */
	public String getDateValue() {
		// Uses the raw RGB string from parse, where getDateValueTo20 uses the RGB_Value integer.
		return getStatusValue() + getBrightnessValue()+getCCT_Value()+getSubValue()+getRGB()+getModeValue()+"XXXXXXXXXXXX";
	}

	/**
	 * 获取20位十六进制字符的状态值
	 */
	public String getDateValueTo20(){
		// Joins six fields of 2, 4, 4, 2, 6 and 2 characters, 20 in all when the CCT field is four
		// characters long.
		return getStatusValue() + getBrightnessValue()+getCCT_Value()+getSubValue()+getRGB_Value()+getModeValue();
	}
	
	/**
	 * 获取显示模式值
	 * 
	 */
	private String getModeValue() {
		return mode.length()<1?"XX":mode;
	}

	/**
	 * Right-pads with '0' up to 32 characters. Longer input is returned unchanged.
	 */
	private String getValidData(String data) {
		StringBuffer sb = new StringBuffer(data);
		if (data.length() < 32) {
			int i = 32 - data.length();
			for (int j = 0; j < i; j++) {
				sb.append("0");
			}
		}
		return sb.toString();
	}

	/**
	 * Records are separated by commas and fields by hyphens, in this order: sn, mac, type, onLine,
	 * value, timeON, timeOFF, name and an optional week flag. Each record overwrites the same
	 * fields, so when there are several records the last one wins.
	 */
	public void parse(String value) {
		String[] temp = value.split(",");
		for (int i = 0; i < temp.length; i++) {
			String[] item = temp[i].split("-");
			sn = item[0];
			mac = item[1];
			type = item[2];
			onLine = Integer.valueOf(item[3]);
			String valid32Value = getValidData(item[4]);
			setControlStr32(valid32Value);
			if (item[2].equals("C1")) {// 86盒
				setSwitchData(valid32Value);
			}else{
				// Slices the padded value by character position. status is 0–2, brightness 2–6,
				// the two CCT bytes 6–10, sub 10–12, RGB 12–18 and mode 18–20. Positions 20–22 are
				// skipped, getUpMusic is 22–24 and sleepUpMusic is 24–26.
				status = valid32Value.substring(0, 2);
				brightness = DeviceUtils.parseHex(valid32Value.substring(2, 6));
				CCT = resolve(valid32Value.substring(6, 8), valid32Value.substring(8, 10));
				sub = (valid32Value.substring(10, 12));
				RGB = valid32Value.substring(12, 18);
				mode = valid32Value.substring(18, 20);
				getUpMusic = valid32Value.substring(22, 24);
				sleepUpMusic = valid32Value.substring(24, 26);
			}
			timeON = item[5];
			timeOFF = item[6];
			if(item[7].equals("?")){
				name = "?";
			}else{
				// Carriage returns and line feeds are removed from every name except "?".
				name = item[7].replaceAll("\r|\n", "");
			}
			if(item.length >= 9){
				this.setWeekFlag(item[8]);
			}
		}
	}

	/**
	 * When the first byte is 80, the second byte scales down from 6400: w = 64 gives 6400 − 850 =
	 * 5550. Otherwise the first byte scales up from 3000: y = 64 gives 3000 + 850 = 3850, using
	 * integer division.
	 */
	private int resolve(String yw, String CCT) {
		int w = Integer.parseInt(CCT, 16);
		int y = Integer.parseInt(yw, 16);
		if (yw.equals("80")) {
			return Math.round(6400-(1700*w/128f));
		} else {
			return 3000 + 1700 * y / 128;
		}
	}

	/**
	 * Reads a 2-character switch kind and then six 4-character slots, 26 characters in all, which
	 * is the same layout SwitchDeviceInfo.getSendStr writes back.
	 */
	private void setSwitchData(String valid32Value) {
		getSwitchDeviceInfo().setSwitchNum(valid32Value.substring(0, 2));
		getSwitchDeviceInfo().setSwitchA(valid32Value.substring(2, 6));
		getSwitchDeviceInfo().setSwitchB(valid32Value.substring(6, 10));
		getSwitchDeviceInfo().setSwitchC(valid32Value.substring(10, 14));
		getSwitchDeviceInfo().setSwitchD(valid32Value.substring(14, 18));
		getSwitchDeviceInfo().setSwitchE(valid32Value.substring(18, 22));
		getSwitchDeviceInfo().setSwitchF(valid32Value.substring(22, 26));
	}

	/**
	 * A leading digit is treated as a sort prefix and dropped, so "3Kitchen" sorts as "Kitchen".
	 */
	public String getSortByName(){
		if(name == null){
			return "";
		}
		if(Character.isDigit(name.charAt(0))){
			return name.substring(1);
		}
		return name;
	}
	/**
	 * A leading digit from 1 to 9 is the sort rank. A name with no leading digit, or with a
	 * leading 0, ranks 10.
	 */
	public Integer getSortByType(){
		if(!Character.isDigit(name.charAt(0))){
			return 10;
		}
		Integer num = Integer.valueOf(name.substring(0, 1));
		if(num == 0){
			return 10;
		}
		return num;
	}
	public SwitchDeviceInfo getSwitchDeviceInfo() {
		return switchDeviceInfo;
	}
	public void setSwitchDeviceInfo(SwitchDeviceInfo switchDeviceInfo) {
		this.switchDeviceInfo = switchDeviceInfo;
	}
}
