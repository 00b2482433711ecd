/*
 * Lets the user pick one or more areas from a list and hands the choice back to the calling
 * screen. initView builds a SelectAreaAdapter from the comma-separated names passed in
 * "selectAreaName" and sets the all-select icon from them. initData wires the clicks and registers
 * the screen on the EventBus. The adapter reports its all-selected state through onResult, which
 * keeps the icon in step. Confirming returns ids and names with result code 991, while a gateway
 * disconnect event closes the screen without a result.
 */
package cn.calvito.lskj.activity.detils.selectarea;

import android.content.Intent;
import android.view.View;

import cn.calvito.lskj.adapter.SelectAreaAdapter;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.Arrays;

/**
 * 选择area
 */
public class SelectAreaActivity extends AppCompatActivityPresenter<SelectAreaViews>
        implements View.OnClickListener, ResultListener, Observer {


    private SelectAreaAdapter adapter;

    @Override
    protected Class<SelectAreaViews> getDelegateClass() {
        return SelectAreaViews.class;
    }

    /**
     * Called back by the adapter through setSelectListener: true shows the checked icon, false the
     * unchecked one.
     */
    @Override
    public void onResult(boolean result) {
        if (result) {
            delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_b_white);
        } else {
            delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_white);
        }
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_select_area);
        delegate.setTitle(getString(R.string.dialog_scene_select_area));
        //已选组名
        String groupName = getIntent().getStringExtra("selectAreaName");
        adapter = new SelectAreaAdapter(this, groupName);
        delegate.listView.setAdapter(adapter);

        // The caller must pass "selectAreaName", or split() throws NullPointerException. The
        // all-select icon starts checked when the passed names include the "all areas" label.
        if (Arrays.asList(groupName.split(",")).contains(getString(R.string.adatper_all_area))) {
            delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_b_white);
        } else {
            delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_white);
        }
    }

    @Override
    protected void initData() {
        delegate.selectTxt.setOnClickListener(this);
        delegate.allAreaLayout.setOnClickListener(this);
        adapter.setSelectListener(this);

        // The screen stays registered until finish or onDestroy removes it, and update runs for
        // every event posted in between.
        EventBus.getInstance().addObserver(this);
    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_all_area_flayout://全部选中   区
                // The adapter performs the toggle, and no icon is set here.
                adapter.toggleAllSelection();
                break;
            case R.id.select_area_txt:
                // The screen refuses to return only when no ids are selected and the all-areas
                // item is also unselected, so choosing "all" with an empty id string still
                // returns.
                if (adapter.getSelectedLampNums().equals("")) {
                    if (!adapter.selectAllItem.isSelect()) {
                        showToast(getString(R.string.hint_no_select_area));//"请选择区"
                        break;
                    }
                }
                returnSelection();
                break;
        }
    }

    /**
     * Ids go under "SelectAreaList" and display names under "selectAreaName", the same key the
     * caller uses for input, with result code 991 that the caller has to match.
     */
    private void returnSelection() {
        Intent intent = new Intent();
        //已选区id
        intent.putExtra("SelectAreaList", adapter.getSelectedLampNums());
        intent.putExtra("selectAreaName", adapter.getSelectedNamesText());
        setResult(991, intent);
        finish();
    }

    /**
     * Only KeyValueBox events keyed "gatewayinfo_disconnect" are acted on, by showing a toast and
     * closing without a result; anything else is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) arg;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
