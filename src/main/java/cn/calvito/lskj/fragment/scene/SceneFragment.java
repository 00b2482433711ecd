/*
 * Shows the scene screen: a list view whose header holds a grid of saved scenes and a recommend
 * button, with a recommendation adapter on the list. initView must run before initData, which
 * attaches the header and adapters to the views that initView inflates. A grid click opens
 * AddSceneActivity when a gateway is set and DeviceUtils reports a free low slot, or hands the
 * click to the grid adapter. A long click keeps the scene in selectedScene and opens an edit
 * popup, and the delete dialog later acts on that same scene.
 */
package cn.calvito.lskj.fragment.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.AddSceneActivity;
import cn.calvito.lskj.adapter.SceneGridAdapter;
import cn.calvito.lskj.adapter.SceneRecomAdapter;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.fragment.BaseFragment;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.PopupManager;
import cn.calvito.lskj.utils.ToastHelper;
import cn.calvito.lskj.view.MyGridView;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.yk.scene.SceneManager;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
    public SceneGridAdapter sceneAdapter;
    /** The same grid adapter under the name Home uses; set with it. */
    public SceneGridAdapter adapter;

    public ListView sceneListView;

    public View headerView;
    public MyGridView sceneGrid;

    public Button recommendButton;

    /**
     * Both dialogs are built once in initView and reused for every click.
     */
    public Dialog noConnectDialog;
    public Dialog deleteDialog;
    private SceneRecomAdapter headerAdapter;
    /**
     * Set by the latest long press and read by the delete dialog's confirm button, so deletion
     * targets whichever scene was long-pressed last.
     */
    private SceneInfo selectedScene;
    private PopupWindow popupWindow;

    public SceneFragment(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
    }

    private void showToast(String msg) {
        ToastHelper.getInstance().showToast(mActivity, msg);
    }

    /**
     * Adds the header before setting the list adapter, the order older ListView versions require
     * for header views.
     */
    @Override
    public void initData() {
        sceneListView.addHeaderView(headerView);
        headerAdapter = new SceneRecomAdapter(mActivity);
        sceneListView.setAdapter(headerAdapter);

        // Sizes the grid from the current scene count before its adapter is attached.
        adjustGridHeight();

        sceneAdapter = new SceneGridAdapter(mActivity);
        adapter = sceneAdapter;
        sceneGrid.setAdapter(sceneAdapter);

        bindListeners();
    }

    private void bindListeners() {
        sceneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no current gateway, every grid click only shows the no-connection hint.
                if (MyApplication.instance.currentGateway == null) {
                    noConnectDialog.show();
                } else {
                    // With no saved scenes, any click means add; otherwise the cell at position
                    // equal to the scene count, just past the last scene, is the add entry.
                    if (MyApplication.instance.sceneBackupList.size() == 0) {
                        // Adding is refused with a toast when DeviceUtils reports no free low
                        // slot.
                        if (!DeviceUtils.hasFreeLowSlot()) {
                            showToast(mActivity.getString(R.string.hint_cannot_add_scene));
                            return;
                        }
                        FlowerCollector.onEvent(mActivity,
                                AnalyticsEvents.themeScene);
                        Intent intent = new Intent(mActivity,
                                AddSceneActivity.class);
                        mActivity.startActivity(intent);
                    } else if (position == MyApplication.instance.sceneBackupList.size()) {

                        if (!DeviceUtils.hasFreeLowSlot()) {
                            showToast(mActivity.getString(R.string.hint_cannot_add_scene));
                            return;
                        }
                        FlowerCollector.onEvent(mActivity,
                                AnalyticsEvents.themeScene);
                        Intent intent = new Intent(mActivity,
                                AddSceneActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        // Any other position is a saved scene, which the adapter handles.
                        sceneAdapter.onSceneClick(position);
                    }
                }
            }
        });
        sceneGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FlowerCollector.onEvent(mActivity,
                        AnalyticsEvents.themeScene);
                // The add cell has no edit popup, but the click is still consumed, and the event
                // above is logged first either way.
                if (MyApplication.instance.sceneBackupList.size() == 0
                        || position == MyApplication.instance.sceneBackupList.size()) {
                    return true;
                }
                // When the adapter has no scene at this position, the grid is redrawn instead of
                // opening a popup.
                selectedScene = sceneAdapter.getScene(position);
                if (selectedScene != null) {
                    popupWindow = PopupManager.showSceneEditPopup(view, mActivity, selectedScene,
                            deleteDialog);
                } else {
                    sceneAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        recommendButton.setOnClickListener(this);
    }

    /**
     * 调整gridview数据项的显示高度
     */
    private void adjustGridHeight() {
        // The grid's layout params are cast to LinearLayout.LayoutParams, so its parent in
        // header_scene_list_view must be a LinearLayout.
        if (sceneGrid != null) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) sceneGrid
                    .getLayoutParams();
            // Height steps by scene count: 0 to 2 give 95 dp, 3 to 5 give 190, 6 or more stay at
            // 285.
            int itemHeight = 95;
            int size = MyApplication.instance.sceneBackupList.size();
            if (size >= 6) {
                itemHeight = 285;
            } else if (size >= 3) {
                itemHeight = 190;
            }
            // Adds 16 dp to the step height and converts it; for example 4 scenes give 190 + 16 =
            // 206 dp.
            p.height = DensityUtils.dp2px(mActivity, itemHeight + 16);
            p.setMargins(0, 0, 0, 0);
            sceneGrid.setLayoutParams(p);
        }
    }

    /**
     * Call after sceneBackupList changes so that both the height and the cells follow the new
     * count.
     */
    public void refresh() {
        adjustGridHeight();
        if (sceneAdapter != null)
            sceneAdapter.notifyDataSetChanged();
    }

    @Override
    public View initView() {
        mRootView = View.inflate(mActivity, R.layout.fragment_scene, null);
        sceneListView = (ListView) mRootView
                .findViewById(R.id.fragment_scene_lv);
        headerView = View.inflate(mActivity,
                R.layout.header_scene_list_view, null);
        sceneGrid = (MyGridView) headerView
                .findViewById(R.id.header_scene_gv);

        sceneGrid.setmViewGroup(sceneListView);

        recommendButton = (Button) headerView
                .findViewById(R.id.item_scene_recom_btn);
        // MyApplication.hideRecommend hides the whole recommend block, not only its button.
        headerView.findViewById(R.id.item_scene_recom_llayout).setVisibility(
                MyApplication.hideRecommend ? View.GONE : View.VISIBLE);

        deleteDialog = DialogUtils.createTwoButtonDialog(mActivity,
                mActivity.getString(R.string.dialog_delete_scene_title),
                mActivity.getString(R.string.dialog_delete_scene_content),
                mActivity.getString(R.string.dialog_canlce_txt),
                mActivity.getString(R.string.dialog_delete_scene_title)
        );

        deleteDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fails with a toast when nothing was long-pressed or the gateway is gone; the
                // dialog then stays open.
                if (selectedScene == null || MyApplication.instance.currentGateway == null) {
                    showToast(mActivity.getString(R.string.delete_txt));
                } else {
                    DeviceController2.getInstance().sendCommandC006(
                            MyApplication.instance.currentGateway,
                            selectedScene.getNum());
                    // The local scene key is the scene number, "-", and characters 8 to 15 of the
                    // gateway id, e.g. num 3 gives "3-" followed by those eight characters; an id
                    // shorter than 16 characters throws here.
                    SceneManager.getInstance().deleteScene(selectedScene.getNum() + "-" + MyApplication.instance.currentGateway.getId().substring(8, 16));
                    deleteDialog.dismiss();
                }
            }
        });

        noConnectDialog = DialogUtils.createHintDialog(mActivity, mActivity
                .getString(R.string.dialog_hint_no_connect));

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Only the recommend button is registered; each tap asks the header adapter to pick 3
        // random recommendations.
        switch (v.getId()) {
            case R.id.item_scene_recom_btn:
                FlowerCollector.onEvent(mActivity,
                        AnalyticsEvents.guessYourLikeTheme);
                headerAdapter.pickRandom(3);
                break;
            default:
                break;
        }
    }
}
