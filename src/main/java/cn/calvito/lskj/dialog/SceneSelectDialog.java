/*
 * Shows a dialog listing a YKinfo's actions in a grid and stores the one the user taps as its
 * saved action. showSelectDialog builds and shows the dialog; an item tap writes the choice into
 * sceneInfo, then dismisses. Every dismissal, by a pick or a cancel, calls the Callback. The inner
 * adapter marks in red the entry equal to the saved action.
 */
package cn.calvito.lskj.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectDialog {
    private Context context;
    private YKinfo sceneInfo;
    private Callback callback;

    /**
     * onResult is always called with true, from the dismiss listener, whether or not an action was
     * picked.
     */
    public interface Callback {
        void onResult(boolean show);
    }

    public SceneSelectDialog(Context context, YKinfo sceneInfo, Callback callback) {
        this.context = context;
        this.sceneInfo = sceneInfo;
        this.callback = callback;
    }

    private int selectedIndex = -1;

    private AlertDialog dialog;

    /**
     * Builds a new AlertDialog on each call and replaces the dialog field.
     */
    public void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_yk_select_fun_btn);
        View contentView = LayoutInflater.from(context).inflate(R.layout.yk_dialog_scene_select, null, false);
        GridView gridView = (GridView) contentView.findViewById(R.id.gv_select);
        ActionAdapter adapter = new ActionAdapter();
        // The adapter keeps the list returned by getActionList and indexes it by grid position,
        // the same positions the click handler reads back from getActionList.
        adapter.setActions(sceneInfo.getActionList());
        gridView.setAdapter(adapter);
        builder.setView(contentView);
        dialog = builder.create();
        // Fires on every dismissal, including back press or a touch outside, not only after an
        // item tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onResult(true);
            }
        });
        dialog.show();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // The choice is stored before dismiss so the callback, run from the dismiss
                // listener, sees the new saved action.
                sceneInfo.setSaveAction(sceneInfo.getActionList().get(position));
                dialog.dismiss();
            }
        });
    }


    private class ActionAdapter extends BaseAdapter {
        List<String> actions = new ArrayList<>();

        public String getAction(int position) {
            return actions.get(position);
        }

        public void setActions(List<String> actions) {
            this.actions = actions;
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return getAction(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder in its tag, then recolours the entry on each
         * bind, since a recycled view may still carry the previous entry's colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.yk_item_select_hot_key, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_yk_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(actions.get(position));
            // The null check lets a null entry fall through to black instead of throwing.
            if (actions.get(position) != null && actions.get(position).equals(sceneInfo.getSaveAction())) {
                viewHolder.nameView.setTextColor(Color.parseColor("#ff0000"));
            } else {
                viewHolder.nameView.setTextColor(Color.parseColor("#000000"));
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView nameView = null;
        }
    }
}
