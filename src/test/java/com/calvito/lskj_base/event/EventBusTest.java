/*
 * Registers one Observer under each name of the bus, posts through two of the names, and checks
 * that each observer sees each event once and in post order. Observers are kept in added and
 * removed in @After, because the bus is one shared instance and would otherwise keep them into
 * later tests.
 */
package com.calvito.lskj_base.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;

/**
 * The bus stands under four names (screens observe EventObservable/EventCenter, HomeActivity posts
 * the disconnect event on EventBus, the camera posts on EventDispatcher): each post must reach
 * every observer once, whichever name it was registered or posted under.
 */
public class EventBusTest {
    private final List<Observer> added = new ArrayList<>();

    /**
     * Returns the list this observer fills, so a test reads what one registration received.
     */
    private List<Object> observe(EventBus bus) {
        final List<Object> seen = new ArrayList<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                seen.add(arg);
            }
        };
        bus.addObserver(observer);
        added.add(observer);
        return seen;
    }

    @After
    public void removeObservers() {
        for (Observer observer : added) {
            // Deleting through EventBus alone is enough, since every name is the same instance.
            EventBus.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void everyNameIsTheOneBus() {
        assertSame(EventBus.getInstance(), EventObservable.getInstance());
        assertSame(EventBus.getInstance(), EventCenter.getInstance());
        assertSame(EventBus.getInstance(), EventDispatcher.getInstance());
    }

    @Test
    public void onePostReachesObserversUnderEachNameOnce() {
        List<Object> onBus = observe(EventBus.getInstance());
        List<Object> onObservable = observe(EventObservable.getInstance());
        List<Object> onCenter = observe(EventCenter.getInstance());
        List<Object> onDispatcher = observe(EventDispatcher.getInstance());

        KeyValueBox disconnect = new KeyValueBox("gatewayinfo_disconnect", null);
        EventBus.getInstance().post(disconnect);
        KeyValueEntry error = new KeyValueEntry("showError", "失败");
        EventDispatcher.getInstance().post(error);

        // Two events each, in post order; a duplicate delivery would push a size above 2.
        for (List<Object> seen : java.util.Arrays.asList(onBus, onObservable, onCenter, onDispatcher)) {
            assertEquals(2, seen.size());
            assertSame(disconnect, seen.get(0));
            assertSame(error, seen.get(1));
        }
    }

    @Test
    public void aRemovedObserverGetsNothing() {
        List<Object> seen = observe(EventObservable.getInstance());
        // added holds only the observer just registered, since JUnit builds a new instance per
        // test; removing it there also keeps @After from deleting it again.
        EventObservable.getInstance().deleteObserver(added.remove(0));
        EventBus.getInstance().post("yk");
        assertEquals(0, seen.size());
    }
}
