/*
 * Holds the share screen's QR image, hint text, countdown text and refresh button, looked up by id
 * in bindViews so SharePreActivity can reach them through its delegate.
 */
package cn.calvito.lskj.activity.detils.share;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class SharePreViewHolder extends BaseDetailView {

    public ImageView qrImageView;
    public TextView hintText;
    public TextView countdownText;
    public Button refreshButton;

    /**
     * Until this runs, every field is null.
     */
    @Override
    protected void bindViews(View view) {
        qrImageView = view.findViewById(R.id.sharePre_activity_img);
        hintText = view.findViewById(R.id.sharePre_activity_hint);
        countdownText = view.findViewById(R.id.tv_left_time);
        refreshButton = view.findViewById(R.id.btn_re_get);
    }
}
