package com.calvirio.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The device types the IR cloud has codes for.
 */
public class DeviceTypeResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    private List<DeviceType> rs = new ArrayList<DeviceType>();

    public List<DeviceType> getRs() {
        return rs;
    }
}
