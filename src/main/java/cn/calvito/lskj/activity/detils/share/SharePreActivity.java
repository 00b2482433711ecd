/*
 * Shows a device share code as a QR image and counts down its three-minute validity. The countdown
 * is message 1 on timerHandler, which reposts itself and measures from startTime. initView reads
 * startTime from the "code_time" preference, so a code's clock keeps running when the screen is
 * reopened. Refresh runs requestCode on a worker thread, which stores the new time and content in
 * preferences and posts message 3 or 2. The handler then redraws the code and restarts the tick on
 * the main thread, and finish drops all pending messages.
 */
package cn.calvito.lskj.activity.detils.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.QrCodeEncoder;
import cn.calvito.lskj.utils.ToastHelper;
import cn.calvito.sdk.MyAES.HttpUtil;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

public class SharePreActivity extends AppCompatActivityPresenter<SharePreViewHolder> {

    private String qrContent = "nukown error";
    private long startTime;
    // 1: countdown tick, 2: request failed, 3: new code received
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    long endTime = System.currentTimeMillis();
                    // Remaining part of the 180000 ms window; for example, a code fetched 60 s ago
                    // leaves 120000 ms, shown as 2 minutes 00 seconds.
                    long diff = 3 * 60 * 1000 - (endTime - startTime);
                    if (diff > 0) {
                        updateCountdown(diff);
                        SharePreActivity.this.timerHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // Once the time runs out, the tick chain stops here and the refresh button
                        // is offered instead.
                        removeMessages(1);
                        if (null != delegate && null != delegate.countdownText) {
                            delegate.countdownText.setText(R.string.app_code_time_out);
                        }
                        if (null != delegate && null != delegate.refreshButton) {
                            delegate.refreshButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    // msg.obj is the raw response, possibly null, and is appended to the failure
                    // text.
                    Toast.makeText(SharePreActivity.this, getString(R.string.gatewifi_share_fail) + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    qrContent = (String) msg.obj;
                    showQrCode();
                    delegate.refreshButton.setVisibility(View.GONE);
                    // requestCode set startTime just before posting, so this is close to the full
                    // 180000 ms.
                    long leftTime = 3 * 60 * 1000 - (System.currentTimeMillis() - startTime);
                    updateCountdown(leftTime);
                    // Clearing any pending tick first keeps a single chain; otherwise an old chain
                    // and a new chain would each post a tick every second.
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    private String deviceId = "";

    @Override
    protected Class<SharePreViewHolder> getDelegateClass() {
        return SharePreViewHolder.class;
    }

    @Override
    protected void initView() {
        this.setSupportActionBar(delegate.titleView);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        delegate.setContentLayout(R.layout.activity_share_pre);
        delegate.setTitle(this.getString(R.string.share_power));
        // Both extras replace the field defaults; a missing extra leaves the field null.
        qrContent = getIntent().getStringExtra("qr_code");
        deviceId = getIntent().getStringExtra("gateInfoId");
        String hint = delegate.hintText.getText().toString();
        // The user's name is put in front of the hint text from the layout, or the login name when
        // the name is empty.
        if (!UserInfo.getInstance().getName().equals("")) {
            delegate.hintText.setText(UserInfo.getInstance().getName() + " " +hint);
        } else {
            delegate.hintText.setText(UserInfo.getInstance().getLoginame() + " " +hint);
        }

        delegate.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
                ToastUtils.showToast(R.string.hint_getting);
            }
        });
        this.showQrCode();

        // A stored value of 0 counts as no code yet, so no countdown starts; an already expired
        // stored time starts none either.
        startTime = PreferenceHelper.getInstance().getLong("code_time");
        long diff = 3 * 60 * 1000 - (System.currentTimeMillis() - startTime);
        if (diff > 0 && startTime != 0) {
            updateCountdown(diff);
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        }

    }

    @Override
    public void finish() {
        // Removes the self-reposting tick so it cannot fire after the screen is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    private void updateCountdown(long diff) {
        if (null != delegate && null != delegate.countdownText) {
            delegate.countdownText.setText(this.getString(R.string.hint_code_time_out_1) +  " " + this.formatRemaining(diff) + " " + this.getString(R.string.hint_code_time_out_2));
        }

    }

    /**
     * Whole seconds are truncated and the seconds are padded to two digits: 125999 ms gives 125 s,
     * which is 2 minutes and "05" seconds.
     */
    private String formatRemaining(long diff) {
        int second = (int)(diff / 1000L);
        int min = second / 60;
        second %= 60;
        return min + getString(R.string.min_txt) + ((second < 10)?"0" + second:second) + getString(R.string.sce_txt);
    }

    private void showQrCode() {
        try {
            int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            // The square QR code is 70% of the screen width, e.g. 756 px on a 1080 px screen.
            int len = (int) (width * 0.7);
            Bitmap bitmap = QrCodeEncoder.createQrCode(qrContent, len, len, null);
            delegate.qrImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast(getApplicationContext(), R.string.share_un_know_error);
            finish();
        }
    }

    private void requestCode() {
        // The token and timestamp are read here, on the calling thread, before the worker starts.
        final String url = ServerConfig.baseUrl + "/devices/share?" + "token=" + MyApplication.instance.getAccountKey() + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + deviceId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = HttpUtil.doGet(url);
                Message msg = Message.obtain();
                msg.obj = content;
                // Null, an empty string, "{}", "[]" and any body containing "errorCode" all count
                // as failure.
                if (null != content && !content.equals("{}") && !content.equals("") && !content.equals("[]") && !content.contains("errorCode")) {
                    msg.what = 3;
                    // startTime is set before the message is sent so that case 3 counts from the
                    // new time; the three stored values let a later visit resume this code's
                    // countdown.
                    startTime = System.currentTimeMillis();
                    PreferenceHelper.getInstance().putValue("code_time", startTime);
                    PreferenceHelper.getInstance().putValue("code_content", content);
                    PreferenceHelper.getInstance().putValue("code_gateway", deviceId);
                    timerHandler.sendMessage(msg);
                } else {
                    msg.what = 2;
                    timerHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu appears only when the package name contains "calvito.lskj" and this
        // device is the current gateway.
        if (this.getPackageName().contains("calvito.lskj")) {
            if (SdkApplication.getInstance().currentGateway.getId().equals(deviceId)) {
                this.getMenuInflater().inflate(R.menu.share_menu, menu);
            }
        }
        // Returns true in every case, so the menu is shown even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both handled items still fall through to the superclass call below.
            case android.R.id.home:
                this.finish();
                break;
            case R.id.menu_share:
                this.startActivity(new Intent(this, ShareWxAppletActivity.class));
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
