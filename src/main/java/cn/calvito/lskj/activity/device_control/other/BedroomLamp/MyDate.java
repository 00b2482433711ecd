package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

/**
 * One day row of the week list: its name and whether it is ticked.
 */
public class MyDate {
    private String name;
    private boolean check;

    public MyDate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
