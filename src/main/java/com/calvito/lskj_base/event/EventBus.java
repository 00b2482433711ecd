/*
 * Process-wide Observable singleton: post calls setChanged first, since notifyObservers skips
 * observers unless changed, then hands them the data.
 */
package com.calvito.lskj_base.event;

import java.util.Observable;

public class EventBus extends Observable {

    private static EventBus instance;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void post(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
