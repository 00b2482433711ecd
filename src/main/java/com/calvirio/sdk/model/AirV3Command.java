/*
 * Maps seven settings (power, mode, speed, temperature, WindUp, WindLeft, sleep) to codes in a
 * library whose keys join six fields with underscores in that order. Each step fills the option
 * lists from AirV3Constants on first use, moves one index through getNextIndex, then
 * getTempTemplate assembles a key from all indexes and looks it up. Library keys may put "*" in
 * fields; isSpecMode tests per category for such keys and getSpecTemplate builds them, so only the
 * changed setting decides the code. The indexes, last key and last template persist and are
 * reported by getCurrStatus.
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

public class AirV3Command implements AirEvent, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Option lists copied from the constants once; an empty keyPower means initialisation has not
	 * run.
	 */
	private List<String> keyPower = new ArrayList<String>();// 命令kay
	private List<String> keySpeed = new ArrayList<String>();
	private List<String> keyTemp = new ArrayList<String>();
	private List<String> keyMode = new ArrayList<String>();
	private List<String> keyWindUp = new ArrayList<String>();
	private List<String> keyWindLeft = new ArrayList<String>();
	private List<String> keySleep = new ArrayList<String>();
	/**
	 * Filled by initKeySet with the distinct non-empty values found in each underscore-separated
	 * field of the library keys.
	 */
	private Set<String> keyRealPower = new HashSet<String>();// 命令kay
	private Set<String> keyRealMode = new HashSet<String>();// 命令kay
	private Set<String> keyRealSpeed = new HashSet<String>();// 命令kay
	private Set<String> keyRealTemp = new HashSet<String>();// 处理过的温度kay
	private Set<String> keyRealWindUp = new HashSet<String>();// 命令kay
	private Set<String> keyRealWindLeft = new HashSet<String>();// 命令kay
	private Set<String> keyRealSleep = new HashSet<String>();// 命令kay
	private HashMap<String, KeyCode> srcCode;// 原始库数据

	private int indexPower = 0;
	private int indexSpeed = 0;
	private int indexTemp = 0;
	private int indexMode = 0;
	private int indexWindup = 0;
	private int indexWindLeft = 0;
	private int indexSleep = 0;

	private KeyCode template = null;// 根据现有排列组合的key拿到的码库数据
	/**
	 * Set when any non-power library key contains "*"; the lookup itself decides per category
	 * through isSpecMode.
	 */
	private boolean specMode = false;// 码库key中是否含有*格式
	private String keyValue = "";// 根据现有排列组合的key

	public AirV3Command(HashMap<String, KeyCode> libCode) {
		super();
		srcCode = libCode;
	}

	private int getCatogerySize(String[] key) {
		return key.length;
	}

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
		// Writes the stepped index into the category's field; callers ignore the return value, and
		// an empty list returns -1 without touching the field. Temperature clamps: stepping back
		// from 0 gives -1, which becomes 0. Other categories wrap, so stepping back from 0 lands
		// on the last entry.
		index = next ? index + 1 : index - 1;
		int sieze = keys.size();
		// 空调没有可用命令时 index=-1 没有任何处理
		if (sieze == 0 ) {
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
			case Speed:
				indexSpeed = index;
				break;
			case Mode:
				indexMode = index;
				// Mode changes reset the temperature index (1 gives 6, 0 gives 10, others 0);
				// getTempTemplate later forces it to 0 again for modes "a" and "d".
				indexTemp = indexMode == 1 ? 6 : indexMode == 0 ? 10 : 0;
				break;
			case WindLeft:
				indexWindLeft = index;
				break;
			case Sleep:
				indexSleep = index;
				break;
			case WindUp:
				indexWindup = index;
				break;

			default:
				break;
			}
		}

		return index;
	}

	/**
	 * 根据当前单元格和key得到string模板
	 * 
	 * @param catogery
	 * @param template
	 *            初始数据 其他属性带*就是格式化模板
	 * @return
	 */
	private String getSpecTemplate(AirConCatogery catogery, String[] template) {
		// Keeps the current value only at the category's own position and "*" elsewhere; for Speed
		// with value "s1" the result is "*_s1_*_*_*_*", and Power gives all "*".
		String specTempate = "*_*_*_*_*_*";// 全部格式化
		switch (catogery) {
		case Power:
			specTempate = "*_*_*_*_*_*";// 全部格式化
			break;
		case Mode:
			specTempate = template[0] + "_*_*_*_*_*";
			break;
		case Speed:
			specTempate = "*_" + template[1] + "_*_*_*_*";
			break;
		case Temp:
			specTempate = "*_*_" + template[2] + "_*_*_*";
			break;
		case WindUp:
			specTempate = "*_*_*_" + template[3] + "_*_*";
			break;
		case WindLeft:
			specTempate = "*_*_*_*_" + template[4] + "_*";
			break;

		case Sleep:
			specTempate = "*_*_*_*_*_" + template[5];
			break;
		default:
			break;
		}
		
		return specTempate;
	}

	/**
	 * 根据下标获取KeyCode模板，特殊码库使用格式化模板
	 * 
	 * @return
	 */
	private KeyCode getTempTemplate(AirConCatogery catogery) {
		switch (catogery) {
		case Power:
			keyValue =keyPower.get(indexPower);
			Logger.d("keyValue:", keyValue+"");
			template = srcCode.get(keyPower.get(indexPower));
			// Power index 0 returns the bare power code directly; other power values fall through,
			// build the full combination and fall back to the bare power code if that key is
			// absent.
			if (indexPower == 0) {
				return template;
			}
		case Mode:
		case Temp:
		case Speed:
		case WindLeft:
		case Sleep:
		case WindUp:
			String keyMode_ = keyMode.get(indexMode);
			// Mode "w" may not use speed index 0, so indexSpeed becomes 1 and stays so for later
			// status reports.
			if("w".equals(keyMode_) && indexSpeed == 0){
				indexSpeed =1;// 模式 w 不使用风速下标 0
				keySpeed.get(indexSpeed);
			}
			String keySpeed_ = keySpeed.get(indexSpeed);
			String keyWind_L = keyWindLeft.get(indexWindLeft);
			String keyWind_U = keyWindUp.get(indexWindup);
			String keySleep_ = keySleep.get(indexSleep);

			String keyTmp_;
			// Modes "a" and "d" carry no temperature: the field is blank and indexTemp drops to 0,
			// overriding what getNextIndex chose for the mode.
			if ("a".equals(keyMode_) || "d".equals(keyMode_)) {
				keyTmp_ = "";
				indexTemp = 0;
			} else {
				keyTmp_ = keyTemp.get(indexTemp);
			}

			// 模式 d 不带温度，风速固定为 s1
			if("d".equals(keyMode_)){
				keyTmp_ = "";
				indexTemp = 0;
				keySpeed_  = "s1";
				indexSpeed = 1;
			}
			
			String keyCode_ = keyMode_ + "_" + keySpeed_ + "_" + keyTmp_ + "_"
					+ keyWind_U + "_" + keyWind_L + "_" + keySleep_;
			// With mode "d", WindUp value U, WindLeft value L and sleep value S, this holds {"d",
			// "s1", "", U, L, S}.
			String[] keyArray = new String[] { keyMode_, keySpeed_, keyTmp_,
					keyWind_U, keyWind_L, keySleep_ };

			// 如果是特殊的码库，那么使用格式化模板
			String currKeyCode;
			// If the changed category has a "*" key of its own, only its field decides the code.
			if (isSpecMode(catogery)) {
				currKeyCode = getSpecTemplate(catogery, keyArray);
			} else {
				// Otherwise every field is filled except those whose category has a "*" key, which
				// are left blank; with only a speed "*" key, the values from the mode "d" example
				// give "d___U_L_S".
				currKeyCode = (isSpecMode(AirConCatogery.Mode) ? "" : keyMode_)
						+ "_"
						+ (isSpecMode(AirConCatogery.Speed) ? "" : keySpeed_)
						+ "_"
						+ (isSpecMode(AirConCatogery.Temp) ? "" : keyTmp_)
						+ "_"
						+ (isSpecMode(AirConCatogery.WindUp) ? "" : keyWind_U)
						+ "_"
						+ (isSpecMode(AirConCatogery.WindLeft) ? ""
								: keyWind_L)
						+ "_"
						+ (isSpecMode(AirConCatogery.Sleep) ? "" : keySleep_);
			}

			keyValue = currKeyCode;
			Logger.d("keyValue:", keyValue+"");
			template = srcCode.get(currKeyCode);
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

					if (key.contains("*") && !specMode) {
						specMode = true;
					}

					// The -1 limit keeps trailing empty strings, so a key ending in underscores
					// still yields six fields; each non-power key needs at least five underscores
					// or res[5] is out of bounds.
					String[] res = key.split("_", -1);
					if (!Utility.isEmpty(res[0]))// 模式
						keyRealMode.add(res[0]);
					if (!Utility.isEmpty(res[1]))// 风速
						keyRealSpeed.add(res[1]);
					if (!Utility.isEmpty(res[2]))// 温度
						keyRealTemp.add(res[2]);
					if (!Utility.isEmpty(res[3]))// 上
						keyRealWindUp.add(res[3]);
					if (!Utility.isEmpty(res[4]))// 左
						keyRealWindLeft.add(res[4]);
					if (!Utility.isEmpty(res[5]))// 睡
						keyRealSleep.add(res[5]);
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
			initKey(keyPower, AirV3Constants.POWER,
					getCatogerySize(AirConCatogery.Power));
			initKey(keyMode, AirV3Constants.MODE,
					getCatogerySize(AirConCatogery.Mode));
			initKey(keySpeed, AirV3Constants.SPEED,
					getCatogerySize(AirConCatogery.Speed));
			initKey(keyTemp, AirV3Constants.TEMP,
					getCatogerySize(AirConCatogery.Temp));
			initKey(keyWindUp, AirV3Constants.WINDU,
					getCatogerySize(AirConCatogery.WindUp));
			initKey(keyWindLeft, AirV3Constants.WINDL,
					getCatogerySize(AirConCatogery.WindLeft));
			initKey(keySleep, AirV3Constants.SLEEP,
					getCatogerySize(AirConCatogery.Sleep));


		}

	}

	/**
	 * 根据指定的key判断该参数是不是格式化
	 * 
	 * @return
	 */
	private boolean isSpecMode(AirConCatogery catogery) {
		// The all-"*" default serves Power and any category without a case.
		String keyCode ="*_*_*_*_*_*";
		switch (catogery) {
		case Mode:
			keyCode = AirV3Constants.MODE[0] +"_*_*_*_*_*";
			break;
		case Speed:
			keyCode = "*_"+AirV3Constants.SPEED[0]+"_*_*_*_*";
			break;
		case Temp:
			keyCode = "*_*_"+AirV3Constants.TEMP[0]+"_*_*_*";
			break;
		case WindUp:
			keyCode = "*_*_*_"+AirV3Constants.WINDU[0]+"_*_*";
			break;
		case WindLeft:
			keyCode ="*_*_*_*_"+AirV3Constants.WINDL[0]+"_*";
			break;
		case Sleep:
			keyCode = "*_*_*_*_*_"+AirV3Constants.SLEEP[0];
			break;
		default:
			break;
		}
		
		// A category counts as "*" mode when the library has the key whose only concrete field is
		// that category's first constant value, such as "*_" + SPEED[0] + "_*_*_*_*" for Speed.
		boolean isSpec =  !Utility.isEmpty(srcCode.get(keyCode));
		Logger.d("specMode:", isSpec+"");
		return isSpec;
	}

	/**
	 * Sizes come from the constant arrays, not the library; unlisted categories give 0.
	 */
	public int getCatogerySize(AirConCatogery catogery) {
		int sieze = 0;
		switch (catogery) {

		case Power:
			sieze = getCatogerySize(AirV3Constants.POWER);
			break;
		case Mode:
			sieze = getCatogerySize(AirV3Constants.MODE);
			break;
		case Temp:
			sieze = getCatogerySize(AirV3Constants.TEMP);
			break;
		case Speed:
			sieze = getCatogerySize(AirV3Constants.SPEED);
			break;
		case WindUp:
			sieze = getCatogerySize(AirV3Constants.WINDU);
			break;
		case WindLeft:
			sieze = getCatogerySize(AirV3Constants.WINDL);
			break;
		case Sleep:
			sieze = getCatogerySize(AirV3Constants.SLEEP);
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
		newObj.setSpeed(new AirKey(indexSpeed, getCurrValue(AirConCatogery.Speed)));
		newObj.setTemp(new AirKey(indexTemp, getCurrValue(AirConCatogery.Temp)));
		newObj.setWindUp(new AirKey(indexWindup, getCurrValue(AirConCatogery.WindUp)));
		newObj.setWindLeft(new AirKey(indexWindLeft, getCurrValue(AirConCatogery.WindLeft)));
		newObj.setSleep(new AirKey(indexSleep, getCurrValue(AirConCatogery.Sleep)));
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
		case Speed:
			curr = getCurrIndexKey(indexSpeed, keySpeed);
			break;
		case Temp:
			curr = getCurrIndexKey(indexTemp, keyTemp);
			break;
		case WindUp:
			curr = getCurrIndexKey(indexWindup, keyWindUp);
			break;
		case WindLeft:
			curr = getCurrIndexKey(indexWindLeft, keyWindLeft);
			break;
		case Sleep:
			curr = getCurrIndexKey(indexSleep, keySleep);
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
		case Speed:
			getNextIndex(catogery, indexSpeed, keySpeed, true);
			break;
		case Temp:
			getNextIndex(catogery, indexTemp, keyTemp, true);
			break;
		case WindUp:
			getNextIndex(catogery, indexWindup, keyWindUp, true);
			break;
		case WindLeft:
			getNextIndex(catogery, indexWindLeft, keyWindLeft, true);
			break;
		case Sleep:
			getNextIndex(catogery, indexSleep, keySleep, true);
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
		case Speed:
			getNextIndex(catogery, indexSpeed, keySpeed, false);
			break;
		case Temp:
			getNextIndex(catogery, indexTemp, keyTemp, false);
			break;
		case WindUp:
			getNextIndex(catogery, indexWindup, keyWindUp, false);
			break;
		case WindLeft:
			getNextIndex(catogery, indexWindLeft, keyWindLeft, false);
			break;
		case Sleep:
			getNextIndex(catogery, indexSleep, keySleep, false);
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
		return AirV3Constants.POWER[0].equals(getCurrValue(AirConCatogery.Power)) ? true
				: false;
	}

	/**
	 * 用于判断当前模式是否带温度
	 * 
	 * @return
	 */
	public boolean modeHasTemp() {
		return AirV3Constants.MODE[1].equals(getCurrValue(AirConCatogery.Mode))
				|| AirV3Constants.MODE[0].equals(getCurrValue(AirConCatogery.Mode));
	}

	/**
	 * 根据传入的空调状态初始化当前下标
	 */
	public void setCurrStatus(Air o) {

		// Indexes are taken without range checks; an out-of-range value makes the next
		// getCurrValue or lookup throw from List.get.
		indexPower = o.getAirSwitch();// 开关
		indexMode = o.getCurrMode();// 模式
		indexSpeed = o.getSpeed();// 速度
		indexWindLeft = o.getWindl();// 左右扫风
		indexWindup = o.getWindu();// 上下扫风
		indexTemp = o.getTemp();// 温度
		indexSleep = o.getSleep();// 睡眠模式
	}

}
