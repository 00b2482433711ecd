/*
 * Turns one password record into a localized, multi-line share message. buildShareText feeds the
 * record's type, password and dates plus the current key's lock name into a PwdShareBuilder. The
 * builder's toString then joins whichever lines were set, in a fixed order.
 */
package cn.calvito.ttlock.util;

import android.text.TextUtils;

import cn.calvito.le_android_sdk.common.SdkApplication;
import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.model.PwdAllBean;

import java.util.Date;

public class ShareTextUtil {
    public static String buildShareText(PwdAllBean.ListBean item) {
        PwdShareBuilder _builder = new PwdShareBuilder();
        _builder.setKind(item.getKeyboardPwdType());
        _builder.setPwd(item.getKeyboardPwd());
        _builder.setStart(item.getStartDate(), item.getKeyboardPwdType());
        // Only type 3 and types 5 and above get an end line; for type 1, 2 or 4 the message shows
        // just a start time.
        if (item.getKeyboardPwdType() == 3 || item.getKeyboardPwdType() >= 5) {
            _builder.setEnd(item.getEndDate(), item.getKeyboardPwdType());
        }
        // Needs TTLockSDKManger's curKey to be set before sharing.
        _builder.setName(TTLockSDKManger.getInstance().curKey.getLockName());

        return _builder.toString();
    }


    static class PwdShareBuilder {
        private String pwdLine;

        private String startLine;

        private String endLine;

        private String kindLine;

        private String nameLine;


        public PwdShareBuilder() {
        }

        private String orEmpty(String value) {
            return TextUtils.isEmpty(value) ? "" : value;
        }

        public void setKind(int index) {
            String[] kinds = SdkApplication.getInstance().getResources().getStringArray(R.array.tt_pwd_kind);
            // The type is one-based, so type 3 reads kinds[2]; a type past the array's end leaves
            // kindLine null and the kind line is omitted.
            if (index-1 < kinds.length) {
                kindLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_kind) + kinds[index - 1] + "\n";
            }
        }

        public void setStart(long start, int type) {
            // Types 5 and above show only the local hour, e.g. a start at 08:30 prints "8:00".
            if (type >= 5) {
                Date date = new Date(start);
                startLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_starttime) + date.getHours() + ":00\n";
            } else {
                startLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_starttime) + DateFormatter.formatDate(start) + "\n";
            }
        }

        public void setPwd(String pwd) {
            pwdLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_pwd) + pwd + "\n";
        }

        public void setEnd(long end, int type) {
            if (type >= 5) {
                Date date =new Date(end);
                endLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_endtime) + date.getHours() + ":00\n";
            } else {
                endLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_endtime) + DateFormatter.formatDate(end) + "\n";
            }
        }

        public void setName(String lockName) {
            // The description text follows the lock name with no trailing newline, which is why
            // this line is appended last.
            nameLine = SdkApplication.getInstance().getString(R.string.tt_share_pwd_name) + lockName + "\n" + SdkApplication.getInstance().getString(R.string.tt_share_pwd_desc);
        }

        @Override
        public String toString() {
            // The order is password, start, end, kind, then name. A line whose setter was never
            // called is null and contributes nothing.
            String result = "";
            result += orEmpty(pwdLine);
            result += orEmpty(startLine);
            result += orEmpty(endLine);
            result += orEmpty(kindLine);
            result += orEmpty(nameLine);
            return result;
        }
    }


}
