/*
 * Lists Bluetooth locks reported by broadcasts and adds the tapped one as administrator. initViews
 * registers a receiver whose ACTION_BLE_DEVICE broadcasts feed DeviceAdapter.updateDevice, which
 * merges each scan result into the shared devices list. Tapping a device in setting mode sets the
 * session operation to ADD_ADMIN, connects through the SDK and shows a progress dialog. The result
 * comes back through addSuccess or addFailed as the add-admin callback, or through
 * onOperationSuccess with ADD_ADMIN. On success the screen returns RESULT_OK and finishes; finish
 * clears the add-admin callback, and onDestroy unregisters the receiver.
 */
package cn.calvito.ttlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.adapter.DeviceAdapter;
import com.huayilighting.smart.R;
import cn.calvito.ttlock.activity.add.AddHelpActivity;
import cn.calvito.ttlock.callback.AddAmindCallBack;
import cn.calvito.ttlock.enumtype.Operation;

import com.calvito.lskj_base.ui.ToastUtils;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备的Activity
 */
public class FoundDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, AddAmindCallBack {

    private ListView listView;
    private List<ExtendedBluetoothDevice> devices;
    private DeviceAdapter adapter;

    private void initViews() {
        // The adapter holds this same list object, so the devices that updateDevice adds end up
        // here.
        devices = new ArrayList<ExtendedBluetoothDevice>();
        listView = (ListView) findViewById(R.id.list);
        adapter = new DeviceAdapter(this, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // API 33 added the exported flag; RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, buildFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, buildFilter());
        }
    }

    /**
     * Both actions are registered, but onReceive acts only on ACTION_BLE_DEVICE, so disconnect
     * broadcasts arrive and are ignored.
     */
    private IntentFilter buildFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.ttlock.ACTION_BLE_DEVICE");
        intentFilter.addAction("com.example.ttlock.ACTION_BLE_DISCONNECTED");
        return intentFilter;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.example.ttlock.ACTION_BLE_DEVICE")) {
                final Bundle b = intent.getExtras();
                // The scanned device arrives as a Parcelable extra under the "DEVICE" key.
                final ExtendedBluetoothDevice device = (ExtendedBluetoothDevice) b.getParcelable("DEVICE");
                // The adapter either adds the device or updates the setting mode of a known one,
                // and redraws only when something changed.
                adapter.updateDevice(device);
            }
        }
    };


    @Override
    public void addFailed(final String msg) {
        dismissProgress();
        showToast(msg);
    }

    @Override
    public void addSuccess() {
        dismissProgress();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        TTLockSDKManger.getInstance().setAddAmindCallBack(null);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_device);
        setupActionBar();
        // initViews registers the broadcast receiver, and onDestroy unregisters it.
        initViews();
        TTLockSDKManger.getInstance().setAddAmindCallBack(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_lock, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Only devices reporting setting mode are connected to; any other device only triggers a
        // hint toast.
        if (adapter.getItem(position).isSettingMode()) {// 设置模式才尝试连接
            // The operation is set on the session before connect, so the session already carries
            // ADD_ADMIN when the connection starts.
            TTLockSDKManger.getInstance().bleSession.setOperation(Operation.ADD_ADMIN);
            TTLockSDKManger.getInstance().mTTLockAPI.connect(adapter.getItem(position));
            showProgress(getString(R.string.plz_wait));
        } else {
            ToastUtils.show(getString(R.string.hint_add_lock_not_settingmode));
        }
    }

    @Override
    public void onOperationSuccess(Operation operation) {
        // The base call closes the dialog; an ADD_ADMIN success then goes through addSuccess,
        // which sets RESULT_OK and finishes.
        super.onOperationSuccess(operation);
        if (operation == Operation.ADD_ADMIN) {
            addSuccess();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help item opens AddHelpActivity; every item, home included, still reaches the base
        // handler, where home finishes the screen.
        if (id == R.id.action_add_lock_help) {
            startActivity(new Intent(this, AddHelpActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        TTLockSDKManger.getInstance().setOperationCallBack(this);
    }


}
