// Stand-in for the QR scanner screen of the uuzuche lib_zxing library, which is not served on
// Maven Central. A camera can't be had here: the scanner hands back the code that the run gives
// it in CaptureActivity.code (a test or start sets it); with none given, it shows a field to type
// the code in. The result is RESULT_OK with extras result_type 1 and result_string <code>;
// leaving without a code gives RESULT_CANCELED.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    /** The code the camera would read; null: ask for it on the screen. */
    public static String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (code != null) {
            handBack(code);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("请输入二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handBack(input.getText().toString());
            }
        });
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }

    private void handBack(String text) {
        Intent data = new Intent();
        data.putExtra("result_type", 1);
        data.putExtra("result_string", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
