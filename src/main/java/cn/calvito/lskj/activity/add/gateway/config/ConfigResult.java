package cn.calvito.lskj.activity.add.gateway.config;

import java.net.InetAddress;

/**
 * Outcome of one provisioning run: whether a gateway answered, whether the run was stopped
 * first, and the address the gateway reported (null when none answered).
 */
public class ConfigResult {
    private final boolean success;
    private final boolean cancelled;
    private final InetAddress inetAddress;

    public ConfigResult(boolean success, boolean cancelled, InetAddress inetAddress) {
        this.success = success;
        this.cancelled = cancelled;
        this.inetAddress = inetAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
