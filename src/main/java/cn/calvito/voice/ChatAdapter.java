/*
 * Backs a chat list with a growing list of ChatMessage, drawing each message with one of two row
 * layouts chosen by its type. Type 0 is a robot row with an icon, text and an optional action
 * line; type 1 is a user row. Rows are recycled through view holders stored as the view's tag.
 * Message and action text go through CharMap.decode when AppConfig.traditionalChinese is set. The
 * robot icon is resolved once in the constructor.
 */
package cn.calvito.voice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.voice.model.ChatMessage;

import com.calvito.lskj_base.config.AppConfig;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import text.charmap.CharMap;

public class ChatAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessage> items;
    /**
     * Drawable shown on every robot row; it is fixed for the adapter's lifetime.
     */
    private int iconResId;

    public ChatAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // The stored value is unboxed into an int. A package name containing a fixed fragment
        // always gets the default voice icon; otherwise a stored 0 falls back to the floatball
        // drawable.
        iconResId = (Integer) PreferenceHelper.getInstance().getValue("ICON_RES_ID", "Integer");
        if (context.getPackageName().contains("credee.kld")) {
            iconResId = R.drawable.iv_voice_default;
        } else {
            if (iconResId == 0) {
                iconResId = R.drawable.floatball;
            }
        }
    }

    /**
     * Reads the list directly, so a position outside 0 to count minus 1 throws
     * IndexOutOfBoundsException.
     */
    public ChatMessage getChatItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies, so the new message appears as the last row.
     */
    public void addItem(ChatMessage message) {
        if (items != null) {
            items.add(message);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChatItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay tied to a message across clear.
        return position;
    }

    //自定义两种类型
    @Override
    public int getViewTypeCount() {
        // ListView uses the type as an index into its recycle bins. getItemViewType must therefore
        // return only 0 or 1.
        return 2;
    }

    //重写获得子view类型的方法
    @Override
    public int getItemViewType(int position) {
        // 0 selects the robot layout and 1 the user layout in getView.
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //决定转入哪个界面
        int itemViewType = getItemViewType(position);
        // ListView hands back only views of the same type, which keeps the tag cast below matching
        // the holder class.
        switch (itemViewType) {
            case 0:
                RobotViewHolder robotViewHolder;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_robot_chat, null);
                    robotViewHolder = new RobotViewHolder();
                    robotViewHolder.icon = (CircleImageView) convertView.findViewById(R.id.iv_robot_icon);
                    robotViewHolder.message = (TextView) convertView.findViewById(R.id.tv_message);
                    robotViewHolder.divider = (ImageView) convertView.findViewById(R.id.iv_voice_divider);
                    robotViewHolder.action = (TextView) convertView.findViewById(R.id.tv_action);
                    convertView.setTag(robotViewHolder);
                } else {
                    robotViewHolder = (RobotViewHolder) convertView.getTag();
                }
                //设置数据
                if (AppConfig.traditionalChinese) {
                    robotViewHolder.message.setText(CharMap.decode(getChatItem(position).getMessage()));
                } else {
                    robotViewHolder.message.setText(getChatItem(position).getMessage());
                }

                String action = getChatItem(position).getAction();
                // Both branches set the divider and action visibility because a recycled row keeps
                // the visibility from its last use.
                if (!action.equals("")) {
                    robotViewHolder.divider.setVisibility(View.VISIBLE);
                    robotViewHolder.action.setVisibility(View.VISIBLE);
                    if (AppConfig.traditionalChinese) {
                        robotViewHolder.action.setText(CharMap.decode(action));
                    } else {
                        robotViewHolder.action.setText(action);
                    }
                } else {
                    robotViewHolder.divider.setVisibility(View.GONE);
                    robotViewHolder.action.setVisibility(View.GONE);
                }
                // Set on every bind since a recycled row may arrive from before.
                robotViewHolder.icon.setImageResource(iconResId);

                break;
            case 1:
                ChatIViewHolder iViewHolder;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_i_chat, null);
                    iViewHolder = new ChatIViewHolder();
                    iViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_i_icon);
                    iViewHolder.message = (TextView) convertView.findViewById(R.id.tv_message);
                    convertView.setTag(iViewHolder);
                } else {
                    iViewHolder = (ChatIViewHolder) convertView.getTag();
                }
                //设置数据
                if (AppConfig.traditionalChinese) {
                    iViewHolder.message.setText(CharMap.decode(getChatItem(position).getMessage()));
                } else {
                    iViewHolder.message.setText(getChatItem(position).getMessage());
                }
                // User rows always show the same fixed icon.
                iViewHolder.icon.setImageResource(R.drawable.ic_people_white_128px);

                break;
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches the child views of a robot row so findViewById runs only when the row is first
     * inflated.
     */
    static class RobotViewHolder {
        CircleImageView icon;
        TextView message;
        ImageView divider;
        TextView action;
    }

    static class ChatIViewHolder {
        ImageView icon;
        TextView message;
    }
}
