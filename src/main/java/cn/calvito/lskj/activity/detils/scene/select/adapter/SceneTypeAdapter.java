/*
 * Lists the scene types in a side menu, one row per type showing its name, icon and a
 * (value/total) count, with one selected row highlighted. The adapter registers itself as the
 * ChangeListener of every SelectItem2, so onChanged from any type redraws the list. setSelected
 * stores the highlighted position and redraws as well.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.activity.detils.scene.select.bean.SelectItem2;

import com.huayilighting.smart.R;

import java.util.List;

public class SceneTypeAdapter extends BaseAdapter implements SelectItem2.ChangeListener {
    private Context context;
    /**
     * Position of the highlighted row. It starts at the first row, and setSelected does not check
     * it against getCount.
     */
    private int selected = 0;
    private List<SelectItem2> types;

    public SceneTypeAdapter(Context context, List<SelectItem2> types) {
        this.types = types;
        this.context = context;
        for (SelectItem2 type : types) {
            type.setListener(this);
        }
    }

    public int getSelected() {
        return this.selected;
    }

    public SelectItem2 getType(int type) {
        // Indexes straight into types, so List.get throws for a position outside it.
        return this.types.get(type);
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.types.size();
    }

    @Override
    public Object getItem(int position) {
        return getType(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneTypeHolder holder;
        if (convertView == null) {
            holder = new SceneTypeHolder();
            convertView = View.inflate(this.context, R.layout.item_type, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_type);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.count = (TextView) convertView.findViewById(R.id.tv_num);
            holder.background = (LinearLayout) convertView.findViewById(R.id.llayout_item_type_bg);
            convertView.setTag(holder);
        } else {
            holder = (SceneTypeHolder) convertView.getTag();
        }
        holder.title.setText(this.types.get(position).getName());
        // A type whose manager holds no items gets the grey title colour.
        if (this.types.get(position).getManager().getItems().size() == 0) {
            holder.title.setTextColor(this.context.getResources().getColor(R.color.txt999));
        } else {
            holder.title.setTextColor(this.context.getResources().getColor(R.color.txt333));
        }
        // Only the selected position gets the white background. Every other row is set back to
        // light grey, so a recycled view never keeps an old highlight.
        if (this.selected == position) {
            holder.background.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        } else {
            holder.background.setBackgroundColor(this.context.getResources().getColor(R.color.bg_grey_light));
        }
        // getIndex is used directly as a drawable resource id.
        holder.icon.setImageResource(getType(position).getIndex());
        TextView textView = holder.count;
        StringBuilder append = new StringBuilder().append("(");
        SelectItem2 type = getType(position);
        SelectItem2 type2 = getType(position);
        // The count reads value over the manager's item count; for example, value 2 with five
        // items shows (2/5).
        textView.setText(append.append(type.getValue()).append("/").append(type2.getManager().getItems().size()).append(")").toString());
        return convertView;
    }

    static class SceneTypeHolder {
        LinearLayout background;
        TextView count;
        ImageView icon;
        TextView title;

        SceneTypeHolder() {
        }
    }
}
