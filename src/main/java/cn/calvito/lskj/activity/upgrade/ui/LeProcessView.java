/*
 * Shows a progress indicator inflated from le_process_view, made of a text label and two images,
 * where the background image can pulse with a scale animation. startPulse and stopPulse turn the
 * pulse on and off, using a flag so that repeated calls do nothing. setMessage replaces the label
 * text. An internal Handler maps message codes 0–2 to countdown text, a time-up callback and a
 * scan-success text.
 */
package cn.calvito.lskj.activity.upgrade.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;

public class LeProcessView
        extends RelativeLayout {

    private OnTimeUpListener countListener;
    private Context context;
    private ScaleAnimation pulseAnimation;
    /**
     * True while the pulse runs. startPulse and stopPulse check it so they neither restart nor
     * clear the animation twice.
     */
    private boolean animating = false;
    private View rootView;
    private TextView messageText;
    private ImageView processImage;
    public boolean timedOut;
    private ImageView backgroundImage;
    private int countdown;

    /**
     * Bound to the Looper of the thread that creates the view. Code 0 shows the remaining seconds
     * only while countdown is positive. Code 1 calls onTimeUp unless timedOut is set, and stops
     * the pulse either way. Code 2 shows the scan-success text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countdown > 0) {
                        setMessage(countdown + "s");
                    }
                    break;
                case 1:
                    if (countListener != null && !timedOut) {
                        countListener.onTimeUp();
                        setMessage(context.getString(R.string.lepv_on_time));
                    }
                    stopPulse();
                    break;
                case 2:
                    setMessage(context.getString(R.string.lepv_scan_success));
                    break;
            }
        }
    };

    public LeProcessView(Context context) {
        super(context);
        initView(context);
    }

    public LeProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeProcessView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All four constructors end here, and context is kept for the handler's getString calls.
     * Inflating with attachToRoot true makes the layout's children direct children of this
     * RelativeLayout.
     */
    private void initView(Context context) {
        this.context = context;
        this.rootView = LayoutInflater.from(this.context)
                .inflate(R.layout.le_process_view, this, true);
        this.messageText = ((TextView) this.rootView.findViewById(R.id.process_txt));
        this.processImage = ((ImageView) this.rootView.findViewById(R.id.process_img));
        this.backgroundImage = ((ImageView) this.rootView.findViewById(R.id.process_bg_img));
        // Grows from 100% to 115% on both axes around the view's centre, because pivot type 1 is
        // RELATIVE_TO_SELF at 0.5.
        this.pulseAnimation = new ScaleAnimation(1.0F, 1.15F, 1.0F, 1.15F, 1, 0.5F, 1, 0.5F);
        this.pulseAnimation.setDuration(800L);
        // Integer.MAX_VALUE repeats combined with repeat mode 2 (REVERSE) keep the 800 ms
        // grow-and-shrink cycle going until clearAnimation is called.
        this.pulseAnimation.setRepeatCount(2147483647);
        this.pulseAnimation.setRepeatMode(2);
    }

    public void startPulse() {
        if (!this.animating) {
            this.animating = true;
            this.backgroundImage.startAnimation(this.pulseAnimation);
        }
    }

    public void setMessage(String msgTxt) {
        this.messageText.setText(msgTxt);
    }

    public void stopPulse() {
        if (this.animating) {
            this.animating = false;
            this.backgroundImage.clearAnimation();
        }
    }

    public void setOnCountListener(OnTimeUpListener listener) {
        this.countListener = listener;
    }

    public static abstract interface OnTimeUpListener {

        public abstract void onTimeUp();
    }
}
