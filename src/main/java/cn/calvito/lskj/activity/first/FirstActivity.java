/*
 * Shows one full-screen image chosen by the integer "type" intent extra. On a tap or the Back key,
 * it may open a follow-up screen and then closes itself. onCreate inflates the layout, initViews
 * looks up the image, then initData reads the extra and sets both the image and the target intent
 * that the click handler and onKeyDown share. Type 0, also used when the extra is missing, keeps
 * the layout's image and targets HomeActivity. Types 1 and 2 set a guide image and no target, and
 * type 3 sets an image and targets DeviceListActivity.
 */
package cn.calvito.lskj.activity.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.calvito.lskj.activity.device_control.ui.DeviceListActivity;
import cn.calvito.lskj.activity.home.HomeActivity;

import com.huayilighting.smart.R;


public class FirstActivity extends Activity {
    private ImageView imageView;
    /**
     * When null, closing this screen only returns to the previous one; both the tap handler and
     * the Back handler read it.
     */
    private Intent targetIntent;
    //0指向HomeActivity；否则显示静态img引导
    private int pageType;


    private void initViews() {
        imageView=(ImageView)findViewById(R.id.activity_first_img);
    }


    /**
     * Must run after initViews, because cases 1 to 3 and the click listener use imageView.
     */
    private void initData() {
        pageType=this.getIntent().getIntExtra("type",0);
        targetIntent=new Intent();
        // Any type outside 0 to 3 leaves the blank Intent from the line above as the target.
        switch (pageType){
            case 0:
                targetIntent=new Intent(this,HomeActivity.class);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_first_left);
                targetIntent=null;
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_first_scene);
                targetIntent=null;
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_first_light);
                targetIntent=new Intent(this,DeviceListActivity.class);
                break;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(targetIntent!=null){
                    startActivity(targetIntent);
                    //设置切换动画
                    overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        initViews();
        initData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if (targetIntent!=null){
                startActivity(targetIntent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
