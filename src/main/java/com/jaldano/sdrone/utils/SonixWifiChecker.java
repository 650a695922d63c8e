/*
 * Tracks whether the device is on a Wi‑Fi network whose SSID contains "HTS".
 * isWifiConnectedToSMARP(Context) asks the Wi‑Fi and connectivity services directly.
 * setSonixWifiStatusListener registers for Wi‑Fi and connectivity broadcasts and, on each one,
 * stores that answer in a static flag, which the no-argument overload returns. The flag reads
 * false until a broadcast arrives.
 */
package com.jaldano.sdrone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lib.dzlibrary.utils.BroadCastUtil;

public class SonixWifiChecker {
    /**
     * 是否已连接到SonixWifi
     */
    private static boolean wifiConnectedToSMARP;

    public static boolean isWifiConnectedToSMARP() {
        return wifiConnectedToSMARP;
    }

    /**
     * 判断WIFI是否连接到SMARP
     *
     * @return true已连接
     */
    public static boolean isWifiConnectedToSMARP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //网络连接管理器服务
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gl_wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //WIFI是否开启
        if (wifiManager.isWifiEnabled()) {
            //已接入的WIFI的ssid
            String device_ssid = wifiManager.getConnectionInfo().getSSID().toString();
            // getSSID can wrap the name in double quotes, so "HTS_01" with quotes becomes HTS_01
            // before matching.
            device_ssid = device_ssid.replace("\"", "");
            // The radio must be enabled and Wi‑Fi actually connected, so a matching name that is
            // not connected still yields false.
            if (gl_wifiInfo.isConnected() && (device_ssid.contains("HTS") || device_ssid.contains("HTS"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置连接sonix wifi状态监听
     *
     * @param context 上下文
     */
    public static void setSonixWifiStatusListener(final Context context) {
        BroadCastUtil.registBroadCastListener(context,
                new String[]{
                        WifiManager.NETWORK_STATE_CHANGED_ACTION,
                        WifiManager.WIFI_STATE_CHANGED_ACTION,
                        ConnectivityManager.CONNECTIVITY_ACTION},
                new BroadCastUtil.OnBroadcastReceiverListener() {
                    @Override
                    public void onReceive(Context context, Intent intent, String action) {
                        switch (action) {
                            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                            case ConnectivityManager.CONNECTIVITY_ACTION:
                                // Re-queries the system services instead of reading intent extras,
                                // so all three actions are handled the same way.
                                SonixWifiChecker.wifiConnectedToSMARP = SonixWifiChecker.isWifiConnectedToSMARP(context);
                                break;
                        }
                    }
                });
    }

    /**
     * 注销sonix wifi状态监听
     */
    public static void removeSonixWifiStatusListener(Context context) {
        // The cached flag is not reset here, so the no-argument getter keeps returning the last
        // value seen.
        BroadCastUtil.unRrgistBroadCastListener(context);
    }
}
