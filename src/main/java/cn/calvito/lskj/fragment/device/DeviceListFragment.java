/*
 * Hosts a pull-to-refresh list under a DeviceHeadView. The list shows either devices, through one
 * of two adapters chosen by MyApplication.lightListMode, or scenes in a three-column grid,
 * depending on the head view's tab. initView must run before initData, because initData and every
 * later method use the views and dialogs that initView creates. Touch and scroll callbacks, from
 * both the grid and the head view, keep rewriting the shared pullEnabled flag, and the refresh
 * handler reads it to decide whether a pull may start. A refresh asks HomeActivity for data and
 * posts message 100 four seconds later as a fallback; onRefreshFinished removes that message when
 * it finishes earlier. In light list mode, adapter updates call back into onDataChanged, which
 * keeps the head view bound to the adapter's allItem.
 */
package cn.calvito.lskj.fragment.device;

import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.area.AreaEditActivity;
import cn.calvito.lskj.activity.device_control.dialog.DeviceDialog;
import cn.calvito.lskj.activity.device_control.dialog.DialogFactory;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.adapter.SceneAdapter;
import cn.calvito.lskj.fragment.BaseFragment;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.view.DeviceHeadView;
import cn.calvito.lskj.view.MyGirdView;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class DeviceListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SceneAdapter.SceneLongClickListener, DeviceListAdapter.DataChangeListener,DeviceHeadView.DeviceHeadListener {
    /**
     * Shown on a scene long-press; its three buttons are routed to onClick, which relies on
     * selectedScene having been set first.
     */
    public Dialog editDeleteDialog;
    public Dialog deleteDialog;
    private PreferenceHelper deviceManager;
    public MyGirdView gridView;
    private DeviceListAdapter listAdapter;
    /**
     * A different class that shares this package's adapter name; it is used only when
     * lightListMode is false.
     */
    private cn.calvito.lskj.adapter.DeviceListAdapter normalAdapter;
    private SceneAdapter sceneAdapter;
    private SceneInfo selectedScene;
    private HomeActivity homeActivity;
    public PtrClassicFrameLayout refreshLayout;
    private DeviceHeadView headView;
    /**
     * Read only by checkCanDoRefresh. The grid's touch and scroll listeners and the head view's
     * touch callbacks write it, so whichever of them fired last decides.
     */
    private boolean pullEnabled = true;
    private DeviceDialog deviceDialog;

    public DeviceListFragment(Activity context) {
        super(context);
    }

    /**
     * Wired from initData after reloadAdapter, so the grid already has an adapter when these
     * listeners attach.
     */
    private void initPtrListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // While pullEnabled is false a pull is refused even if the content is at its top.
                return pullEnabled ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                homeActivity.refreshData();
                headView.refreshListIfPlaying();
                // If onRefreshFinished has not run within 4000 ms, message 100 reaches the handler
                // and ends the refresh indicator anyway.
                handler.sendEmptyMessageDelayed(100, 4000);
            }
        });
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setMyGirdViewTouchEvent(new MyGirdView.TouchListener() {
            @Override
            public void onTouchDown() {
                // At touch down a pull is allowed only when the first item is visible and the
                // estimated offset is at most 10 px, which leaves a small slack for a partly
                // scrolled first row.
                if (gridView.getFirstVisiblePosition() == 0 && getScrollOffset() <= 10) {
                    pullEnabled = true;
                } else {
                    pullEnabled = false;
                }
            }

            @Override
            public void onTouchUp() {
                // Releasing or cancelling a touch always allows pulls again until the next touch
                // or scroll event decides otherwise.
                pullEnabled = true;
            }

            @Override
            public void onTouchCancel() {
                pullEnabled = true;
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Allows pulls only when the estimated offset is at most 0 and the first item is
                // visible; the same rule runs for both a state change and each scroll step.
                if (getScrollOffset() <= 0) {
                    if (gridView.getFirstVisiblePosition() == 0) {
                        pullEnabled = true;
                    } else {
                        pullEnabled = false;
                    }
                } else {
                    pullEnabled = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getScrollOffset() <= 0) {
                    if (firstVisibleItem == 0) {
                        pullEnabled = true;
                    } else {
                        pullEnabled = false;
                    }
                } else {
                    pullEnabled = false;
                }
            }
        });
    }

    /**
     * Creates the mode's adapter on the first call and only refreshes it afterwards. The scene
     * adapter is created here but attached only by switchTab or onAreaTabSelected.
     */
    public void reloadAdapter() {
        if (MyApplication.lightListMode) {
            if (listAdapter == null) {
                listAdapter = new DeviceListAdapter(mActivity);
                gridView.setAdapter(listAdapter);
                listAdapter.setListener(this);
            } else {
                listAdapter.updateDevices(MyApplication.getInstance().deviceList, 1);
            }
        } else {
            if (normalAdapter == null) {
                normalAdapter = new cn.calvito.lskj.adapter.DeviceListAdapter(mActivity);
                gridView.setAdapter(normalAdapter);
            } else {
                normalAdapter.refresh();
            }
        }
        if (sceneAdapter == null) {
            sceneAdapter = new SceneAdapter(mActivity);
            sceneAdapter.setListener(this);
        }
    }

    /**
     * Tab 0 uses one column with the device adapter for the current mode, and any other index uses
     * three columns with scenes. If that adapter has not been created yet, null is set as the
     * adapter.
     */
    public void switchTab(int index) {
        if (index == 0) {
            gridView.setNumColumns(1);
            headView.setTabText(0);
            gridView.setAdapter(MyApplication.lightListMode ? listAdapter : normalAdapter);
        } else {
            gridView.setNumColumns(3);
            headView.setTabText(1);
            gridView.setAdapter(sceneAdapter);
        }
    }

    @Override
    public void onSceneLongClick(SceneInfo scene) {
        this.selectedScene = scene;
        editDeleteDialog.show();
    }

    /**
     * Assumes every row is as tall as the first visible child. With a child height of 100, a first
     * visible position of 2 and a top of -30, the offset is 100*2 + 30 = 230. An empty grid gives
     * 0.
     */
    public int getScrollOffset() {
        int offset = 0;
        View child = gridView.getChildAt(0);
        if (child != null) {
            int firstVisibleItem = gridView.getFirstVisiblePosition();
            offset = (child.getHeight() * firstVisibleItem) + (-child.getTop());
        }
        return offset;
    }

    public DeviceHeadView getHeadView() {
        return headView;
    }

    /**
     * Removing message 100 keeps the 4-second fallback from completing a later refresh early. The
     * gatewayLinked flag is cleared only when the layout exists.
     */
    public void onRefreshFinished() {
        if (refreshLayout != null) {
            handler.removeMessages(100);
            refreshLayout.refreshComplete();
            MyApplication.gatewayLinked = false;
        }
    }

    /**
     * Tab 0 refreshes the device adapter for the current mode, tab 1 refreshes the scene adapter,
     * and adapters not yet created are skipped.
     */
    public void refreshCurrentTab() {
        switch (headView.tabIndex) {
            case 0:
                if (MyApplication.lightListMode) {
                    if (listAdapter != null) {
                        listAdapter.updateDevices(MyApplication.getInstance().deviceList, 1);
                        return;
                    }
                    return;
                } else if (normalAdapter != null) {
                    normalAdapter.refresh();
                    return;
                } else {
                    return;
                }
            case 1:
                if (sceneAdapter != null) {
                    sceneAdapter.refresh();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void updateHeadView() {
        headView.refresh();
    }

    /**
     * Refreshes device data without changing the adapter the grid shows, even while the scene tab
     * is active.
     */
    public void reloadList() {
        if (MyApplication.lightListMode) {
            if (listAdapter != null) {
                listAdapter.updateDevices(MyApplication.getInstance().deviceList, 1);
            }
        } else if (normalAdapter != null) {
            normalAdapter.refresh();
        }
    }

    /**
     * Needs reloadAdapter (called from initData) to have created the scene adapter.
     */
    public void reloadSceneList() {
        sceneAdapter.refresh();
    }

    /**
     * Unlike switchTab, this refreshes the data before attaching it and leaves the grid's adapter
     * unchanged when the mode's adapter is still null.
     */
    @Override
    public void onAllTabSelected() {
        gridView.setNumColumns(1);
        if (MyApplication.lightListMode) {
            if (listAdapter != null) {
                listAdapter.updateDevices(MyApplication.getInstance().deviceList, 1);
                gridView.setAdapter(listAdapter);
            }
        } else if (normalAdapter != null) {
            normalAdapter.refresh();
            gridView.setAdapter(normalAdapter);
        }
    }

    @Override
    public void onAreaTabSelected() {
        gridView.setNumColumns(3);
        sceneAdapter.refresh();
        gridView.setAdapter(sceneAdapter);
    }

    /**
     * Handles only message 100, the refresh fallback, and ignores every other message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    onRefreshFinished();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Head view state 3 blocks pulling for this touch, and any other state allows it.
     */
    @Override
    public void onTouchDown() {
        if (headView.state == 3) {
            pullEnabled = false;
        } else {
            pullEnabled = true;
        }
    }

    @Override
    public void onTouchUp() {
        pullEnabled = true;
    }

    /**
     * Only in light list mode, and only when no device dialog is showing and the application's
     * device list is non-empty, this opens a dialog for the adapter's allItem.
     */
    @Override
    public void onDeviceListClick() {
        if (MyApplication.lightListMode && ((deviceDialog == null || !deviceDialog.showing) && MyApplication.getInstance().deviceList.size() != 0)) {
            deviceDialog = DialogFactory.createForContext(mActivity, LanCommander.getInstance(), listAdapter.allItem);
            if (deviceDialog != null) {
                deviceDialog.show();
            }
        }
    }

    /**
     * Sets allItem's status to "02" when any device passes isDeviceOn and to "01" otherwise. The
     * head view is rebound even when allItem is null.
     */
    @Override
    public void onDataChanged() {
        if (listAdapter != null) {
            if (listAdapter.allItem != null) {
                listAdapter.allItem.setStatus(listAdapter.hasMatchingDevice() ? "02" : "01");
            }
            headView.bindDeviceInfo(listAdapter.allItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Delete closes the menu and opens the confirmation dialog, and edit opens
        // AreaEditActivity with the long-pressed scene as the "Scene" extra.
        Intent intent;
        switch (v.getId()) {
            case R.id.dialog_edit_delete_cancel_btn:
                editDeleteDialog.dismiss();
                break;
            case R.id.dialog_edit_delete_delete_btn:
                editDeleteDialog.dismiss();
                deleteDialog.show();
                break;
            case R.id.dialog_edit_delete_edit_btn:
                editDeleteDialog.dismiss();
                intent = new Intent(mActivity, AreaEditActivity.class);
                intent.putExtra("Scene", selectedScene);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * On the device tab in light list mode, the tapped device is looked up in the adapter's
     * current list, and a new dialog opens only if none is showing. The other mode delegates to
     * the normal adapter's visible item. The scene tab delegates to the scene adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (headView.tabIndex == 0) {
            if (MyApplication.lightListMode) {
                if (deviceDialog == null || !deviceDialog.showing) {
                    deviceDialog = DialogFactory.createForActivity(mActivity, LanCommander.getInstance(), this.listAdapter.getDevices().get(position));
                    if (deviceDialog != null) {
                        deviceDialog.show();
                    }
                }
            } else {
                this.normalAdapter.getVisibleItem(position).onItemClick(position);
            }
        } else if (this.headView.tabIndex == 1) {
            sceneAdapter.onItemClick(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (headView.tabIndex != 1) {
            return false;
        }
        // The last cell of the scene grid is excluded: the press is consumed but no dialog opens.
        // With 5 cells, only positions 0 to 3 open the menu.
        if (i >= sceneAdapter.getCount() - 1) {
            return true;
        }
        selectedScene = sceneAdapter.getScene(i);
        editDeleteDialog.show();
        return true;
    }

    @Override
    public void initData() {
        // Order matters: reloadAdapter runs before initPtrListeners, and both rely on views
        // created in initView.
        deviceManager = PreferenceHelper.getInstance();
        refreshLayout.setLastUpdateTimeRelateObject(this);
        reloadAdapter();
        initPtrListeners();
    }

    @Override
    public View initView() {
        mRootView = View.inflate(mActivity, R.layout.fragment_device, null);
        refreshLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.fragment_devcies_ptrllout);
        gridView = (MyGirdView) mRootView.findViewById(R.id.fragment_devcies_lv);
        headView = (DeviceHeadView) mRootView.findViewById(R.id.device_head_view);
        homeActivity = (HomeActivity) mActivity;
        if (MyApplication.lightListMode) {
            // In light list mode the head view gets a fixed height of 272 dp, converted to pixels
            // for the current screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(mActivity, 272.0f));
            headView.setLayoutParams(params);
        }
        headView.initFragments(homeActivity);
        editDeleteDialog = DialogUtils.createEditDeleteDialog(mActivity);
        editDeleteDialog.findViewById(R.id.dialog_edit_delete_edit_btn).setOnClickListener(this);
        editDeleteDialog.findViewById(R.id.dialog_edit_delete_delete_btn).setOnClickListener(this);
        editDeleteDialog.findViewById(R.id.dialog_edit_delete_cancel_btn).setOnClickListener(this);
        deleteDialog = DialogUtils.createTwoButtonDialog(mActivity, mActivity.getString(R.string.dialog_delete_scene_title), mActivity.getString(R.string.dialog_delete_area_content), mActivity.getString(R.string.dialog_canlce_txt), mActivity.getString(R.string.dialog_ok));
        // Confirming sends command C006 for the current gateway with the long-pressed scene's
        // number, then closes the dialog; selectedScene must already be set by a long press.
        deleteDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceController2.getInstance().sendCommandC006(MyApplication.instance.currentGateway, selectedScene.getNum());
                deleteDialog.dismiss();
            }
        });
        headView.setListener(this);
        return mRootView;
    }

    private CameraHelper cameraHelper;

    /**
     * Created lazily on first use and bound to the head view, so it needs initView to have run
     * first.
     */
    public CameraHelper getCameraHelper() {
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper(headView);
        }
        return cameraHelper;
    }

    /** The gateway is linked: the cameras known so far stay, and a playing preview reloads them. */
    public void setCameraList(List<String> cameras) {
        // Assigns the given list object itself to the helper, with no copy, then reloads the head
        // view's list if a preview is playing.
        getCameraHelper().cameras = cameras;
        headView.refreshListIfPlaying();
    }

    /** Home is shown again: a playing camera preview reloads its list. */
    public void onResumeView() {
        headView.refreshListIfPlaying();
    }
}
