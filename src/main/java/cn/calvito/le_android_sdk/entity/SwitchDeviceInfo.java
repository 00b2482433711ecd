/*
 * Models a wall switch's bindings as a kind code plus six 4-character slots. Each slot holds a
 * 2-character target type and a 2-character id, and "02FF" means the slot is unbound. DeviceInfo
 * fills it from a status record, and getSendStr writes the same 26-character layout back.
 * getBindInfo uses the kind code to pick which slots to show, then looks up each bound id in the
 * given device or scene lists to build a readable summary.
 */
package cn.calvito.le_android_sdk.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 86盒的类
 * 
 */
public class SwitchDeviceInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The kind code. The default "02" makes getBindInfo show slots A and B.
	 */
	private String switchNum = "02"; // 开关类型：01 情景， 02 设备， 81 一组开关， 82 三组开关， 03 2组双态开关， 41 1组86盒， 42 双态86盒, 43 三组86盒, 44:四组
	private String switchA = "02FF"; // 前8位（类型：01 情景，02 设备） 后8位（id）
	private String switchB = "02FF"; // 前8位（类型：01 情景，02 设备） 后8位（id）
	private String switchC = "02FF"; // 前8位（类型：01 情景，02 设备） 后8位（id）
	private String switchD = "02FF"; // 前8位（类型：01 情景，02 设备） 后8位（id）
	private String switchE = "02FF"; // 前8位（类型：01 情景，02 设备） 后8位（id）
	private String switchF = "02FF"; // 前8位（类型：01 情景，02 设备） 后8位（id）

	public final static String SWITCH_TYPE_SCENE = "01"; //情景
	public final static String SWITCH_TYPE_DEVICE = "02";//设备
	public final static String SWITCH_NUM_1_A = "81";//一键开关
	public final static String SWITCH_NUM_3_ABC = "82";//三键开关
	public final static String SWITCH_NUM_2_AB = "02";//二键单独控制开关
	public final static String SWITCH_NUM_2_AC = "03";//二键交叉控制开关A C
	public final static String SWITCH_NUM_1_B = "01";//一键开关
	public final static String SWITCH_86_1 = "41";//86开关
	public final static String SWITCH_86_2 = "42";//86开关
	public final static String SWITCH_86_3 = "43";//86开关
	public final static String SWITCH_86_4 = "44";//86开关
	/**
	 * Drops a leading digit from the name, the same rule DeviceInfo.getSortByName uses.
	 */
	private String getShowName(DeviceInfo info){
		String name = info.getName();
		if(Character.isDigit(name.charAt(0))){
			return info.getName().substring(1);
		}
		return info.getName();
	}
	/**
	 * numA is a label such as "switchA", and substring(6) keeps only its last letter. For slot
	 * "0203" it searches the devices for sn "03"; any type other than "02" searches the scenes by
	 * num instead. A match gives " A: name ", while an unbound slot or no match gives "".
	 */
	private String findDevice(String str,String numA,ArrayList<DeviceInfo> devicelist,ArrayList<SceneInfo> sceneInfos){
		if(!str.equals("02FF")){
			String type = str.substring(0, 2);
			String id = str.substring(2, 4);
			if(type.equals("02")){//设备
				for (DeviceInfo d : devicelist) {
					if(id.equals(d.getSn())){
						return " "+numA.substring(6)+": "+getShowName(d)+" ";
					}
				}
			}else{//情景
				for (SceneInfo d : sceneInfos) {
					if(id.equals(d.getNum())){
						return " "+numA.substring(6)+": "+d.getName()+" ";
					}
				}
			}
		}
		return "";
	}
	public String getBindInfo(ArrayList<DeviceInfo> devicelist, ArrayList<SceneInfo> sceneInfos){
		String BindInfo = "";
		// A kind code that is not listed here returns "".
		switch (switchNum) {
		case SWITCH_NUM_3_ABC:
		case SWITCH_86_3:
			BindInfo = getStr3(devicelist,sceneInfos);
			break;
		case SWITCH_NUM_2_AC:
			BindInfo = getStr42(devicelist,sceneInfos);
			break;
		case SWITCH_NUM_2_AB:
		case SWITCH_86_2:
			BindInfo = getStr2(devicelist,sceneInfos);
			break;
		case SWITCH_NUM_1_A:
		case SWITCH_86_1:
			BindInfo = getStr1A(devicelist,sceneInfos);
			break;
		case SWITCH_NUM_1_B:
			BindInfo = getStr1B(devicelist,sceneInfos);
			break;
		}
		return BindInfo;
	}
	
	private String getStr42(ArrayList<DeviceInfo> devicelist, ArrayList<SceneInfo> sceneInfos) {
		// Shows slots A and C, with C's entry labelled B.
		return findDevice(switchA,"switchA",devicelist,sceneInfos)+findDevice(switchC,"switchB",devicelist,sceneInfos);
	}
	private String getStr1A(ArrayList<DeviceInfo> devicelist, ArrayList<SceneInfo> sceneInfos) {
		return findDevice(switchA,"switchA",devicelist,sceneInfos);
	}
	private String getStr1B(ArrayList<DeviceInfo> devicelist, ArrayList<SceneInfo> sceneInfos) {
		// Shows slot B under the label A.
		return findDevice(switchB,"switchA",devicelist,sceneInfos);
	}
	private String getStr2(ArrayList<DeviceInfo> devicelist, ArrayList<SceneInfo> sceneInfos) {
		return findDevice(switchA,"switchA",devicelist,sceneInfos)+findDevice(switchB,"switchB",devicelist,sceneInfos);
	}
	private String getStr3(ArrayList<DeviceInfo> devicelist, ArrayList<SceneInfo> sceneInfos) {
		String str = findDevice(switchA,"switchA",devicelist,sceneInfos)+findDevice(switchB,"switchB",devicelist,sceneInfos);
		str+=findDevice(switchC,"switchC",devicelist,sceneInfos);
		return str;
	}
	public String getSendStr() {
		// 2 + 6 × 4 = 26 characters, which matches the slices DeviceInfo.setSwitchData reads.
		return switchNum+switchA+switchB+switchC+switchD+switchE+switchF;
	}
	public String getSwitchA() {
		return switchA;
	}

	public void setSwitchA(String switchA) {
		this.switchA = switchA;
	}
	public String getSwitchB() {
		return switchB;
	}

	public void setSwitchB(String switchB) {
		this.switchB = switchB;
	}
	public String getSwitchC() {
		return switchC;
	}

	public void setSwitchC(String switchC) {
		this.switchC = switchC;
	}
	public String getSwitchD() {
		return switchD;
	}

	public void setSwitchD(String switchD) {
		this.switchD = switchD;
	}
	public String getSwitchE() {
		return switchE;
	}

	public void setSwitchE(String switchE) {
		this.switchE = switchE;
	}
	public String getSwitchF() {
		return switchF;
	}

	public void setSwitchF(String switchF) {
		this.switchF = switchF;
	}
	public String getSwitchNum() {
		return switchNum;
	}

	public void setSwitchNum(String switchNum) {
		this.switchNum = switchNum;
	}
	
}
