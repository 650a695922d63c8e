package com.jaldano.sdrone.utils;

import com.bravador.UAVNative;
import com.dash.Const;

/**
 * The RT screen's flight-control link: the 8-value frame goes to the flight controller at
 * Const.rvs_ip:rvs_port through UAVNative, over UDP. A frame the link refuses marks it
 * disconnected, so the sender connects again.
 */
public class CMDSendUtil {

    private static volatile boolean connected;

    public static boolean connect() {
        // Only a return of 0 counts as connected.
        connected = UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, UAVNative.SEND_TYPE.UDP, 0) == 0;
        return connected;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void send(int[] frame) {
        // A negative return marks the link down, so isConnected turns false and the sender
        // connects again.
        if (UAVNative.RVSTSendUAVData(frame.length, frame) < 0) {
            connected = false;
        }
    }

    public static void disconnect() {
        // Only a link still marked connected is closed natively.
        if (connected) {
            connected = false;
            UAVNative.RVSTDisConnect();
        }
    }
}
