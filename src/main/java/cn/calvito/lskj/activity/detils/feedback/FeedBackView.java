/*
 * Holds the feedback form's widgets, looked up by id from the inflated layout in initViews;
 * FeedBackActivity reads and wires these protected fields directly, so they are usable only after
 * initViews has run.
 */
package cn.calvito.lskj.activity.detils.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class FeedBackView extends BaseDetailView{

    protected EditText contentEdit;
    protected EditText phoneEdit;
    protected EditText emailEdit;
    /**
     * Label showing how many of the 400 allowed characters remain.
     */
    protected TextView contentSizeText;
    protected Button sendButton;

    @Override
    protected void initViews(View rootView) {
        contentEdit = (EditText) rootView.findViewById(R.id.et_feed_back_content);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_feed_back_phone);
        emailEdit = (EditText) rootView.findViewById(R.id.et_feed_back_email);
        contentSizeText = (TextView) rootView.findViewById(R.id.tv_feed_back_content_size);
        sendButton = (Button) rootView.findViewById(R.id.btn_feed_back_send);
    }
}
