package cn.calvito.lskj.base;

/**
 * One row of a pick list: the thing shown (a device, an area...) and whether it is ticked.
 */
public class SelectItem {
    private Object info;
    private boolean select;

    public SelectItem() {
    }

    public SelectItem(Object info) {
        this.info = info;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
