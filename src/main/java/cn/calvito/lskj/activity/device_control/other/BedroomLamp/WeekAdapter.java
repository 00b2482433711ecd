/*
 * Seven-row day picker that keeps a check flag for each day and a bit mask of the checked days,
 * with row i standing for bit 2^i. toggleDay flips one row and adds or subtracts its bit.
 * applyWeekCode rebuilds the flags and the mask from a week code, skipping that code's first
 * binary character. selectedMask is public, and the schedule screen reads it on save, where 0 is
 * treated as unchanged.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.DeviceUtils;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Days in row order; getDays returns this same list, not a copy.
     */
    private List<MyDate> days;
    // 已选日期的位掩码
    public int selectedMask = 0x00;

    public WeekAdapter(Context context)
    {
        this.context = context;
        days = new ArrayList<>();
        days.add(new MyDate(context.getString(R.string.adapter_date_1)));
        days.add(new MyDate(context.getString(R.string.adapter_date_2)));
        days.add(new MyDate(context.getString(R.string.adapter_date_3)));
        days.add(new MyDate(context.getString(R.string.adapter_date_4)));
        days.add(new MyDate(context.getString(R.string.adapter_date_5)));
        days.add(new MyDate(context.getString(R.string.adapter_date_6)));
        days.add(new MyDate(context.getString(R.string.adapter_date_7)));
    }

    public List<MyDate> getDays(){
        return days;
    }

    public void toggleDay(int srcPos)
    {
        MyDate myDate = days.get(srcPos);

        myDate.setCheck(!myDate.isCheck());
        // Keeps the mask equal to the sum of the checked rows' bits; for example, row 2 adds 4
        // when checked and subtracts 4 when cleared.
        int diff = (int)Math.pow(2,srcPos);
        if (myDate.isCheck())
        {
            selectedMask+=diff;
        }else
        {
            selectedMask -= diff;
        }
        notifyDataSetChanged();
    }

    public void applyWeekCode(String weekCode){

        // The mask and the check marks are both reset here.
        selectedMask = 0x00;
        for (MyDate day : days) {
            day.setCheck(false);
        }

        // Character i maps to row 7 - i with bit 2^(7-i), and index 0 is skipped; for example,
        // "10111110" checks rows 5 down to 1 and gives 32+16+8+4+2 = 62.
        String satWater = DeviceUtils.toBinary8(weekCode);
        for (int i = 1; i < satWater.length(); i++ ){
            if (satWater.charAt(i) == '1'){
                days.get(7 - i).setCheck(true);
                selectedMask = (int) Math.pow(2, 7-i) + selectedMask;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return days.size();
    }

    @Override
    public Object getItem(int position)
    {
        return days.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        // A recycled row is reused as it is; its text and icon are always overwritten below.
        if (convertView == null)
        {
            v = View.inflate(context, R.layout.item_dialog_area_list, null);
        } else
        {
            v = convertView;
        }
        MyDate myDate = days.get(position);
        TextView name_txt = (TextView) v.findViewById(R.id.item_dialog_area_name_txt);
        ImageView check_cb = (ImageView) v.findViewById(R.id.item_dialog_area_check_cb);
        name_txt.setText(myDate.getName());
        check_cb.setImageResource(myDate.isCheck() ? R.drawable.ic_device_select : R.drawable.ic_device_dis_select);
        return v;
    }
}
