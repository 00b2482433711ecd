/*
 * Describes a scene: its short address num, open and close times, week flag, the raw lamp string
 * and the lamps parsed from it. Scenes compare and hash by num alone, so two scenes with the same
 * num are equal whatever lamps they hold.
 */
package cn.calvito.le_android_sdk.entity;

import java.util.ArrayList;

public class SceneInfo extends LeBaseInfo {
	/**
	 * Starts empty; setLampList replaces the whole list rather than filling it in place.
	 */
	private ArrayList<DeviceInfo> lampList = new ArrayList<DeviceInfo>();

	private String closeTime;
	private String openTime;

	/**
	 * SwitchDeviceInfo matches a scene-type slot's id against this value.
	 */
	private String num;// 4位短地址

	private String weekFlag;

	/**
	 * The raw lamp-list text, which SceneInfoNet parses into lampList.
	 */
	private String lampNumS;

	public boolean equals(Object o) {
		if (!(o instanceof SceneInfo)) {
			return false;
		}
		String otherNum = ((SceneInfo) o).num;
		return num == null ? otherNum == null : num.equals(otherNum);
	}

	public String getCloseTime() {
		return closeTime;
	}

	public ArrayList<DeviceInfo> getLampList() {
		return lampList;
	}

	public String getLampNumS() {
		return lampNumS;
	}

	public String getNum() {
		return num;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getWeekFlag() {
		return weekFlag;
	}

	public int hashCode() {
		return this.num.hashCode();
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	/**
	 * 保存设备列表
	 * 
	 */
	public void setLampList(ArrayList<DeviceInfo> lampList) {
		this.lampList = lampList;
	}

	public void setLampNumS(String lampNumS) {
		this.lampNumS = lampNumS;
	}

	/***
	 * 存放的短地址
	 * 
	 * @param num
	 */
	public void setNum(String num) {
		this.num = num;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public void setWeekFlag(String weekFlag) {
		this.weekFlag = weekFlag;
	}

}
