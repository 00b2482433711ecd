package com.lorreno.demo.old;

/**
 * A camera-session notification posted through LCobservable: type names the event
 * ("UserLoginSuccess", "UserLoginFail", "bind", "SMS", "updete", "play"), object carries its value.
 */
public class LCnotifyMessage {
    public String type;
    public Object object;

    public LCnotifyMessage(String type, Object object) {
        this.type = type;
        this.object = object;
    }
}
