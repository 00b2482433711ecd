/*
 * Stores the identity and last known control state of one device. DeviceInfo fills the protected
 * fields directly while parsing and reads them back when it builds commands. Other code uses the
 * getters and setters.
 */
package cn.calvito.le_android_sdk.entity;

/**
 * 设备属性
 * 
 */
public class DeviceValueInfo extends LeBaseInfo {
	private static final long serialVersionUID = 1L;

	protected String sn; // 短地址

	protected String type; // 灯的类型

	protected int onLine; // 是否在线

	protected String mac; // mac地址

	/*********************** 设备控制的数据 *******************/

	protected String status = ""; // 开关状态
	/**
	 * 亮度
	 */
	protected int brightness;
	/**
	 * 色温
	 */
	protected int CCT;
	/**
	 * 子段
	 */
	protected String sub = "00";

	/**
	 * 模式
	 */
	protected String mode = "";

	/**
	 * A six-character hex string that DeviceInfo.parse takes from the status record.
	 */
	protected String RGB;

	/**
	 * The integer colour that DeviceInfo sends after dropping its top byte; 0 is sent as XXXXXX.
	 * Only setRGB_Value sets it; parse does not.
	 */
	protected int RGB_Value;

	/**
	 * An attached object that nothing in this class reads apart from the getter.
	 */
	private Object object;

	protected String timeON;//开启时间
	protected String timeOFF;//关闭时间
	protected String getUpMusic;//起床音乐
	protected String sleepUpMusic;//入睡音乐
	
	/**
	 * The received value after padding to 32 characters, kept whole without slicing.
	 */
	private String controlStr32;//设备控制值

	public int getBrightness() {
		return brightness;
	}

	public int getCCT() {
		return CCT;
	}

	public String getControlStr32() {
		return controlStr32;
	}

	public String getGetUpMusic() {
		return getUpMusic;
	}

	public String getMac() {
		return mac;
	}

	public String getMode() {
		return mode;
	}

	public Object getObject() {
		return object;
	}

	public int getOnLine() {
		return onLine;
	}

	public String getRGB() {
		return RGB;
	}

	/**
	 * Returns the integer form, not the string that getRGB returns.
	 */
	public int getRGB_int_Value() {
		return RGB_Value;
	}

	public String getSleepUpMusic() {
		return sleepUpMusic;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public String getSub() {
		return sub;
	}

	public String getTimeOFF() {
		return timeOFF;
	}

	public String getTimeON() {
		return timeON;
	}

	public String getType() {
		return this.type;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void setCCT(int cCT) {
		CCT = cCT;
	}

	public void setControlStr32(String control32) {
		this.controlStr32 = control32;
	}

	public void setGetUpMusic(String getUpMusic) {
		this.getUpMusic = getUpMusic;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setOnLine(int onLine) {
		this.onLine = onLine;
	}

	public void setRGB(String rGB) {
		RGB = rGB;
	}

	public void setRGB_Value(int rGB_Value) {
		RGB_Value = rGB_Value;
	}

	public void setSleepUpMusic(String sleepUpMusic) {
		this.sleepUpMusic = sleepUpMusic;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public void setTimeOFF(String timeOFF) {
		this.timeOFF = timeOFF;
	}

	public void setTimeON(String timeON) {
		this.timeON = timeON;
	}

	public void setType(String type) {
		this.type = type;
	}

}
