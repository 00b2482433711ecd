package cn.calvito.lskj.activity.add.gateway.config;

/**
 * A provisioning run that hands the Wi-Fi SSID and password to a gateway waiting to be set up.
 * execute() blocks until the gateway answers, the run times out or interrupt() is called.
 */
public interface ConfigController {

    ConfigResult execute();

    void interrupt();
}
