/*
 * Binds the question screen's heading, body text and image views from the layout so
 * ShowQuestionActivity can switch between text and image display.
 */
package cn.calvito.lskj.activity.leftmenu.help;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class ShowQuestionView extends BaseDetailView {
    public TextView titleView,contentView;
    public ImageView imageView;
    @Override
    protected void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.help_title);
        contentView = (TextView) view.findViewById(R.id.help_show_content);
        imageView = (ImageView) view.findViewById(R.id.help_show_img);
    }
}
