/*
 * Holds a scene as received over the network and converts it into a SceneInfo. getSceneInfo splits
 * scene_area_data on hyphens into lamp list, open time, close time, name and an optional week
 * flag. It then builds lampList from the lamp-list text.
 */
package cn.calvito.le_android_sdk.entity;

import cn.calvito.le_android_sdk.command.DeviceUtils;

/**
 * 这个是网络通讯过来的数据对应的javabean
 */
public class SceneInfoNet {
	/**
	 * 灯列表-openTime-closeTime-name-周期
	 */
	private String scene_area_data;
	private String scene_id; // 场景列表返回短地址

	public SceneInfo getSceneInfo() {
		SceneInfo sceneInfo = new SceneInfo();
		sceneInfo.setNum(scene_id);
		String[] temp = scene_area_data.split("-");
		// 灯列表
		sceneInfo.setLampNumS(temp[0]);
		sceneInfo.setOpenTime(temp[1]);
		sceneInfo.setCloseTime(temp[2]);
		sceneInfo.setName(temp[3]);
		// With fewer than five parts, weekFlag stays null.
		if(temp.length>=5){
			sceneInfo.setWeekFlag(temp[4]);
		}
		sceneInfo.setLampList(DeviceUtils.parseDeviceList(sceneInfo.getLampNumS()));
		return sceneInfo;
	}

	public String getScene_area_data() {
		return scene_area_data;
	}

	public String getScene_id() {
		return scene_id;
	}

	public void setScene_area_data(String scene_area_data) {
		this.scene_area_data = scene_area_data;
	}

	public void setScene_id(String scene_id) {
		this.scene_id = scene_id;
	}

}
