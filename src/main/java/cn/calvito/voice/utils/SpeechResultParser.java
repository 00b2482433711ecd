package cn.calvito.voice.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞语音识别结果 JSON 解析器。
 * <p>
 * 从讯飞 SDK 返回的 JSON 格式中提取识别文本。
 */
public class SpeechResultParser {
    /**
     * 解析讯飞语音识别返回的 JSON 结果，提取识别文本。
     *
     * @param json 讯飞 SDK 返回的 JSON 字符串
     * @return 解析后的识别文本，解析失败时返回已解析的部分
     */
    public static String parseSpeechJson(String json) {
        // Errors are swallowed: words appended before a failure are returned, and unparsable or
        // null input gives an empty string.
        StringBuffer textBuffer = new StringBuffer();
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            JSONObject jsonDataObj = new JSONObject(jsonTokener);
            JSONArray jsonWordsObj = jsonDataObj.getJSONArray("ws");
            for (int i = 0; i < jsonWordsObj.length(); i++) {
                JSONObject jsonObj = jsonWordsObj.getJSONObject(i);
                JSONArray jsonCwArr = jsonObj.getJSONArray("cw");
                // Only the first candidate in each "cw" array is kept; ws
                // [{cw:[{w:"打开"}]},{cw:[{w:"灯"}]}] gives "打开灯".
                JSONObject wordObj = jsonCwArr.getJSONObject(0);
                String word = wordObj.getString("w");
                textBuffer.append(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textBuffer.toString();
    }
}
