/*
 * Works the single-curtain screen the way a user reaches it. setUp opens the curtain list, taps
 * its first row and opens the CurtainActivity that tap starts. Each test presses buttons, drags
 * the percent slider or fills the type and rename dialogs. It then checks the command the gateway
 * took, the device as the app holds it after the gateway reports back, and the screen's text.
 */
package cn.calvito.lskj.activity.device_control.curtain;

import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.lskj.activity.device_control.ControlHosts;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One curtain's screen, opened from the curtain list. */
@RunWith(RobolectricTestRunner.class)
public class CurtainActivityTest {
    private ControlHosts c;
    private CurtainActivity curtain;

    @Before
    public void setUp() throws Exception {
        c = ControlHosts.start();
        CurtainListActivity curtains = c.open(CurtainListActivity.class, null);
        ListView list = curtains.findViewById(R.id.lv_curtain_list);
        // The row view comes from the adapter with no recycled view; row 0 is the living-room
        // curtain, as the first test's title check confirms.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        curtain = c.openStarted(curtains, CurtainActivity.class);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    private String text(int id) {
        return ((TextView) curtain.findViewById(id)).getText().toString();
    }

    @Test
    public void halfOpenThenThePercentSliderBelowTenCloses() {
        assertEquals("客厅窗帘", text(R.id.tv_heard_title));
        assertEquals("0%", text(R.id.tv_curtain_percent));

        curtain.findViewById(R.id.btn_curtain_open_half).performClick();
        // Half open is status 02 with brightness 0x01F4 = 500, which the screen shows as 50%; only
        // the first 18 characters are compared.
        assertEquals("/C002/81-B0-0201F4", c.last("/C002/", 0).substring(0, 18));
        assertTrue(waitFor(() -> app("81").getBrightness() == 500 && "02".equals(app("81").getStatus())));
        assertEquals("50%", text(R.id.tv_curtain_percent));
        assertEquals("关闭", text(R.id.btn_curtain_on_off));

        // 5 % would be brightness 50: at or below 100 the curtain is closed instead.
        SeekBar percent = curtain.findViewById(R.id.sb_curtain_new);
        // setProgress on its own reports fromUser false, so the listener is driven by hand: start,
        // a change with fromUser true, stop, the order a finger gives.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(percent).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(percent);
        percent.setProgress(5);
        drag.onProgressChanged(percent, 5, true);
        drag.onStopTrackingTouch(percent);
        // countBefore 1 waits for a second /C002/ command; 0103E8 is status 01 with brightness
        // 0x03E8 = 1000, the close the low percent becomes.
        assertEquals("/C002/81-B0-0103E8", c.last("/C002/", 1).substring(0, 18));
        assertTrue(waitFor(() -> "01".equals(app("81").getStatus()) && "0%".equals(text(R.id.tv_curtain_percent))));
        assertEquals("打开", text(R.id.btn_curtain_on_off));
    }

    @Test
    public void leftHandTypeStaysThroughARename() {
        curtain.findViewById(R.id.iv_curtain_rename).performClick();
        // The type dialog is the latest one shown after the rename icon; left-hand makes the name
        // go out with the type digit 1 in front.
        Dialog type = ShadowDialog.getLatestDialog();
        ((RadioButton) type.findViewById(R.id.rbtn_curtain_left)).setChecked(true);
        type.findViewById(R.id.btn_curtain_type_ok).performClick();
        assertEquals("/C005/81-B0-1客厅窗帘", c.last("/C005/", 0));
        assertEquals(View.GONE, curtain.findViewById(R.id.iv_curtain_right).getVisibility());

        curtain.findViewById(R.id.tv_heard_title).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_edit_name_edit);
        name.setText("主卧室的落地窗帘");
        rename.findViewById(R.id.dialog_edit_btn_ok).performClick();
        assertEquals("名称过长", name.getError().toString());

        name.setText("主卧窗帘");
        rename.findViewById(R.id.dialog_edit_btn_ok).performClick();
        assertEquals("/C005/81-B0-1主卧窗帘", c.last("/C005/", 1));
        // The app keeps the type digit in the name, 1主卧窗帘, while the title shows the name without
        // it.
        assertTrue(waitFor(() -> "1主卧窗帘".equals(app("81").getName()) && "主卧窗帘".equals(text(R.id.tv_heard_title))));
    }
}
