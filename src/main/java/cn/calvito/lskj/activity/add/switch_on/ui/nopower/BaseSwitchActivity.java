/*
 * Shared base for the switch editor screens: it closes the screen with a toast when the EventBus
 * reports a gateway disconnect, and a tap on the switch type image hides the soft keyboard.
 * Subclasses must call setContentView before super.onCreate, because onCreate looks up
 * img_switch_type at once and otherwise gets no view to attach the listener to.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.calvito.lskj.activity.BaseWatchActivity;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseSwitchActivity extends BaseWatchActivity implements Observer {

    private ImageView switchTypeImage;

    /**
     * Left empty so that subclasses override it only when they react to gateway messages.
     */
    @Override
    public void onGatewayMessage(Object data, int type) {

    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes again for the case where the activity is destroyed without going through
        // finish().
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTypeImage = (ImageView) findViewById(R.id.img_switch_type);
        switchTypeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 关闭软键盘
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        //添加被观察着
        EventBus.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) arg;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
