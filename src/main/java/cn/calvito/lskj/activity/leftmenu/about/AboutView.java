/*
 * Holds the About layout's widgets as public fields that AboutActivity reads and wires. initViews
 * looks each one up in the inflated view and sets the visibility of the right-hand text from a
 * global flag. The fields stay null until initViews has run.
 */
package cn.calvito.lskj.activity.leftmenu.about;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class AboutView extends BaseDetailView {

    public TextView introduceText;

    public TextView messageText;

    public Button updateButton;

    public TextView clauseText;

    public TextView versionText;

    public ImageView iconImage;

    /**
     * These widgets make up the debug panel that AboutActivity shows after twenty icon taps.
     */
    public LinearLayout serverLayout;
    public LinearLayout debugLayout;
    public TextView serverStateText;
    public Button sendToGwButton;
    public Button saveButton;
    public EditText serverUrlEdit;

    @Override
    protected void initViews(View view) {
        iconImage = (ImageView) view.findViewById(R.id.about_icon_iv);
        versionText = (TextView) view.findViewById(R.id.about_ver_txt);
        introduceText = (TextView) view.findViewById(R.id.setting_about_introduce_txt);
        messageText = (TextView) view.findViewById(R.id.setting_about_message_txt);
        updateButton = (Button) view.findViewById(R.id.setting_about_update_btn);
        clauseText = (TextView) view.findViewById(R.id.setting_about_clause_txt);
        debugLayout = (LinearLayout) view.findViewById(R.id.setting_about_debug_llayout);
        serverLayout = (LinearLayout) view.findViewById(R.id.setting_about_debug_server_llayout);
        serverStateText = (TextView) view.findViewById(R.id.setting_about_debug_state_txt);
        sendToGwButton = (Button) view.findViewById(R.id.setting_about_debug_send_2_gw);
        saveButton = (Button) view.findViewById(R.id.setting_about_debug_save_app);
        serverUrlEdit = (EditText) view.findViewById(R.id.setting_about_debug_state_server_et);
        // The right-hand text is not kept in a field; its visibility follows
        // MyApplication.showRightText at the moment of lookup.
        view.findViewById(R.id.setting_about_right_txt)
                .setVisibility(MyApplication.showRightText ? View.VISIBLE : View.GONE);
    }
}
