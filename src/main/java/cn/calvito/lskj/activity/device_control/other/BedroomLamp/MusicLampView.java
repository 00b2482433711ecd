/*
 * Binds the views of the bedroom music lamp screen and exposes them as public fields. attach runs
 * the base delegate's attach and sets the title bar. It then looks up four option rows, two seek
 * bars (brightness and color), three text fields and two check boxes. Every field stays null until
 * attach has run.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huayilighting.smart.R;

public class MusicLampView extends ViewDelegate {
    public LinearLayout getUpMusicLayout;
    public RelativeLayout getUpTimeLayout;
    public LinearLayout sleepMusicLayout;
    public LinearLayout sleepValidLayout;
    public SeekBar brightSeekBar;
    public SeekBar colorSeekBar;
    public TextView getUpTimeText;
    public TextView getUpMusicText;
    public TextView sleepMusicText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_lamp;
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        initTitleBar("\u5367\u5ba4\u97f3\u4e50\u706f");
        getUpMusicLayout = (LinearLayout) findView(R.id.get_up_music_slect_ll);
        getUpTimeLayout = (RelativeLayout) findView(R.id.get_up_time_select_rl);
        sleepMusicLayout = (LinearLayout) findView(R.id.sleep_music_slect_ll);
        sleepValidLayout = (LinearLayout) findView(R.id.sleep_valid_ll);


        brightSeekBar = (SeekBar) findView(R.id.devcie_brigh_sb);
        colorSeekBar = (SeekBar) findView(R.id.devcie_color_sb);

        getUpTimeText = (TextView) findView(R.id.get_up_time_txt);
        getUpMusicText = (TextView) findView(R.id.get_up_music_txt);
        sleepMusicText = (TextView) findView(R.id.sleep_music_txt);
        openTimeValidCheck = (CheckBox) findView(R.id.open_time_valid_ck);
        sleepValidCheck = (CheckBox) findView(R.id.sleep_valid_ck);
    }

    public Dialog dialog;

    /**
     * The adapter is passed to the dialog helper and also set as the list's item click listener,
     * so it must implement AdapterView.OnItemClickListener. Each call replaces the stored dialog
     * reference.
     */
    public void showListDialog(Context context, SongAdapter songAdapter){
        dialog = DialogHelper.createListDialog(context, songAdapter);
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_area_listView);
        listView.setOnItemClickListener(songAdapter);
    }

    public CheckBox openTimeValidCheck;
    public CheckBox sleepValidCheck;

}
