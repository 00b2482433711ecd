package cn.calvito.lskj.activity.detils.area;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AreaDetilsActivityTest {
    private DetilsHosts d;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
    }

    @After
    public void stop() {
        d.stop();
    }

    static SceneInfo area(String num) {
        for (SceneInfo s : SdkApplication.instance.sceneList) {
            if (s.getNum().equals(num)) return s;
        }
        return null;
    }

    @Test
    public void probe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaDetilsActivity.class);
        intent.putExtra("Scene", area("21"));
        AreaDetilsActivity a = DetilsHosts.open(AreaDetilsActivity.class, intent);
        System.out.println(DetilsHosts.texts(a) + " " + a.isFinishing());
        ListView list = a.findViewById(R.id.area_detils_lv);
        System.out.println(list.getChildCount());
        list.getChildAt(1).findViewById(R.id.item_list_area_icon_img).performClick();
        ListView right = a.findViewById(R.id.lv_area_right);
        System.out.println(right.getChildCount());
        right.getChildAt(0).findViewById(R.id.iv_area_icon).performClick();
        cn.calvito.le_android_sdk.Hosts.waitFor(() -> false, 1500);
        System.out.println(d.hosts.gateway.getReceivedCommands());
        System.out.println(DetilsHosts.texts(a) + " " + a.isFinishing());
    }
}
