package cn.calvito.lskj.activity.detils.area;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddAreaActivityTest {
    private DetilsHosts d;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void addsAnArea() {
        AddAreaActivity a = DetilsHosts.open(AddAreaActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAreaActivity.class));
        System.out.println(DetilsHosts.texts(a));
        ((android.widget.EditText) a.findViewById(R.id.activity_add_area_name_edit)).setText("书房");
        a.findViewById(R.id.all_select_txt).performClick();
        a.findViewById(R.id.add_area_btn).performClick();
        cn.calvito.le_android_sdk.Hosts.waitFor(() -> false, 2000);
        System.out.println(d.hosts.gateway.getReceivedCommands());
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());System.out.println(DetilsHosts.texts(a)+" "+a.isFinishing());
    }
}
