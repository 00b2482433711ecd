/*
 * Describes one gateway: its identity, address, counts of lamps and offline lamps, mode and
 * connection kind. Two instances are equal when their ids match, and hashCode also uses id.
 * ConnectionManager also compares ip when it decides whether to keep a connection.
 */
package cn.calvito.le_android_sdk.entity;

import cn.calvito.sdk.MyAES.AESInfo;

import java.io.Serializable;

public class GatewayInfo extends AESInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String ip;
	private String status;
	private String title = "gateway";
	private String ver;
	private int type;
	private int lampNum;// 灯数量
	private int offlineLampNum;
	private int mode;// 网关模式
	private boolean isTCP;//是否是tcp连接
	/**
	 * Holds "-1" until it is set.
	 */
	private String right_flag = "-1";

	public boolean equals(Object obj) {
		if (!(obj instanceof GatewayInfo)) return false;
		String otherId = ((GatewayInfo) obj).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public int getLampNum() {
		return lampNum;
	}

	public int getMode() {
		return mode;
	}

	public int getOfflineLampNum() {
		return offlineLampNum;
	}

	public String getRight_flag() {
		return right_flag;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getVer() {
		return ver;
	}

	/**
	 * Uses the same field as equals, so equal gateways get equal hashes.
	 */
	public int hashCode() {
		return this.id.hashCode();
	}

	public boolean isTCP() {
		return isTCP;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLampNum(int lampNum) {
		this.lampNum = lampNum;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOfflineLampNum(int offlineLampNum) {
		this.offlineLampNum = offlineLampNum;
	}

	public void setRight_flag(String right_flag) {
		this.right_flag = right_flag;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTCP(boolean isTCP) {
		this.isTCP = isTCP;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
