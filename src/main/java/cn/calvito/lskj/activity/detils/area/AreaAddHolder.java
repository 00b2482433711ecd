/*
 * Binds the add-area screen's views and wires its name field. The clear icon empties the field. A
 * text watcher shows that icon only while there is text, and marks names that are too long or that
 * DeviceUtils.isSafeName rejects. The kind list, detail list, select-all text and add button are
 * only looked up here; their adapters and clicks are set elsewhere.
 */
package cn.calvito.lskj.activity.detils.area;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;

public class AreaAddHolder extends BaseDetailView {

    public EditText nameEdit;
    public ListView kindList;//左边的listview 代表分区 照明 窗帘等
    public ListView detailList;//右边的listview 当 分区时是区域，当 照明 是 照明设备 窗帘时 是窗帘设备
    public ImageView deleteImage;
    public TextView allSelectText;
    public Button addButton;

    @Override
    protected void initView(View rootView) {
        kindList = (ListView) rootView.findViewById(R.id.lv_select_devices_kind);
        detailList = (ListView) rootView.findViewById(R.id.lv_select_devices_detail);
        allSelectText = (TextView) rootView.findViewById(R.id.all_select_txt);//全选
        addButton = (Button) rootView.findViewById(R.id.add_area_btn);//添加
        nameEdit = (EditText) rootView.findViewById(R.id.activity_add_area_name_edit);
        deleteImage = (ImageView) rootView.findViewById(R.id.area_add_delete_img);
        // Clearing the text fires the watcher below, which then hides this icon again.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if (name.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
                // Length is counted in bytes of the default charset on the untrimmed text. With
                // UTF-8, six Chinese characters (18 bytes) pass and seven (21 bytes) fail. The
                // safe-name check runs only when the length passes, so at most one error shows at
                // a time.
                if (s.toString().getBytes().length > 18) {
                    nameEdit.setError(context.getString(R.string.area_add_name_error));
                } else if (!DeviceUtils.isSafeName(name)) {
                    nameEdit.setError(context.getResources().getString(R.string.rename_illegality_txt));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
