package com.calvito.lskj_base.event;

/**
 * Another name of EventBus, used by some callers. Never instantiated: getInstance() is EventBus's,
 * so every name reaches the one shared bus.
 */
public class EventCenter extends EventBus {
}
