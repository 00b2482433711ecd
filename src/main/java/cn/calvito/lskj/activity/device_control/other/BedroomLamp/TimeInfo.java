package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

/**
 * Wake-up time of the lamp: hour, minute and week code, all hex text.
 */
public class TimeInfo {
    private String hour;
    private String minute;
    private String week;

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * The value sent after /C003/: HH MM 00 WW, e.g. "0730007F".
     */
    @Override
    public String toString() {
        return hour + minute + "00" + week;
    }
}
