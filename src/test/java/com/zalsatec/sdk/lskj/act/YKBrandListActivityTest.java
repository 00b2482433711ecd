package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.calvirio.sdk.model.DeviceType;
import com.dy.ustc.sortlistviewdemo.BrandAdapter;
import com.dy.ustc.sortlistviewdemo.ClearEditText;
import com.google.gson.Gson;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** The brand list of one type: pinyin order, letter index, filter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKBrandListActivityTest {

    private final IrTestSupport ir = new IrTestSupport();

    @Before
    public void setUp() throws Exception {
        ir.setUp();
        ir.startSdk();
    }

    @After
    public void tearDown() {
        ir.tearDown();
    }

    @Test
    public void brandsAreSortedFilteredAndLeadToMatching() throws Exception {
        // Builds the type from JSON with field "t" as the tid, which the check on getTid in the
        // type grid test matches as 7.
        DeviceType air = new Gson().fromJson("{\"t\":7,\"name\":\"空调\"}", DeviceType.class);
        Intent intent = new Intent(SdkApplication.instance, YKBrandListActivity.class)
                .putExtra("GizWifiDevice", IrTestSupport.MAC).putExtra("DeviceType", air);
        // Unlike the type grid, this screen receives the MAC string as its GizWifiDevice extra.
        YKBrandListActivity activity = Robolectric.buildActivity(YKBrandListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(AppResources.IdResources.country_lvcountry);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });
        BrandAdapter adapter = (BrandAdapter) list.getAdapter();
        // The expected order follows the pinyin of the names: Dajin, Geli, Haier, Meidi.
        assertEquals("大金", adapter.getItemAt(0).getName());
        assertEquals("格力", adapter.getItemAt(1).getName());
        assertEquals("海尔", adapter.getItemAt(2).getName());
        assertEquals("美的", adapter.getItemAt(3).getName());
        // Section 'H' starts at index 2, the first brand whose pinyin begins with H (Haier).
        assertEquals(2, adapter.getPositionForSection('H'));

        ((ClearEditText) activity.findViewById(AppResources.IdResources.filter_edit)).setText("ge");
        // Typing "ge" filters at once, with no wait, down to the one brand whose pinyin starts
        // with it, Geli.
        assertEquals(1, adapter.getCount());

        // Row 0 of the filtered list is now that brand; clicking it opens matching with brand id
        // 701, type 7, the type name and the MAC.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        Intent next = IrTestSupport.nextStarted(activity);
        assertEquals(YKMatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701, next.getIntExtra("currBrand", -1));
        assertEquals(7, next.getIntExtra("currDeviceType", -1));
        assertEquals("空调", next.getStringExtra("type_name"));
        assertEquals(IrTestSupport.MAC, next.getStringExtra("GizWifiDevice"));
    }
}
