/*
 * Binds the security screen's widgets by id so an activity can reach them through public fields.
 * Every field stays null until bindViews has run against the inflated layout.
 */
package cn.calvito.lskj.activity.security;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.huayilighting.smart.R;

public class SecurityView extends BaseDetailView {
    public TextView addText;
    public SwipeMenuListView listView;
    public TextView phoneListText; //关联手机 列表

    public CheckBox changePhoneWarnBox; //修改 报警开关
    public LinearLayout phoneWarnLayout; //关联手机 报警开关 布局

    /**
     * Each findViewById result is cast to the type its field declares. A layout whose id points at
     * a different widget type fails here with a ClassCastException.
     */
    @Override
    protected void bindViews(View view) {
        this.addText = ((TextView) view.findViewById(R.id.activity_security_add_txt));
        this.listView = ((SwipeMenuListView) view.findViewById(R.id.activity_security_lv));
        this.phoneListText = ((TextView) view.findViewById(R.id.tv_security_phone_list));
        this.changePhoneWarnBox = ((CheckBox) view.findViewById(R.id.cb_change_phone_warn));
        this.phoneWarnLayout = ((LinearLayout) view.findViewById(R.id.llayout_phone_warn));
    }
}
