/*
 * Only looks up the safe center controls in the view it is given. No listener or state is set
 * here; SafeCenterActivity loads each box from its preference and reacts to changes.
 */
package cn.calvito.lskj.activity.leftmenu.safe;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

/**
 * View of the safe center: the alarm switches that SecurityAlarm reads and the entry to the alarm
 * records.
 */
public class SafeCenterView extends BaseDetailView {
    public CheckBox totalBox;//安防总开关
    public CheckBox voiceBox;//语音播报
    /**
     * Together with the total and voice boxes above, these five sensor boxes each get one
     * preference key in SafeCenterActivity.
     */
    public CheckBox doorBox;
    public CheckBox infraredBox;
    public CheckBox waterBox;
    public CheckBox smokeBox;
    public CheckBox gasBox;
    public LinearLayout recordLayout;//报警记录

    @Override
    protected void bindViews(View view) {
        // The casts assume the layout holds views of these types under these ids; an id that the
        // layout lacks leaves its field null.
        totalBox = (CheckBox) view.findViewById(R.id.safe_center_total_cb);
        voiceBox = (CheckBox) view.findViewById(R.id.safe_center_voice_cb);
        doorBox = (CheckBox) view.findViewById(R.id.safe_center_door_cb);
        infraredBox = (CheckBox) view.findViewById(R.id.safe_center_infrared_cb);
        waterBox = (CheckBox) view.findViewById(R.id.safe_center_water_cb);
        smokeBox = (CheckBox) view.findViewById(R.id.safe_center_smoke_cb);
        gasBox = (CheckBox) view.findViewById(R.id.safe_center_gas_cb);
        recordLayout = (LinearLayout) view.findViewById(R.id.safe_center_record_llayout);
    }
}
