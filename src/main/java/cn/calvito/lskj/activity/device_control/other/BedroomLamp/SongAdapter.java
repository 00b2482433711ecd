/*
 * Shows a list of track names and, when a row is tapped, sends a play command for that row over
 * the LAN. selectCategory chooses one of three hard-coded lists from category and variant and
 * keeps both values, which later decide the command format. setDevice must supply the target
 * first, because onItemClick marks the row and then calls playSelected, which builds a command
 * from the row index and sends it through LanCommander. Category 1 uses sendFormattedCommand and
 * category 2 uses sendModeCommand; any other category sends nothing.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private Context context;

    /**
     * 1 for music and 2 for stories; set by selectCategory and read by playSelected.
     */
    private int category;
    /**
     * 1 selects the lullabies list and the first command form; any other value selects the second
     * form.
     */
    private int variant;
    /**
     * Target of every command; null until setDevice is called.
     */
    private DeviceInfo device;

    /**
     * 100 is past the end of every list (5, 5 and 40 entries), so no row shows as selected until
     * one is clicked.
     */
    public int selectedIndex = 100;
    /**
     * Starts empty, so getCount is 0 until selectCategory runs.
     */
    private List<String> currentList;
    public List<String> lullabies;
    public List<String> musicTracks;
    public List<String> storyTracks;

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    class SongViewHolder{
        LinearLayout selectContainer;
        ImageView checkIcon;
        TextView nameText;
    }

    public SongAdapter(Context context){
        this.context = context;
        currentList = new ArrayList<String>();
        lullabies = new ArrayList<String>();
        musicTracks = new ArrayList<>();
        storyTracks = new ArrayList<>();

        lullabies.add("Berceuse");
        lullabies.add("He's A Pirate");
        lullabies.add("春风微风");
        lullabies.add("寂静之音");
        lullabies.add("征服天堂");

        musicTracks.add("Dance of Gossamer");
        musicTracks.add("My Memory");
        musicTracks.add("Tim's Lullaby");
        musicTracks.add("丑小鸭");
        musicTracks.add("三只小猪");

        storyTracks.add("Dance of Gossamer");
        storyTracks.add("My Memory");
        storyTracks.add("Tim's Lullaby");
        storyTracks.add("穿过森林");
        storyTracks.add("枕着溪水入眠");
        storyTracks.add("第1夜：东郭先生和狼");
        storyTracks.add("第2夜：鲤鱼跳龙门");
        storyTracks.add("第3夜：三个和尚");
        storyTracks.add("第4夜：猴子捞月亮");
        storyTracks.add("第5夜：三顾茅庐");
        storyTracks.add("第6夜：巨妖逼婚记");
        storyTracks.add("第7夜：猫和老鼠");
        storyTracks.add("第8夜：阿里巴巴与四十大盗");
        storyTracks.add("第9夜：人为何而活");
        storyTracks.add("第10夜：乌木马的故事");
        storyTracks.add("第11夜：小猪变形记");
        storyTracks.add("第12夜：美人和怪兽");
        storyTracks.add("第13夜：小精灵");
        storyTracks.add("第14夜：一只想飞的猫");
        storyTracks.add("第15夜：狼和七只小山羊");
        storyTracks.add("第16夜：妈妈的话不可不听");
        storyTracks.add("第17夜：蜗牛和玫瑰树");
        storyTracks.add("第18夜：龙子太郎");
        storyTracks.add("第19夜：白雪公主和七个小矮人");
        storyTracks.add("第20夜：小青蛙和癞蛤蟆");
        storyTracks.add("第21夜：神笔马良");
        storyTracks.add("第22夜：狮子和会唱会跳的百灵鸟");
        storyTracks.add("第23夜：天书奇谭");
        storyTracks.add("第24夜：野天鹅");
        storyTracks.add("第25夜：老鼠偷稻谷");
        storyTracks.add("第26夜：鞋子车");
        storyTracks.add("第27夜：聪明的农家女");
        storyTracks.add("第28夜：院子里的悄悄话 ");
        storyTracks.add("第29夜：水能点火吗？");
        storyTracks.add("第30夜：女王的全民大宴");
        storyTracks.add("儿童歌曲-少年英雄小哪吒");
        storyTracks.add("儿童歌曲-敢问路在何方");
        storyTracks.add("儿童歌曲-明天会更好");
        storyTracks.add("儿童歌曲-让我们荡起双桨");
        storyTracks.add("儿童歌曲-只要妈妈露笑脸");
    }

    /**
     * The row index goes to the command builders unchanged as the track number.
     */
    private void playSelected(int position) {
        switch (category){
            case 1:// 播放音乐
                sendFormattedCommand(variant, "", position);
                break;
            case 2:// 播放故事
                sendModeCommand(variant,"",position);
                break;
        }
    }

    // 格式化播放指定播放项的指令
    private void sendFormattedCommand(int fixedMode, String prefix, int selectedIndex) {
        // fixedMode 1 and other modes place the toHexByte index at different offsets within the
        // fixed command text; playSelected always passes an empty prefix.
        if (fixedMode == 1){
            String cmd = "XXXXXXXXXXXXXXXXXXXXXX" + DeviceUtils.toHexByte(selectedIndex)  + "XXXXXXXX";
            sendToDevice(prefix+cmd, this.device.getSn(), this.device.getType());
        }else
        {
            String cmd = "XXXXXXXXXXXXXXXXXXXXXXXX" + DeviceUtils.toHexByte(selectedIndex)  + "XXXXXX";
            sendToDevice(prefix+cmd, this.device.getSn(), this.device.getType());
        }
    }

    /**
     * Sends cmd to this.device through the shared LanCommander instance.
     */
    private void sendToDevice(String cmd, String did, String productId) {
        LanCommander.getInstance().sendData(this.device, cmd);
    }

    /**
     * The story number is the row plus 5, so row 0 sends 5 and row 3 sends 8. After repeatX(18)
     * comes a mode code: for fixedMode 1 it is "03" when the device mode is already "03",
     * otherwise "05"; for other modes it is "04" when the device mode is "04", otherwise "06". The
     * number follows after repeatX(2) or repeatX(4).
     */
    private void sendModeCommand(int fixedMode, String prefix, int number) {
        String cmd = null;
        if (fixedMode == 1){
            String hex = DeviceUtils.toHexByte(number+5);
            if (!this.device.getMode().equals("03")){
                cmd = DeviceUtils.repeatX(18) + "05" + DeviceUtils.repeatX(2) +  hex + DeviceUtils.repeatX(8);
            }else{
                cmd = DeviceUtils.repeatX(18) + "03" + DeviceUtils.repeatX(2) +  hex + DeviceUtils.repeatX(8);
            }
        }else{
            String hex = DeviceUtils.toHexByte(number+5);
            if (!this.device.getMode().equals("04")){
                cmd = DeviceUtils.repeatX(18) + "06" + DeviceUtils.repeatX(4) + hex + DeviceUtils.repeatX(6);
            }else{
                cmd = DeviceUtils.repeatX(18) + "04" + DeviceUtils.repeatX(4) + hex + DeviceUtils.repeatX(6);
            }
        }
        sendToDevice(prefix + cmd, this.device.getSn(), this.device.getType());
    }

    /**
     * Category 1 or 2 with variant 1 both show lullabies; any other category leaves currentList
     * unchanged but still stores both values. selectedIndex is not reset, so the same row position
     * stays marked in the new list.
     */
    public void selectCategory(int category,int variant) {
        this.category = category;
        this.variant = variant;

        if (category == 1) { // 音乐清单
            if (variant == 1) {
                currentList = lullabies;
            }else
            {
                currentList =  musicTracks;
            }
        }else if (category == 2){ // 故事清单
            if (variant == 1){
                currentList = lullabies;
            }else {
                currentList = storyTracks;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setDevice(DeviceInfo deviceInfo) {
        this.device = deviceInfo;
    }

    @Override
    public int getCount()
    {
        return currentList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SongViewHolder holder = null;

        // A null convertView means a fresh row, whose views are cached in a holder on its tag;
        // otherwise the holder is read back from the tag.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_dialog_area_list, null);

            holder = new SongViewHolder();
            holder.selectContainer = (LinearLayout)convertView.findViewById(R.id.select_item_ll);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_dialog_area_check_cb);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_dialog_area_name_txt);
            convertView.setTag(holder);

        }else{
            holder = (SongViewHolder) convertView.getTag();
        }

        holder.checkIcon.setImageResource(selectedIndex == position ? R.drawable.ic_device_select : R.drawable.ic_device_dis_select);
        holder.nameText.setText(currentList.get(position));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row and redraws before sending the play command for that index.
        selectedIndex = position;
        notifyDataSetChanged();
        playSelected(position);
    }
}
