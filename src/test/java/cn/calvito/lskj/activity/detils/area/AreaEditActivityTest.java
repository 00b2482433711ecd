package cn.calvito.lskj.activity.detils.area;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AreaEditActivityTest {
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
    public void probe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaEditActivity.class);
        intent.putExtra("Scene", AreaDetilsActivityTest.area("21"));
        AreaEditActivity a = DetilsHosts.open(AreaEditActivity.class, intent);
        System.out.println(DetilsHosts.texts(a) + " " + a.isFinishing());
        ((EditText) a.findViewById(R.id.activity_area_detils_name_edit)).setText("起居室");
        a.findViewById(R.id.area_edit_btn).performClick();
        cn.calvito.le_android_sdk.Hosts.waitFor(() -> false, 1500);
        System.out.println(d.hosts.gateway.getReceivedCommands());
        System.out.println(a.isFinishing());
        a = DetilsHosts.open(AreaEditActivity.class, intent);
        a.findViewById(R.id.all_select_txt).performClick();
        System.out.println(DetilsHosts.texts(a) + " " + a.isFinishing());
        a.findViewById(R.id.all_select_txt).performClick();
        System.out.println(DetilsHosts.texts(a) + " " + a.isFinishing());
        a.findViewById(R.id.area_edit_btn).performClick();
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        System.out.println(dlg.isShowing());
        dlg.findViewById(R.id.dialog_two_btn_ok).performClick();
        cn.calvito.le_android_sdk.Hosts.waitFor(() -> false, 1500);
        System.out.println(d.hosts.gateway.getReceivedCommands());
        System.out.println(a.isFinishing() + " " + SdkApplication.instance.sceneList.size());
    }
}
