/*
 * Backs a multi-select list of areas. It has one row per SceneInfo in
 * MyApplication.instance.sceneList, plus a final synthetic row labelled adatper_last_area whose
 * lamp string is DeviceUtils2.getAllLampNums(). The starting selection is parsed from a
 * comma-separated name string. Row clicks and toggleAllSelection flip SelectItem flags, keep the
 * separate selectAllItem in step and report its state to the ResultListener. getSelectedLampNums
 * and getSelectedNamesText turn the flags back into a lamp string and a name string, the latter in
 * the same form the constructor accepts.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.IconBase;
import cn.calvito.lskj.base.SelectItem;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectAreaAdapter extends BaseAdapter {
    private Context context;
    private String selectedNames;
    public ArrayList<SelectItem> items;
    /**
     * Not part of items and never drawn as a row; it only records whether every row is selected.
     */
    public SelectItem selectAllItem;
    private SelectItem lastAreaItem;
    private ResultListener selectListener;

    public SelectAreaAdapter(Context context, String selectedNames) {
        this.context = context;
        this.selectedNames = selectedNames;
        initItems();
    }

    /**
     * Entries are split on "," without trimming, so "A, B" matches "A" but not "B", and a null
     * selectedNames selects nothing. The all-area label selects every row, the last one included,
     * and also selectAllItem.
     */
    private void initItems() {
        items = new ArrayList<>();
        for (SceneInfo item : MyApplication.instance.sceneList) {
            SelectItem selectItem = new SelectItem();
            selectItem.setInfo(item);
            // An item is marked when its name equals one of the comma-separated entries in
            // selectedNames, such as the comma-joined text from getSelectedNamesText.
            if (selectedNames != null && Arrays.asList(selectedNames.split(",")).contains(item.getName())) {
                selectItem.setSelect(true);
            }
            items.add(selectItem);
        }
        selectAllItem = new SelectItem();
        lastAreaItem = new SelectItem();
        SceneInfo lastAreaInfo = new SceneInfo();
        lastAreaInfo.setLampNumS(DeviceUtils2.getAllLampNums());
        if (selectedNames != null && Arrays.asList(selectedNames.split(",")).contains(context.getString(R.string.adatper_last_area))) {
            lastAreaItem.setSelect(true);
        }
        lastAreaInfo.setName(context.getString(R.string.adatper_last_area));
        lastAreaItem.setInfo(lastAreaInfo);
        // The synthetic row is always added last; getView relies on it sitting at items.size() -
        // 1, and it keeps items from ever being empty.
        items.add(lastAreaItem);

        if (selectedNames != null && Arrays.asList(selectedNames.split(",")).contains(context.getString(R.string.adatper_all_area))) {
            for (SelectItem item : items) {
                item.setSelect(true);
            }
            selectAllItem.setSelect(true);
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void updateSelectAllState() {
        // The result is true only when every row, the last-area row included, is selected; the
        // first unselected row ends the scan with false.
        for (int j = 0; j < items.size(); j++) {
            if (!items.get(j).isSelect()) {
                selectAllItem.setSelect(false);
                return;
            }
        }
        selectAllItem.setSelect(true);
    }

    public void toggleAllSelection() {
        // The new state is the opposite of selectAllItem rather than being worked out from the
        // rows, and it is applied to every row before the listener hears it.
        if (selectAllItem.isSelect()) {
            for (SelectItem item : items) {
                item.setSelect(false);
            }
            selectAllItem.setSelect(false);
            if (selectListener != null) {
                selectListener.onResult(false);
            }
        } else {
            for (SelectItem item : items) {
                item.setSelect(true);
            }
            selectAllItem.setSelect(true);
            if (selectListener != null) {
                selectListener.onResult(true);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View viewOrig, ViewGroup parent) {
        View view = null;
        final SelectItem item = (SelectItem) getItem(position);
        // Rows are inflated fresh each time and viewOrig is never reused, so the click listener is
        // attached anew on every bind.
        if (position == items.size() - 1) {
            view = View.inflate(context, R.layout.item_select_area_list_last, null);
            TextView nameTxt = view.findViewById(R.id.item_dialog_area_name_txt);
            nameTxt.setText(context.getString(R.string.adatper_last_area));
            SceneInfo info = (SceneInfo) item.getInfo();
            TextView numTxt = view.findViewById(R.id.item_dialog_area_num_txt);
            // Each lamp number takes two characters of getLampNumS(), so "0102A3" shows a count of
            // 3.
            numTxt.setText(context.getString(R.string.adatper_mid_area_num) + info.getLampNumS().length() / 2);
            view.findViewById(R.id.select_item_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelect(!item.isSelect());
                    // selectAllItem is recomputed here only when a listener is set, so call
                    // setSelectListener before rows are clicked if getSelectedNamesText must see
                    // the all-selected state.
                    if (selectListener != null) {
                        updateSelectAllState();
                        selectListener.onResult(selectAllItem.isSelect());
                    }
                    SelectAreaAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            view = View.inflate(context, R.layout.item_select_area_list_mid, null);
            SceneInfo info = (SceneInfo) item.getInfo();
            ImageView imageView = view.findViewById(R.id.item_list_area_icon_img);
            ImageView lineimg = view.findViewById(R.id.item_list_area_detils_line_img);
            IconBase iconBase = IconResolver.getAreaIconRes(context, info.getName());
            imageView.setImageResource(iconBase.getResId_normol());
            TextView nameTxt = view.findViewById(R.id.item_dialog_area_name_txt);
            nameTxt.setText(info.getName());
            TextView numTxt = view.findViewById(R.id.item_dialog_area_num_txt);
            numTxt.setText(context.getString(R.string.adatper_mid_area_num) + info.getLampNumS().length() / 2);
            view.findViewById(R.id.select_item_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelect(!item.isSelect());
                    if (selectListener != null) {
                        updateSelectAllState();
                        selectListener.onResult(selectAllItem.isSelect());
                    }
                    SelectAreaAdapter.this.notifyDataSetChanged();
                }
            });
        }
        ImageView imageView = view.findViewById(R.id.item_dialog_area_check_cb);
        if (item.isSelect()) {
            imageView.setImageResource(R.drawable.ic_device_select);
        } else {
            imageView.setImageResource(R.drawable.ic_device_dis_select);
        }

        // Even positions get white and odd ones device_bg; a failed lookup or cast is logged, and
        // the row is returned without that colour.
        try {
            //奇数和偶数的item背景色不同
            RelativeLayout rLL = view.findViewById(R.id.select_item_ll);
            if (position % 2 == 0) {//偶数
                rLL.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {//奇数
                rLL.setBackgroundColor(context.getResources().getColor(R.color.device_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setSelectListener(ResultListener selectListener) {
        this.selectListener = selectListener;
    }

    public String getSelectedLampNums() {
        // Selected rows' lamp strings are concatenated in list order. A selected last-area row
        // appends its all-lamps string too, so numbers can repeat: "0102" + "010203" gives
        // "0102010203". With nothing selected the result is "".
        String lampNums = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelect()) {
                SceneInfo info = (SceneInfo) items.get(i).getInfo();
                lampNums += info.getLampNumS();
            }
        }
        return lampNums;
    }

    public String getSelectedNamesText() {
        // When selectAllItem is set, only the all-area label is returned, which initItems turns
        // back into a full selection. Otherwise the names are comma-joined in list order, and the
        // result is "" when nothing is selected.
        String names = "";
        if (selectAllItem.isSelect()) {
            return context.getString(R.string.adatper_all_area);
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelect()) {
                SceneInfo info = (SceneInfo) items.get(i).getInfo();
                if (names.equals("")) {
                    names = info.getName();
                } else {
                    names = names + "," + info.getName();
                }
            }
        }
        return names;
    }
}
