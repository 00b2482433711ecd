package com.quanofen.service.bean;

/**
 * One device of iote.app.gateway.device.list. timer holds the on and off times, 12 or more
 * characters.
 */
public class NetDevice {
    private String no;
    private String mac;
    private String type;
    private int isOnline;
    private String data;
    private String timer;
    private String name;

    public String getNo() { return no; }
    public String getMac() { return mac; }
    public String getType() { return type; }
    public int getIsOnline() { return isOnline; }
    public String getData() { return data; }
    public String getTimer() { return timer; }
    public String getName() { return name; }
}
