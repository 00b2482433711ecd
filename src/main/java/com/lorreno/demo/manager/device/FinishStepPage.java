/*
 * Final page of the device-add flow: inflates the finish layout and wires its button to close the
 * host page through LC_DeviceAddActivity.
 */
package com.lorreno.demo.manager.device;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.huayilighting.smart.R;
import com.lorreno.demo.manager.LC_DeviceAddActivity;
import com.lorreno.demo.page.BasePage;

public class FinishStepPage extends BasePage {

    public FinishStepPage(Activity activity)
    {
        super(activity);
    }

    @Override
    public View createView2()
    {
        contentView = View.inflate(activity, R.layout.page_step_three,null);
        Button finish = (Button) contentView.findViewById(R.id.btn_finish);
        // The cast requires the page to be built with an LC_DeviceAddActivity; any other activity
        // throws when the button is pressed.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LC_DeviceAddActivity) activity).closePage();
            }
        });
        return contentView;
    }
}
