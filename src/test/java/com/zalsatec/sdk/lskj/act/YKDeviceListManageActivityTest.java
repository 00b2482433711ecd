/*
 * Takes one blaster through bind, rename and unbind on the management screen. It checks the row's
 * bind button and the alias set on the blaster, and polls the blaster's bind flag after each step
 * that does not finish within the click.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

/** Managing the blasters: bind, rename, unbind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKDeviceListManageActivityTest {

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
    public void bindRenameAndUnbindABlaster() throws Exception {
        YKDeviceListManageActivity activity = Robolectric.buildActivity(YKDeviceListManageActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(AppResources.IdResources.lv_device);
        View row = list.getAdapter().getView(0, null, list);
        // An unbound blaster shows the bind button.
        assertEquals(View.VISIBLE, row.findViewById(AppResources.IdResources.btn_bind).getVisibility());

        row.findViewById(AppResources.IdResources.btn_bind).performClick();
        // Binding is not complete when the click returns, so the test polls isBind until it
        // becomes true.
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ir.blaster.isBind();
            }
        });

        // Clicking the name opens a rename dialog, and its positive button sets the alias on the
        // blaster itself.
        row.findViewById(AppResources.IdResources.tv_item).performClick();
        EditText input = IrTestSupport.find(IrTestSupport.latestDialog().getWindow().getDecorView(), EditText.class);
        input.setText("书房小苹果");
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("书房小苹果", ir.blaster.getAlias());

        // Not on the LAN any more, the bound blaster offers unbinding.
        View bound = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, bound.findViewById(AppResources.IdResources.btn_bind).getVisibility());
        bound.findViewById(AppResources.IdResources.btn_unbind).performClick();
        // Unbinding first asks for confirmation and is then polled the same way as binding.
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ir.blaster.isBind();
            }
        });
        assertFalse(ir.blaster.isBind());
        // The unbound blaster may drop out of the list, so at most one row remains.
        assertTrue(list.getAdapter().getCount() <= 1);
    }
}
