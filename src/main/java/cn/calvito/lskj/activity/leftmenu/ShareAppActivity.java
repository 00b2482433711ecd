/*
 * Shows a square QR code for the URL passed in the "input_url" intent extra, with the launcher
 * icon drawn as its logo. initContent finds the image view, and onCreate reads the extra and
 * renders the code only when the extra is present.
 */
package cn.calvito.lskj.activity.leftmenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import cn.calvito.lskj.activity.base.BaseAppCompatActivity;
import cn.calvito.lskj.utils.ToastHelper;

import com.huayilighting.smart.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 分享给好友的界面
 */
public class ShareAppActivity extends BaseAppCompatActivity {

    private ImageView qrImageView;
    private String url = "";


    /**
     * 自动生成二维码
     */

    private void generateQrCode() {
        try {
            //generate the picture
            int widthPix = (int) (getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            int heightPix = widthPix;
            Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Bitmap mBitmap = CodeUtils.createImage(url, widthPix, heightPix, logoBm);
            qrImageView.setImageBitmap(mBitmap);
        } catch (Exception e) {
            // A failure while decoding the logo or encoding the code shows a toast and closes the
            // screen instead of leaving the image empty.
            e.printStackTrace();
            ToastHelper.getInstance().showToast(getApplicationContext(), R.string.share_un_know_error);
            finish();
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_share_app;
    }

    @Override
    protected void initContent() {
        initToolbar(getString(R.string.app_share_app_title));
        qrImageView = (ImageView) contentView.findViewById(R.id.iv_share_app_img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep this after super.onCreate: generateQrCode writes to qrImageView, which is assigned
        // only in initContent.
        url = getIntent().getStringExtra("input_url");
        // Without the extra, url becomes null and the screen stays open with no code shown.
        if (url != null) {
            generateQrCode();
        }
    }
}
