// Stand-in for the old XPG list item of the Gizwits SDK (compatibility layer), which can't be
// had here: WifiEventListener only names it as an element type.
package com.landatia.xpgconnect;

public class DeviceListItem {
}
