/*
 * Wraps one selection section around a BaseSelectAdapter and mirrors its selected count. It
 * registers itself as that adapter's count listener, stores each reported count in value and
 * notifies an optional ChangeListener. Title, id and option getters read the adapter's current
 * selection on every call.
 */
package cn.calvito.lskj.activity.detils.scene.select.bean;

import cn.calvito.lskj.activity.detils.scene.select.adapter.BaseSelectAdapter;

import java.util.List;

public class SelectItem2 implements BaseSelectAdapter.CountListener {

    String name;//名称
    int index;
    private BaseSelectAdapter manager;
    /**
     * Stays 0 until the adapter first reports a count.
     */
    private int value;
    private ChangeListener listener;


    public SelectItem2(String name, int index, BaseSelectAdapter baseSelectAdapter) {
        this.name = name;
        this.index = index;
        this.manager = baseSelectAdapter;
        // Registers as the count listener as soon as the item is built.
        manager.setCountListener(this);
    }

    public int getValue() {
        return value;
    }

    @Override
    public void onCountChanged(int count) {
        this.value = count;

        // The count is stored even when no listener is set yet.
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public BaseSelectAdapter getManager() {
        return manager;
    }


    /**
     * getTitle, getSelectedIds and getSelectedDeviceIds all return the adapter's selected-sns
     * string, computed again on each call.
     */
    public String getTitle() {
        return manager.getSelectedSnsString();
    }

    public String getSelectedIds() {
        return getTitle();
    }

    public String getSelectedDeviceIds() {
        return getTitle();
    }

    public List<String> getOptions() {
        return manager.getSelectedNames();
    }
    public interface ChangeListener {
        void onChanged();
    }
}
