/*
 * Holds the widgets of the add-scene layout. bindViews looks each one up by id from the inflated
 * view and stores it in a public field, so that a controlling screen can read and wire them.
 */
package cn.calvito.lskj.activity.detils.scene;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.view.SetTimeItem;

import com.huayilighting.smart.R;

public class AddSceneViews extends BaseDetailView {
    public EditText nameEdit;
    public TextView areaText; // 灯组名字
    public TextView lightsText; // 灯列表
    public SetTimeItem openTimeItem; // 开灯时间
    public SetTimeItem closeTimeItem; // 关灯时间
    public TextView finishText; // 完成按钮

    /**
     * A missing id leaves its field null, and each cast assumes the layout declares that widget
     * type.
     */
    @Override
    protected void bindViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.add_scene_name_edit);
        areaText = (TextView) view.findViewById(R.id.add_scene_area_txt);
        lightsText = (TextView) view.findViewById(R.id.add_scene_lights_txt);
        openTimeItem = (SetTimeItem) view.findViewById(R.id.add_scene_time_open_sti);
        closeTimeItem = (SetTimeItem) view.findViewById(R.id.add_scene_time_cloes_sti);
        finishText = (TextView) view.findViewById(R.id.add_scene_time_finish_txt);
    }
}
