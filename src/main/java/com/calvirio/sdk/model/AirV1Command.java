/*
 * Turns power, mode and temperature steps into code-library lookups for an air conditioner, using
 * the library map passed to the constructor. Each step fills the option lists from AirV1Constants
 * on first use and moves one index through getNextIndex. getTempTemplate then builds a key from
 * all current indexes and fetches the KeyCode. The indexes, the last key and the last template
 * persist between calls, so getCurrStatus reports whatever the latest step or setCurrStatus left.
 */
package com.calvirio.sdk.model;

import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AirV1Command implements AirEvent, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Option lists copied from the constants once; an empty keyPower means initialisation has not
	 * run yet.
	 */
	private List<String> keyPower = new ArrayList<String>();// 命令kay
	private List<String> keyTemp = new ArrayList<String>();
	private List<String> keyMode = new ArrayList<String>();
	/**
	 * Filled by initKeySet: power always gets "off" and "on", and the others get the mode
	 * character and temperature suffix of each combined library key.
	 */
	private Set<String> keyRealPower = new HashSet<String>();// 命令kay
	private Set<String> keyRealMode = new HashSet<String>();// 命令kay
	private Set<String> keyRealTemp = new HashSet<String>();// 处理过的温度kay
	private HashMap<String, KeyCode> srcCode;// 原始库数据
	private int indexPower = 0;
	private int indexTemp = 0;
	private int indexMode = 0;

	private KeyCode template = null;// 根据现有排列组合的key拿到的码库数据
	private String keyValue = "";// 根据现有排列组合的key

	public AirV1Command(HashMap<String, KeyCode> libCode) {
		super();
		srcCode = libCode;
	}

	private int getCatogerySize(String[] key) {
		return key.length;
	}

	/**
	 * Returns the placeholder "无" for an empty list; otherwise index must be in range or List.get
	 * throws.
	 */
	private String getCurrIndexKey(int index, List<String> datas) {
		return Utility.isEmpty(datas) ? "无" : datas.get(index);
	}

	/**
	 * 根据分类的长度处理下标返回最新下标
	 * 
	 * @return
	 */
	private int getNextIndex(AirConCatogery catogery, int index,
			List<String> keys, boolean next) {
		// The stepped index is written into the category's field, and callers ignore the return
		// value. An empty list leaves the field alone and returns -1. With five modes, stepping
		// forward from 4 gives 5, which wraps to 0. With N temperatures, stepping forward from N-1
		// stays at N-1.
		index = next ? index + 1 : index - 1;
		int sieze = keys.size();
		// 空调没有可用命令时 index=-1 没有任何处理
		if (sieze == 0) {
			index = -1;
		} else {

			if (index > sieze - 1) {
				index = AirConCatogery.Temp == catogery ? sieze - 1 : 0; // 温度停在最大值，其他循环到 0
			}
			if (index < 0) {
				index = AirConCatogery.Temp == catogery ? 0 : sieze - 1;
			}

			switch (catogery) {
			case Power:
				indexPower = index;
				break;
			case Temp:
				indexTemp = index;
				break;
			case Mode:
				indexMode = index;
				// Changing mode resets the temperature index: mode index 1 gets 6, mode index 0
				// gets 10 and the rest get 0, in line with modeHasTemp accepting only the first
				// two modes.
				indexTemp = indexMode == 1 ? 6 : indexMode == 0 ? 10 : 0;
				break;
			default:
				break;
			}
		}

		return index;
	}


	/**
	 * 根据下标获取KeyCode模板
	 * 
	 * @return
	 */
	private KeyCode getTempTemplate(AirConCatogery catogery) {
		switch (catogery) {
		// Power index 0 is the value isOff treats as off, so it returns the bare power code; other
		// power values fall through and send the mode and temperature combination.
		case Power:
			keyValue =keyPower.get(indexPower);
			Logger.d("keyValue:", keyValue+"");
			template = srcCode.get(keyPower.get(indexPower));
			if (indexPower == 0) {
				return template;
			}
		case Mode:
		case Temp:

			String keyMode_ = keyMode.get(indexMode);
			// Key is "a", then the mode value, then the temperature value unless the mode is
			// MODE[2], MODE[3] or MODE[4]; mode m with temperature t gives "a" + m + t.
			String keyTemp_ = "a" + keyMode_
					+ (!AirV1Constants.MODE[2].equals(keyMode_)
							&& !AirV1Constants.MODE[3].equals(keyMode_)
							&& !AirV1Constants.MODE[4].equals(keyMode_)
							? keyTemp.get(indexTemp) : "");

			keyValue = keyTemp_;
			Logger.d("keyValue:", keyValue+"");
			template = srcCode.get(keyTemp_);
			// 组合码不存在时，开关直接使用开关码
			if (Utility.isEmpty(template)) {
				switch (catogery) {
				case Power:
					template = srcCode.get(keyPower.get(indexPower));
					break;

				default:
					break;
				}
			}
			break;

		default:
			break;
		}
		return template;
	}

	/**
	 * 初始化选项
	 */
	private void initKey(List<String> list, String[] catogery, int sieze) {
		int i = 0;
		while (i < sieze) {
			list.add(catogery[i]);
			i++;
		}
	}

	/**
	 * 初始化遥控器可用功能集合
	 */
	private void initKeySet() {
		if (!Utility.isEmpty(srcCode)) {
			keyRealPower.add("off");
			keyRealPower.add("on");
			for (String key : srcCode.keySet()) {

				// 跳过开关码
				if (!key.equals("on") && !key.equals("off")
						&& !key.equals("on_r") && !key.equals("off_r")) {
					// Expects keys shaped like those built in getTempTemplate: one leading
					// character, a one-character mode, then the temperature.
					if (!Utility.isEmpty(key))// 模式
						keyRealMode.add(key.substring(1, 2));
					if (!Utility.isEmpty(key))// 温度
						keyRealTemp.add(key.substring(2));
				}

			}

		}
	}

	/**
	 * 初始化遥控器可用功能
	 */
	private void initKeys() {

		// 第一次执行的时候初始化
		if (Utility.isEmpty(keyPower)) {

			initKeySet();
			initKey(keyPower, AirV1Constants.POWER,
					getCatogerySize(AirConCatogery.Power));
			initKey(keyMode, AirV1Constants.MODE,
					getCatogerySize(AirConCatogery.Mode));
			initKey(keyTemp, AirV1Constants.TEMP,
					getCatogerySize(AirConCatogery.Temp));

		}

	}

	public int getCatogerySize(AirConCatogery catogery) {
		int sieze = 0;
		switch (catogery) {

		case Power:
			sieze = getCatogerySize(AirV1Constants.POWER);
			break;
		case Mode:
			sieze = getCatogerySize(AirV1Constants.MODE);
			break;
		case Temp:
			sieze = getCatogerySize(AirV1Constants.TEMP);
			break;

		default:
			break;
		}
		return sieze;
	}

	/**
	 * Each getCurrValue call runs initKeys, so this works before any step.
	 */
	public AirStatus getCurrStatus() {
		AirStatus newObj = new AirStatus();
		newObj.setPower(new AirKey(indexPower, getCurrValue(AirConCatogery.Power)));
		newObj.setMode(new AirKey(indexMode, getCurrValue(AirConCatogery.Mode)));
		newObj.setTemp(new AirKey(indexTemp, getCurrValue(AirConCatogery.Temp)));
		// 保存这一次的编码
		newObj.setKeyValue(keyValue);

		return newObj;
	}

	public String getCurrValue(AirConCatogery catogery) {// 获取最新
		initKeys();

		String curr = null;
		switch (catogery) {

		case Power:
			curr = getCurrIndexKey(indexPower, keyPower);
			break;
		case Mode:
			curr = getCurrIndexKey(indexMode, keyMode);
			break;
		case Temp:
			curr = getCurrIndexKey(indexTemp, keyTemp);
			break;

		default:
			break;
		}
		return curr;
	}

	/**
	 * 按下一步操作
	 */
	public KeyCode getNextValueByCatogery(AirConCatogery catogery) {
		initKeys();

		switch (catogery) {

		case Power:
			getNextIndex(catogery, indexPower, keyPower, true);
			break;
		case Mode:
			getNextIndex(catogery, indexMode, keyMode, true);
			break;
		case Temp:
			getNextIndex(catogery, indexTemp, keyTemp, true);
			break;

		default:
			break;
		}

		return getTempTemplate(catogery);
	}

	/**
	 * 按上一步操作
	 */
	public KeyCode getForwardValueByCatogery(AirConCatogery catogery) {
		initKeys();

		switch (catogery) {

		case Power:
			getNextIndex(catogery, indexPower, keyPower, false);
			break;
		case Mode:
			getNextIndex(catogery, indexMode, keyMode, false);
			break;
		case Temp:
			getNextIndex(catogery, indexTemp, keyTemp, false);
			break;
		default:
			break;
		}

		return getTempTemplate(catogery);
	}

	/**
	 * 当前是否为关机状态
	 * 
	 * @return
	 */
	public boolean isOff() {
		return AirV1Constants.POWER[0].equals(getCurrValue(AirConCatogery.Power)) ? true
				: false;
	}

	/**
	 * 用于判断当前模式是否带温度
	 * 
	 * @return
	 */
	public boolean modeHasTemp() {
		return AirV1Constants.MODE[1].equals(getCurrValue(AirConCatogery.Mode))
				|| AirV1Constants.MODE[0].equals(getCurrValue(AirConCatogery.Mode));
	}

	/**
	 * 根据传入的空调状态初始化当前下标
	 */
	public void setCurrStatus(Air o) {

		// Indexes are taken without range checks; an out-of-range value makes the next
		// getCurrValue or lookup throw from List.get.
		indexPower = o.getAirSwitch();// 开关
		indexMode = o.getCurrMode();// 模式
		indexTemp = o.getTemp();// 温度

	}

}
