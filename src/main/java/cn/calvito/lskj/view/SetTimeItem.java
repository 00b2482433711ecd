/*
 * A settings row that shows a time, its repeat flags and an on/off checkbox, and converts between
 * a four-digit time string and its display text. In that string an hour raised by 32 marks a
 * switched-off entry and "----" marks an unset one. Constructors that receive attributes load the
 * title before initViews, because initViews applies it.
 */
package cn.calvito.lskj.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.huayilighting.smart.R;

public class SetTimeItem extends LinearLayout {
	private View rootView;

	private TextView timeText, repeatText, statusText;
	private TextView titleText;
	private CheckBox statusCheckBox;

	private OnItemCheckListener listener;
	/**
	 * The context-only constructor never reads attributes, so in that case title stays empty and
	 * initViews keeps the layout's own title text.
	 */
	private String title = "";
	private TypedArray typedArray;

	public SetTimeItem(Context context) {
		super(context);
		initViews();
	}

	public SetTimeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeItemStyle);
		loadStyle();
		initViews();
	}

	public SetTimeItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeItemStyle, defStyleAttr, 0);
		loadStyle();
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SetTimeItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeItemStyle, defStyleAttr, 0);
		loadStyle();
		initViews();
	}

	private void loadStyle() {
		// Reads the first attribute of the TimeItemStyle set and then recycles the array, which
		// must not be used afterwards.
		title = typedArray.getString(0);
		typedArray.recycle();

	}

	private void initViews() {
		rootView = View.inflate(getContext(), R.layout.item_set_time, this);
		titleText = (TextView) rootView.findViewById(R.id.item_set_time_title_txt);

		timeText = (TextView) rootView.findViewById(R.id.item_set_time_txt);
		repeatText = (TextView) rootView.findViewById(R.id.item_set_repet_txt);
		statusText = (TextView) rootView.findViewById(R.id.item_set_status_txt);
		statusCheckBox = (CheckBox) rootView.findViewById(R.id.item_set_status_cb);
		if (!title.equals("")) {
			titleText.setText(title);
		}

		bindCheckListener();
	}

	private void bindCheckListener() {
		statusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (listener != null) {
					// The listener runs before the status label changes, so while it runs the
					// label still shows the previous state.
					listener.onItemChecked(SetTimeItem.this, b);
				}

				if (b) {
					statusText.setText(getContext().getString(R.string.item_set_time_status_open));
				} else {
					statusText.setText(getContext().getString(R.string.item_set_time_status_cloes));
				}
			}
		});
	}

	public String formatTime(boolean stu) {
		String info = timeText.getText().toString();
		String time = info.replace(":", "");
		if (time.contains("--")) {
			time = "3200";
		} else if (stu) {
			// Example: "07:30" becomes "0730"; with stu set, hour 7 plus 32 gives 39, and
			// appending the minutes gives "3930". The addition is done on ints before
			// concatenation. An unset "- -:- -" display contains "--" and yields "3200".
			time = Integer.valueOf(time.substring(0, 2)) + 32 + time.substring(2, 4);
		}
		return time;
	}

	public interface OnItemCheckListener {
		void onItemChecked(View v, boolean checked);
	}

	public void setTime(String h, String m) {
		timeText.setText(h + ":" + m);
		statusCheckBox.setClickable(true);
	}

	public boolean getCheckBoxStatus() {
		return statusCheckBox.isChecked();
	}

	/**
	 * A checked row returns the plain digits, such as "0815" for 08:15, while an unchecked row
	 * returns "4015", which setTimeText decodes back to 08:15.
	 */
	public String getTime() {
		//当没有打开时，返回其他备份值
		return formatTime(!statusCheckBox.isChecked());
	}

	public void setCheckBoxStatus(boolean status) {
		statusCheckBox.setChecked(status);
	}

	public void setListener(OnItemCheckListener listener) {
		this.listener = listener;
	}

	/**
	 * 格式化时间，以便显示
	 */
	public void setTimeText(String time) {
		//未设置过
		if (time.equals("----")) {
			timeText.setText("- -:- -");
			// An unset time cannot be switched on by tapping the checkbox.
			statusCheckBox.setClickable(false);
		} else {
			statusCheckBox.setClickable(true);
			Integer h = Integer.valueOf(time.substring(0, 2));
			try {
				//换算
				if (h >= 32) {
					// Example: a stored "4015" gives h = 40, which is reduced to 8 and shown as
					// "08:15"; setTime also makes the checkbox clickable again.
					h = h - 32;
				}
				setTime(h < 10 ? "0" + h : "" + h, time.substring(2, 4));
			} catch (Exception e) {
				timeText.setText(time.substring(0, 2) + ":" + time.substring(2, 4));
			}
		}
	}

	public void setWeekFlagText(String flag) {
		repeatText.setText(flag);
	}
}
