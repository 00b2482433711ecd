/*
 * Lists a switch's keys, numbered from 1, each with the name its binding code resolves to, or a
 * no-binding hint when that name is empty.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.key_86;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calvito.lskj.activity.add.switch_on.linkage.SwitchLinkUtil;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class KeyListAdapter extends BaseAdapter
{
    private Context context;
    private List<String> items = new ArrayList<>();

    public KeyListAdapter(Context context)
    {
        this.context = context;
    }

    public String getKey(int position)
    {
        return items.get(position);
    }

    // 将绑定码解析为可读名称
    public void setKeys(List<String> data)
    {
        // Items hold resolved names, not the codes passed in, so getKey returns a name. Each call
        // replaces the whole list rather than merging.
        items = SwitchLinkUtil.resolveLinkNames(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getKey(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        KeyViewHolder holder;
        if (convertView == null)
        {
            holder = new KeyViewHolder();
            convertView = View.inflate(context, R.layout.item_switch_key, null);
            holder.keySnView = (TextView) convertView.findViewById(R.id.tv_key_sn);
            holder.bindView = (TextView) convertView.findViewById(R.id.tv_bind);
            convertView.setTag(holder);
        }
        else
        {
            holder = (KeyViewHolder) convertView.getTag();
        }
        // Row labels count from 1, while positions count from 0.
        holder.keySnView.setText(String.valueOf(position + 1));
        // Null or empty names, such as codes that matched nothing, show the no-binding hint.
        if (getKey(position) != null && getKey(position).length() > 0)
        {
            holder.bindView.setText(getKey(position));
        }
        else
        {
            holder.bindView.setText(R.string.hint_no_power_no_bind);
        }
        return convertView;
    }

    /**
     * Caches the row's two text views for recycled rows.
     */
    class KeyViewHolder
    {

        TextView keySnView;
        TextView bindView;
    }
}
