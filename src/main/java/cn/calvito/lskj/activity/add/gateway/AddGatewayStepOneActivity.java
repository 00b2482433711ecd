/*
 * First step of adding a gateway. The next button opens AddGatewayPasswordActivity without an
 * isChange extra, so that screen goes on to AddGatewayProgressActivity, and this step closes.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

/**
 * 配网步骤一
 */
public class AddGatewayStepOneActivity extends AppCompatActivity implements View.OnClickListener {
    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.btn_add_gateway_next).setOnClickListener(this);

        // Package names containing "kld" hide both hint texts; other packages show them.
        if(this.getPackageName().contains("kld")){
            findViewById(R.id.tv_add_gateway_hint_1).setVisibility(View.GONE);
            findViewById(R.id.tv_add_gateway_hint_2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_add_gateway_next:
                i = new Intent(this, AddGatewayPasswordActivity.class);
                startActivity(i);
                // Finishing removes this step from the back stack, so going back from the password
                // screen does not return here.
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_gateway_step_one);
        initViews();
    }
}
