package com.dormenix.other;

import android.net.wifi.WifiManager;

public class WifiUtils {

    /** The connected network's signal in dBm, 0 (best) to -100. */
    public static int getWifiSignal(WifiManager wifiManager) {
        // This is read fresh from the current connection on each call.
        return wifiManager.getConnectionInfo().getRssi();
    }
}
