/*
 * A compound row that inflates its own layout with a number label, a name label and a drop-down
 * image. Clicks on the name and the image go to its own onClick, and every constructor runs
 * initViews, so the lookups and listeners are set up however the view is created.
 */
package cn.calvito.lskj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;

public class SelectCountryItem extends LinearLayout implements View.OnClickListener {
	private Context context;
	private View rootView;

	private TextView nameText, numberText;
	private ImageView downImage;

	public SelectCountryItem(Context context) {
		super(context);
		initViews(context);
	}

	public SelectCountryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SelectCountryItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void bindClickListeners() {
		nameText.setOnClickListener(this);
		downImage.setOnClickListener(this);
	}

	private void initViews(Context context) {
		this.context = context;
		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// rootView is this view and the lookups below search those children.
		rootView = View.inflate(this.context, R.layout.view_select_country_item, this);
		numberText = (TextView) rootView.findViewById(R.id.view_country_number_txt);
		nameText = (TextView) rootView.findViewById(R.id.view_country_name_txt);
		downImage = (ImageView) rootView.findViewById(R.id.view_country_down_img);
		bindClickListeners();
	}

	@Override
	public void onClick(View view) {
	}
}
