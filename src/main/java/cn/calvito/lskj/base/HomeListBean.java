package cn.calvito.lskj.base;

/**
 * One device-type card of the home list: its title, how many devices and how many are online.
 */
public class HomeListBean {
    private String title;
    private int devicesAllNum;
    private int devicesOnlineNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDevicesAllNum() {
        return devicesAllNum;
    }

    public void setDevicesAllNum(int devicesAllNum) {
        this.devicesAllNum = devicesAllNum;
    }

    public int getDevicesOnlineNum() {
        return devicesOnlineNum;
    }

    public void setDevicesOnlineNum(int devicesOnlineNum) {
        this.devicesOnlineNum = devicesOnlineNum;
    }
}
