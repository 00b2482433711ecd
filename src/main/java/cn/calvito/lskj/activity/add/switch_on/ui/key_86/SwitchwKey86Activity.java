/*
 * Edits which device or scene each key of a switch is bound to, and lets the user rename the
 * switch. onCreate sets up the views, registers with the EventBus and then loads the device from
 * the intent, in that order, because loadDevice writes into the views. Tapping a key opens a
 * device picker whose callback replaces that key's code in keyList and marks the screen changed.
 * The finish button sends the switch code followed by every key code through LanCommander. While
 * changed is true, finish asks whether to save instead of closing.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.key_86;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.activity.add.switch_on.linkage.SwitchLinkUtil;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.dialog.RenameDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SwitchwKey86Activity extends BaseWatchActivity implements View.OnClickListener, Observer
{

    private DeviceInfo deviceInfo;
    private List<String> keyList = new ArrayList<>();
    /**
     * Index of the tapped key; bindCallback writes the chosen code at this index.
     */
    private int selectedKey; // 当前选中的按键
    private KeyListAdapter keyAdapter;
    private boolean changed;//  设备名称或者绑定信息是否被更改

    private RenameDialog titleDialog;
    private DeviceSelectDialog bindDialog; // 绑定设备对话框
    /**
     * First two characters of the control string, kept so the saved string starts with the same
     * prefix that getKeyCodes skips.
     */
    private String switchCode;

    private TextView titleView;
    private TextView descriptionView;
    private ListView keyListView;
    private View finishButton;
    private AlertDialog alertDialog;

    // 加载设备，并显示设备名字和绑定信息
    private void loadDevice()
    {
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        // 判断有几个通道
        switchCode = deviceInfo.getControlStr32().substring(0, 2);
        // The low four bits give the key count: "03" gives 3 keys, and "12" gives 0x12 & 0x0F = 2.
        int num = Integer.valueOf(switchCode, 16) & 0x0F;

        titleView.setText(DeviceUtils.getDisplayName(deviceInfo));
        // keyList keeps the raw codes, and the adapter is handed them so it can show resolved
        // names.
        keyList = SwitchLinkUtil.getKeyCodes(deviceInfo, num);

        keyAdapter = new KeyListAdapter(getBaseContext());
        keyAdapter.setKeys(keyList);
        keyListView.setAdapter(keyAdapter);
    }

    private void bindViews()
    {
        findViewById(R.id.tv_return).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        keyListView = (ListView) findViewById(R.id.lv_keys);
        finishButton = findViewById(R.id.ll_switch_edit_finish);
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_switchw_key_86_new);
        // The observer is removed in finish() or at the latest in onDestroy().
        EventBus.getInstance().addObserver(this);
        bindViews();
        loadDevice();

        // A device whose display name is the "?" placeholder is asked for a name right away, with
        // an empty starting value.
        if ("?".equals(DeviceUtils.getDisplayName(deviceInfo)))
        {
            titleDialog = new RenameDialog(this, "", renameCallback);
            titleDialog.show();
        }
        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                selectedKey = position; // 当前选定的按键
                bindDialog = new DeviceSelectDialog(SwitchwKey86Activity.this, bindCallback);
                bindDialog.show();
            }
        });
    }

    @Override
    public void onGatewayMessage(Object msg, int what)
    {
        switch (what)
        {
            // For any of these message kinds an open picker reloads its list; other kinds are
            // ignored.
            case 1:
            case 896:
            case 117:
            case 200:
                if (bindDialog != null && bindDialog.dialog != null)
                {
                    bindDialog.reloadList();
                }
                break;
        }
    }

    private ResultCallback bindCallback = new ResultCallback()
    {
        @Override
        public void onResult(String data, String deviceName)
        {
            // Only a different code marks the screen changed, so picking the current binding again
            // changes nothing. The device name argument is not used.
            if (keyList.get(selectedKey) == null || !keyList.get(selectedKey).equals(data))
            {
                changed = true;
                keyList.set(selectedKey, data);
                keyAdapter.setKeys(keyList);
            }
        }
    };

    private RenameDialog.RenameCallback renameCallback = new RenameDialog.RenameCallback()
    {
        @Override
        public void onRenamed(String newName)
        {
            titleView.setText(newName);
            // The new name is sent at once with a "0" prefix and does not set changed, so the save
            // prompt does not cover it.
            deviceInfo.setName("0" + newName);
            LanCommander.getInstance().sendSetName(deviceInfo);
        }
    };

    private void showSaveConfirm()
    {
        // The dialog is built once and reused, and later calls only re-show it when hidden, so
        // repeated back presses do not stack dialogs.
        if (alertDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hint_title);
            builder.setMessage(R.string.hint_link_change_is_save);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel_txt, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Clearing changed first lets the following finish actually close instead of
                    // prompting again.
                    changed = false;
                    finish();
                }
            });
            builder.setPositiveButton(R.string.lc_dialog_button_confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Confirm goes through the finish button's handler, which sends the codes,
                    // clears changed and finishes.
                    SwitchwKey86Activity.this.onClick(finishButton);
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
        else if (!alertDialog.isShowing())
        {
            alertDialog.show();
        }
    }

    @Override
    public void finish()
    {
        // Closing waits for the save prompt, and both of its buttons clear changed before calling
        // finish again.
        if (changed)
        {
            showSaveConfirm();
        }
        else
        {
            EventBus.getInstance().deleteObserver(this);
            super.finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_title:
                // Opens a rename dialog seeded with the current display name only when none is
                // already showing.
                if (titleDialog == null || !titleDialog.isShowing())
                {
                    titleDialog = new RenameDialog(this, DeviceUtils.getDisplayName(deviceInfo), renameCallback);
                    titleDialog.show();
                }
                break;
            case R.id.tv_return:
                finish();
                break;
            case R.id.ll_switch_edit_finish:
                // Example: switch code "02" with keys "0205" and "0101" sends "0202050101", the
                // same layout getKeyCodes reads.
                StringBuffer sb = new StringBuffer();
                sb.append(switchCode);
                for (String key : keyList)
                {
                    sb.append(key);
                }
                LanCommander.getInstance().sendData(deviceInfo, sb.toString());
                changed = false;
                this.finish();
                break;

        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
        if (arg instanceof KeyValueBox)
        {
            KeyValueBox keyValue = (KeyValueBox) arg;
            // On gateway disconnect the edits are dropped and the screen closes without prompting.
            if (keyValue.key.equals("gatewayinfo_disconnect"))
            {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                changed = false;
                finish();
            }
        }
    }
}
