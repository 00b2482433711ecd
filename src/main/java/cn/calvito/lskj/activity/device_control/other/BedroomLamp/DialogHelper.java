/*
 * Builds Android dialogs themed with the CustomDialog style from a layout resource, sized in dp.
 * createDialog inflates and sizes the window, and createGravityDialog adds window gravity on top
 * of it. createListDialog uses the gravity form to make a bottom-anchored, screen-wide, 500 dp
 * tall list bound to the caller's adapter.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

public class DialogHelper {

    public static Dialog createDialog(Context context,int layoutRid, int width, int height){
        View v = View.inflate(context,layoutRid,null);
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(v);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width and height arrive in dp and are converted to pixels for the current display
        // density before being written to the window attributes.
        params.width = DensityUtils.dpToPx(context,width);
        params.height = DensityUtils.dpToPx(context,height);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    public static Dialog createGravityDialog(Context context,int layoutRid, int gravity, int width, int height){
        Dialog dialog = createDialog(context, layoutRid, width, height);
        dialog.getWindow().setGravity(gravity);
        return dialog;
    }

    /**
     * 创建从底部弹出的列表对话框
     * @param adapter 任意适配器
     */
    public static Dialog createListDialog(Context context, ListAdapter adapter){
        // Screen pixels divided by density give the width in dp, which createDialog converts back
        // to pixels; for example 1080 px at density 3.0 gives 360 dp and then about 1080 px again.
        Dialog dialog = createGravityDialog(context, R.layout.dialog_music_list, Gravity.BOTTOM,
                Math.round(DensityUtils.getScreenWidth(context) / context.getResources().getDisplayMetrics().density), 500);
        // This lookup finds the ListView only because createDialog has already set the inflated
        // layout as the content view.
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_area_listView);
        listView.setAdapter(adapter);
        return dialog;
    }
}
