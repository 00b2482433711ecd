/*
 * Builds the sleep time screen. attach builds a bottom sheet dialog that lists week days, then
 * stores the time picker and list view in fields. Tapping a day flips it in a WeekAdapter and
 * records the position in pendingToggles. Showing the dialog empties that record, and cancel
 * replays it backwards to flip each tapped day back. The show, click and cancel listeners all
 * share this record, so it covers only the taps made while the dialog is open.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepTimeView extends ViewDelegate {

    public TimePicker timePicker;
    public ListView timeListView;

    public Dialog dialog;
    public ListView dialogListView;
    public WeekAdapter timeAdapter;
    /**
     * Positions tapped while the dialog is open, in tap order. A day tapped twice is listed twice,
     * so flipping it twice more on cancel returns it to its starting state.
     */
    private final List<Integer> pendingToggles = new ArrayList<Integer>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_time2;
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        findCachedView(R.id.set_time_tp);
        findCachedView(R.id.set_time_lv);
        initDialog();
        timePicker = (TimePicker) findView(R.id.set_time_tp);
        timeListView = (ListView) findView(R.id.set_time_lv);
    }

    private void initDialog(){
        // The dialog sits at the bottom, spans the full screen width (given in dp) and is given a height of 480.
        dialog = DialogHelper
                .createGravityDialog(context, R.layout.dialog_area_list, Gravity.BOTTOM, Math.round(DensityUtils.getScreenWidth(context) / context.getResources().getDisplayMetrics().density), 480);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Starting each showing with an empty record keeps cancel from reverting taps made
                // during an earlier showing.
                pendingToggles.clear();
            }
        });
        dialogListView = (ListView) dialog.findViewById(R.id.dialog_area_listView);
        ((TextView) dialog.findViewById(R.id.item_dialog_area_title_txt)).setText(context.getString(R.string.set_time_custom));
        timeAdapter = new WeekAdapter(context);
        dialogListView.setAdapter(timeAdapter);
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is updated at once, so the list shows the change before any confirm
                // or cancel.
                timeAdapter.toggleDay(position);
                pendingToggles.add(position);
            }
        });
        dialog.findViewById(R.id.dialog_cancel_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel undoes the days toggled since the dialog was shown, then closes it.
                for (int i = pendingToggles.size() - 1; i >= 0; i--) {
                    // Each entry is flipped once more. For example, taps on 2, 5, 2 are undone as
                    // 2, 5, 2, so day 2 flips four times and day 5 twice, and both end as they
                    // were when the dialog opened.
                    timeAdapter.toggleDay(pendingToggles.get(i));
                }
                // Emptying the record here means a second cancel press before dismissal has no
                // days left to flip.
                pendingToggles.clear();
                dialog.dismiss();
            }
        });
    }
}
