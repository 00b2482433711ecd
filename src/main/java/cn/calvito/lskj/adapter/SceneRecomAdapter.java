/*
 * Shows recommended scenes through a BaseAdapter over displayedScenes, a subset of allScenes from
 * SceneRecomProvider. With MyApplication.useDefaultScenes every default scene is shown. Otherwise
 * pickRandom chooses three distinct scenes and can be called again to draw a new set. Tapping a
 * row opens RecomSceneActivity with that scene when DeviceUtils reports a free slot, and shows a
 * toast otherwise.
 */
package cn.calvito.lskj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.RecomSceneActivity;
import cn.calvito.lskj.base.SceneRecomBean;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.SceneRecomProvider;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能场景的适配器
 */

public class SceneRecomAdapter extends BaseAdapter {

    /**
     * Rows actually shown; getCount, getItem and getView read only this list.
     */
    private List<SceneRecomBean> displayedScenes;
    /**
     * Pool that pickRandom draws from; the constructor replaces it with the provider's list.
     */
    private List<SceneRecomBean> allScenes;
    private Context context;  //传来的Activity
    private final Dialog noConnectDialog;

    public SceneRecomAdapter(Context context) {
        this.context = context;
        displayedScenes = new ArrayList<>();
        allScenes = new ArrayList<>();
        noConnectDialog = DialogUtils.createHintDialog(context, context.getString(R.string.dialog_hint_no_connect));
        if (MyApplication.useDefaultScenes) {
            allScenes = SceneRecomProvider.getDefaultRecomScenes();
            displayedScenes.addAll(allScenes);
        } else {
            allScenes = SceneRecomProvider.getRecomScenes();
            pickRandom(3);
        }

    }

    /**
     * Refills displayedScenes with number distinct scenes. A repeated draw steps i back, so the
     * loop ends only once that many different scenes are found.
     */
    public void pickRandom(int number) {
        displayedScenes.clear();
        for (int i = 0; i < number; i++) {
            // r ranges over 0 to 12, so allScenes needs at least 13 entries. Example with number
            // 3: draws 5, 5, 9, 2 keep 5, redraw after the repeat, then keep 9 and 2.
            int r = (int) (Math.random() * 13);
            if (displayedScenes.contains(allScenes.get(r))) {
                i--;
            } else {
                displayedScenes.add(allScenes.get(r));
            }
        }
        notifyDataSetChanged();
    }

    public SceneRecomBean getScene(int position) {
        return displayedScenes.get(position);
    }

    @Override
    public int getCount() {
        return displayedScenes.size();
    }

    @Override
    public Object getItem(int position) {
        return getScene(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Views are inflated once per row and cached in the tag; a reused row only gets new data.
        SceneViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new SceneViewHolder();
            view = View.inflate(context, R.layout.item_scene_list_view, null);
            viewHolder.iconView = view.findViewById(R.id.item_scene_list_icon_img);
            viewHolder.nameView = view.findViewById(R.id.item_scene_list_name_txt);
            viewHolder.contentView = view.findViewById(R.id.item_scene_list_content_txt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SceneViewHolder) view.getTag();
        }
        final SceneRecomBean bean = getScene(position);
        viewHolder.iconView.setImageResource(bean.getIconResId());
        viewHolder.nameView.setText(bean.getTitle());
        viewHolder.contentView.setText(bean.getContent());

        // A new listener is set on every call, so a reused row opens the scene now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a scene needs a free slot from DeviceUtils.hasFreeLowSlot; the chosen
                // bean goes to the activity as the recomItem extra.
                if (DeviceUtils.hasFreeLowSlot()) {
                    Intent intent = new Intent(context, RecomSceneActivity.class);
                    intent.putExtra("recomItem", bean);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.hint_cannot_add_scene), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    static class SceneViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView contentView;
    }
}
