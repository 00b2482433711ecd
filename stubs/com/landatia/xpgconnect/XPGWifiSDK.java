// Stand-in for the old XPG SDK class of the Gizwits SDK (compatibility layer), which can't be
// had here: only the user gender type that DeviceInfo2 names.
package com.landatia.xpgconnect;

public class XPGWifiSDK {

    public enum XPGUserGenderType {
        Male, Female, Unknown
    }
}
