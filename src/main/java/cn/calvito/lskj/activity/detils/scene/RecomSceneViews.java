/*
 * Holds the widgets of the recommended-scene layout together with a two-button prompt dialog, all
 * created in bindViews. The setters hide the lights, music and time rows according to the scene.
 * setDialogContent fills in the dialog's message. The dialog's ok button forwards to the
 * OnSaveListener that the activity registers, and its other button only dismisses.
 */
package cn.calvito.lskj.activity.detils.scene;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.view.SetTimeItem;

import com.huayilighting.smart.R;

/**
 * 推荐场景
 */
public class RecomSceneViews extends BaseDetailView {
    public ImageView icon;
    public TextView introduceText; // 场景介绍
    public TextView areaText; // 灯组名字
    public TextView lightsTitleText;
    public TextView lightsText; // 灯列表
    public TextView musicTitleText;
    public TextView musicText; // 音乐
    public SetTimeItem openTimeItem; //开灯时间
    public SetTimeItem closeTimeItem; //关灯时间
    public TextView finishText; // 完成按钮
    public Dialog dialog; // 未设置提示保存或者设置的对话框
    private OnSaveListener saveListener; // 点击了保存接口



    @Override
    protected void bindViews(View view) {
        icon = (ImageView) view.findViewById(R.id.recom_scene_icon_img);
        introduceText = (TextView) view.findViewById(R.id.recom_scene_introduce_txt);
        areaText = (TextView) view.findViewById(R.id.recom_scene_area_txt);
        lightsTitleText = (TextView) view.findViewById(R.id.recom_scene_lights_title_txt);
        lightsText = (TextView) view.findViewById(R.id.recom_scene_lights_txt);
        musicTitleText = (TextView) view.findViewById(R.id.recom_scene_music_title_txt);
        musicText = (TextView) view.findViewById(R.id.recom_scene_music_txt);
        openTimeItem = (SetTimeItem) view.findViewById(R.id.recom_scene_time_open_sti);
        closeTimeItem = (SetTimeItem) view.findViewById(R.id.recom_scene_time_cloes_sti);
        finishText = (TextView) view.findViewById(R.id.recom_scene_time_finish_txt);

        // The dialog is created with empty content, which setDialogContent fills in before each
        // showing.
        dialog = DialogUtils.createTwoButtonDialog(context, context.getString(R.string.hint_title), "", context.getString(R.string.dialog_setting), context.getString(R.string.dialog_save));
        dialog.findViewById(R.id.dialog_two_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // This button does not dismiss the dialog itself, and it does nothing until
        // setSaveListener has been called.
        dialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveListener != null) {
                    saveListener.onSave();
                }
            }
        });
    }


    /**
     * Implemented by the screen that wants the dialog's save button to save the scene.
     */
    public interface OnSaveListener {
        public void onSave();
    }

    public void setSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * The title and the value row are always shown or hidden together.
     */
    public void setLightsVisible(boolean isVisible) {
        if (isVisible) {
            lightsTitleText.setVisibility(View.VISIBLE);
            lightsText.setVisibility(View.VISIBLE);
        } else {
            lightsTitleText.setVisibility(View.GONE);
            lightsText.setVisibility(View.GONE);
        }
    }

    // 0: 无时间, 1: 仅开灯时间, 2: 仅关灯时间
    public void setTimeItemsVisible(int timeType) {
        // This method only hides items and never makes them visible again, so type 3 or any
        // unknown value leaves both items as they are in the layout.
        switch (timeType) {
            case 2: {
                openTimeItem.setVisibility(View.GONE);
                break;
            }
            case 1: {
                closeTimeItem.setVisibility(View.GONE);
                break;
            }
            case 0: {
                closeTimeItem.setVisibility(View.GONE);
                openTimeItem.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * The content view is looked up by id on each call, so bindViews must have created the dialog
     * first.
     */
    public void setDialogContent(String text) {
        ((TextView) dialog.findViewById(R.id.dialog_two_btn_content)).setText(text);
    }

    /**
     * Hides or shows the music title and value together, in the same way as setLightsVisible.
     */
    public void setMusicVisible(boolean isVisible) {
        if (isVisible) {
            musicTitleText.setVisibility(View.VISIBLE);
            musicText.setVisibility(View.VISIBLE);
        } else {
            musicTitleText.setVisibility(View.GONE);
            musicText.setVisibility(View.GONE);

        }
    }
}
