/*
 * Runs a background loop that looks up the device's local IPv4 address about every two seconds.
 * When the address changes, it is stored, passed to the native SDK through P2PSetLocalAddr and
 * announced by posting an EventName on the default EventBus. start and stop must be paired, and
 * stop blocks until the loop has ended.
 */
package com.example.valtalia.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.valtalia.event.EventName;

import de.greenrobot.event.EventBus;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import renvirex.sdk.p2ptransdk;

public class IpAddressMonitor implements Runnable {
    private Context context = null;
    private String localIp = new String();
    /**
     * Volatile because start and stop write these flags on the caller's thread while the loop
     * thread reads them.
     */
    private volatile boolean running = false;
    private volatile boolean stopRequested = true;
    private Thread thread = null;

    private String getWifiIp() {
        WifiManager mWifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = mWifiInfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d", ipAddress & 255, (ipAddress >> 8) & 255, (ipAddress >> 16) & 255, (ipAddress >> 24) & 255);
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces and their addresses
     * are enumerated. Returns null when there is none or the lookup throws.
     */
    public String findNetworkAddress() {
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                Enumeration<InetAddress> nias = nif.getInetAddresses();
                while (true) {
                    if (!nias.hasMoreElements()) {
                        break;
                    }
                    InetAddress ia = nias.nextElement();
                    if (!ia.isLoopbackAddress() && (ia instanceof Inet4Address)) {
                        return ia.getHostAddress();
                    }
                }
            }
            return null;
        } catch (SocketException e) {
            return null;
        }
    }

    /**
     * Falls back to scanning interfaces when Wi-Fi gives no usable address. It acts only when the
     * result differs from the stored one, so listeners are notified once per change. Both paths
     * return 0, which makes run sleep after every pass.
     */
    public int refreshLocalIp() {
        String mAddress = getWifiIp();
        if (mAddress == null || mAddress.equalsIgnoreCase("0.0.0.0") || mAddress.equalsIgnoreCase("")) {
            mAddress = findNetworkAddress();
        }
        if (mAddress != null && !this.localIp.equalsIgnoreCase(mAddress)) {
            this.localIp = mAddress;
            p2ptransdk.P2PSetLocalAddr(mAddress, 0);
            EventBus.getDefault().post(new EventName());
            return 0;
        }
        return 0;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (!this.stopRequested) {
            if (refreshLocalIp() <= 0) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
            }
        }
        this.running = false;
    }

    public int start(Context context) {
        this.context = context;
        this.running = true;
        this.stopRequested = false;
        Thread thread = new Thread(this);
        this.thread = thread;
        thread.start();
        return 0;
    }

    /**
     * Sets the flag and then joins the thread; an interrupt while waiting ends the wait early.
     */
    public int stop() {
        this.stopRequested = true;
        try {
            this.thread.join();
            while (this.running) {
                Thread.sleep(1L);
            }
        } catch (InterruptedException e) {
        }
        return 0;
    }

    public String getLocalIp() {
        return this.localIp;
    }
}
