/*
 * Status indicator: a text line over an image, with a background image that can pulse through a
 * repeating scale animation. A Handler created with the view turns message codes into text
 * changes. Code 0 shows the remaining seconds, code 1 reports that time is up and stops the pulse,
 * and code 2 shows scan success.
 */
package cn.calvito.lskj.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;

public class LeProcessView extends RelativeLayout {
    private TextView textView;
    private ImageView imageView, bgImageView;

    private Context context;
    private  View rootView;

    private ScaleAnimation scaleAnimation;
    /**
     * stopAnimation clears the animation only while this flag is true.
     */
    private boolean animating = false;
    /**
     * Seconds shown by message 0; it is displayed only while above zero.
     */
    private int count;
    private OnCountListener countListener;
    /**
     * When true, message 1 neither calls the listener nor shows the time-up text, but it still
     * stops the animation.
     */
    public boolean callbackDisabled;

    public LeProcessView(Context context) {
        super(context);
        init(context);
    }

    public LeProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeProcessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        //加载布局
        rootView = LayoutInflater.from(this.context).inflate(R.layout.le_process_view, this, true);
        textView = (TextView) rootView.findViewById(R.id.process_txt);
        imageView = (ImageView) rootView.findViewById(R.id.process_img);
        bgImageView = (ImageView) rootView.findViewById(R.id.process_bg_img);

        // Scales from 100% to 115% about the centre of the view itself.
        scaleAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Each 800 ms pass is followed by a reversed pass, so one grow-and-shrink pulse takes 1.6
        // s. With a repeat count of Integer.MAX_VALUE, it keeps pulsing until it is cleared.
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

    }

    /**
     * 倒计时、计时结束与扫描成功的提示
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A count of zero or below leaves the current text unchanged.
                    if (count > 0) {
                        setText(count + "s");
                    }

                    break;
                case 1:
                    if (countListener != null && !callbackDisabled) {
                        countListener.onCount();
                        setText(context.getString(R.string.lepv_on_time));
                    }
                    stopAnimation();
                    break;
                case 2:
                    setText(context.getString(R.string.lepv_scan_success));
                    break;
            }
        }
    };


    public void stopAnimation() {
        if (animating) {
            animating = false;
            bgImageView.clearAnimation();
        }
    }

    /**
     * 设置文本
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 回调接口
     */
    public interface OnCountListener {
        void onCount();
    }

    public void setOnCountListener(OnCountListener countListener) {
        this.countListener = countListener;
    }


}
