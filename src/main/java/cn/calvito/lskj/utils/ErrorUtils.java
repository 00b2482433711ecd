/*
 * Turns a server response string into an Error result. On first use it lazily builds a static
 * table of numeric codes to messages, then looks for any table code that stands alone in the text.
 * A match gives a not-ok Error carrying that code and message. With no match, text containing
 * "errorCode" gives an unknown-error message, and any other text is treated as ok. The table reads
 * strings through MyApplication.appContext, which must be set before the first call.
 */
package cn.calvito.lskj.utils;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.Error;

import com.huayilighting.smart.R;

import java.util.HashMap;
import java.util.Map;

public class ErrorUtils {
    /**
     * Null until the first toError call fills it; the map is public, so entries added elsewhere
     * are matched as well.
     */
    public static HashMap<String, String> errorMessages;

    public static Error toError(String result) {
        Error error = new Error();
        error.setOk(false);
        // The table is built once and reused by later calls.
        if (errorMessages == null) {
            initMessages();
        }
        // Null or empty input is not ok, with an empty message and no error code set.
        if (result == null || result.length() == 0) {
            error.setOk(false);
            error.setMsg("");
            return error;
        }
        boolean hasFindError = false;
        for (Map.Entry<String, String> entry : errorMessages.entrySet()) {
            String key = entry.getKey();
            String msg = entry.getValue();
            // Match is by the code standing alone as a number in result. If several codes occur,
            // the one kept depends on HashMap iteration order, which is not defined.
            if (containsCode(result, key)) {
                hasFindError = true;
                error.setMsg(msg);
                error.setErrorCode(key);
            }
        }
        if (!hasFindError) {
            // For example, {"errorCode":"99999"} has no known code, so both the code and the
            // message become the unknown-error text followed by the whole response.
            if (result.contains("errorCode")) {
                error.setErrorCode(MyApplication.appContext.getString(R.string.unknown_error) + result);
                error.setMsg(MyApplication.appContext.getString(R.string.unknown_error) + result);
            } else {
                // Any text with no known code and no "errorCode" word, for example {"data":1},
                // counts as success with message "OK".
                error.setOk(true);
                error.setMsg("OK");
            }
        }

        return error;
    }

    private static boolean containsCode(String text, String code) {
        // Checks each occurrence of code in turn. An occurrence counts only when no letter or
        // digit touches either side; for example, "10001" in "code:10001," matches, but in
        // "110001" it does not.
        int i = text.indexOf(code);
        while (i >= 0) {
            int end = i + code.length();
            boolean joinedBefore = i > 0 && Character.isLetterOrDigit(text.charAt(i - 1));
            boolean joinedAfter = end < text.length() && Character.isLetterOrDigit(text.charAt(end));
            if (!joinedBefore && !joinedAfter) {
                return true;
            }
            // Searching again from i + 1, not from end, also finds occurrences that overlap the
            // rejected one.
            i = text.indexOf(code, i + 1);
        }
        return false;
    }

    /**
     * Keys are matched as whole numbers in the response, so each key must be distinct text.
     */
    private static void initMessages() {
        // A repeated key passed to put would replace the earlier message, not add a second one.
        errorMessages = new HashMap<>();
        //注册 登录异常
        errorMessages.put("10000", MyApplication.appContext.getString(R.string.account_of_illegal));
        errorMessages.put("10001", MyApplication.appContext.getString(R.string.already_on_the_account));
        errorMessages.put("10002", MyApplication.appContext.getString(R.string.code_error));
        errorMessages.put("10003", MyApplication.appContext.getString(R.string.password_is_illegal));
        errorMessages.put("10004", MyApplication.appContext.getString(R.string.user_types_of_illegal));
        errorMessages.put("10009", MyApplication.appContext.getString(R.string.other_registration_error));
        errorMessages.put("10010", MyApplication.appContext.getString(R.string.account_does_not_exist));
        errorMessages.put("10011", MyApplication.appContext.getString(R.string.hint_wrong_password));
        errorMessages.put("10019", MyApplication.appContext.getString(R.string.other_login_error));
        //10032、10033、10040
        errorMessages.put("10032", MyApplication.appContext.getString(R.string.get_failure_plz_try_again));
        errorMessages.put("10033", MyApplication.appContext.getString(R.string.get_failure_request_limit));
        errorMessages.put("10040", MyApplication.appContext.getString(R.string.token_illegal));


        errorMessages.put("20052",  "网关已被绑定");
        errorMessages.put("20053",  "二维码请求频繁,请稍候再试");
        errorMessages.put("20059", " Other Add Invalid");
        errorMessages.put("20069", " Other Del Invalid");
    }
}
