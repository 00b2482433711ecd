/*
 * Failure screen of gateway network setup. It keeps the isChange flag it was started with and
 * hands it back to AddGatewayPasswordActivity when the user retries, so the retry takes the same
 * branch there. The other buttons open a help page or simply close the screen.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

/**
 * 配网失败
 */
public class AddGatewayFailedActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Copied from the "isChange" extra in onCreate, and false when that extra is absent.
     */
    private boolean isChange=false;
    private void bindClickListeners() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.btn_add_gateway_failed_again).setOnClickListener(this);
        findViewById(R.id.tv_add_gateway_failed_left).setOnClickListener(this);
        findViewById(R.id.tv_add_gateway_failed_right).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent i ;
        switch (v.getId()) {
            case R.id.btn_add_gateway_failed_again:
                i = new Intent(this, AddGatewayPasswordActivity.class);
                // AddGatewayPasswordActivity reads this flag to choose between
                // GatewayProgressActivity (true) and AddGatewayProgressActivity (false).
                i.putExtra("isChange",isChange);
                startActivity(i);
                finish();
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.tv_add_gateway_failed_left:
                i = new Intent(this, HelpActivity.class);
                // HelpActivity receives the page address to show in the "URL" extra.
                i.putExtra("URL","http://api.smart-home.example/help/gateway.php?id=4");
                startActivity(i);
                finish();
                break;
            case R.id.tv_add_gateway_failed_right:
                finish();
                break;
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_gateway_failed);
        isChange = getIntent().getBooleanExtra("isChange",false);
        bindClickListeners();
    }
}
