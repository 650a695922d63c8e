/*
 * Keeps a process-wide registry of P2pClient objects and routes commands to them by device id
 * through the p2ptransdk native layer. start brings up the SDK, an address-watching thread and a
 * frame-reading thread, and stop tears them down. The two must be paired, and start must come
 * first because addDevice builds clients from the context and handler that start stores. Nearly
 * every command looks up the id with indexOf, returns 1 when it is absent, and otherwise forwards
 * to the matching client and returns 0. The Handler and StreamCallback given to start are shared
 * by every device added afterwards.
 */
package com.example.valtalia.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.valtalia.model.FileCallback;

import java.util.ArrayList;
import java.util.List;

import renvirex.sdk.p2ptransdk;

public class DeviceManager {
    /**
     * Set by start and handed to each P2pClient created in addDevice; it stays null until start
     * runs.
     */
    private static Context appContext;
    /**
     * Native reader created in start; the same value is given to ReaderThread for polling and
     * released in stop.
     */
    static int readerHandle = 0;
    static ReaderThread reader = null;
    static Handler handler = null;
    /**
     * Handed to a client only when startDecode or startPlayback is called, so a later replacement
     * through start affects only streams started after it.
     */
    static StreamCallback dataListener = null;
    /**
     * Public and not synchronized here; add and remove shift positions, so an index from getDevice
     * or indexOf holds only until the list next changes.
     */
    public static List<P2pClient> devices = new ArrayList();
    static IpAddressMonitor ipMonitor = new IpAddressMonitor();

    /**
     * The SDK steps all run before the reader thread starts, so its first poll already sees a
     * searching reader. Always returns 0.
     */
    public static int start(Handler eventCallback, StreamCallback ds, Context context) {
        appContext = context;
        handler = eventCallback;
        dataListener = ds;
        readerHandle = p2ptransdk.P2PCreateReader();
        p2ptransdk.InitFrameDecoderLib();
        p2ptransdk.InitP2P("");
        p2ptransdk.P2PStartSearchClient(readerHandle, 9000);
        ipMonitor.start(context);
        ReaderThread readerThread = new ReaderThread(eventCallback, context);
        reader = readerThread;
        readerThread.start(readerHandle);
        return 0;
    }

    /**
     * Requires a prior start, since reader is null before it. The reader thread is stopped and
     * joined first, so no poll can touch readerHandle after P2PDeleteObject releases it. Native
     * shutdown then runs in the reverse order of start.
     */
    public static int stop() {
        reader.stop();
        ipMonitor.stop();
        p2ptransdk.P2PStopSearchClient();
        p2ptransdk.DeInitP2P();
        p2ptransdk.DeInitFrameDecoderLib();
        p2ptransdk.P2PDeleteObject(readerHandle);
        return 0;
    }

    public static int getDeviceCount() {
        return devices.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getDeviceCount() - 1.
     */
    public static P2pClient getDevice(int index) {
        return devices.get(index);
    }

    /**
     * For a non-empty id, scans linearly and returns the position of the first client whose id
     * equals deviceId, or -1 when none matches. The id-based commands below treat -1 as not found.
     */
    static int indexOf(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            int length = devices.size();
            for (int i = 0; i < length; i++) {
                if (deviceId.equals(devices.get(i).getDeviceId())) {
                    return i;
                }
            }
            return -1;
        }
        return 0;
    }

    /**
     * Returns the client itself rather than its position, or null when nothing matches. A null
     * deviceId throws NullPointerException as soon as the list is non-empty.
     */
    public static P2pClient findDevice(String deviceId) {
        int length = devices.size();
        for (int i = 0; i < length; i++) {
            P2pClient device = devices.get(i);
            if (deviceId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Same scan as findDevice, except that clients whose id is null are skipped before the
     * comparison.
     */
    public static P2pClient findDeviceNonNull(String deviceId) {
        int length = devices.size();
        for (int i = 0; i < length; i++) {
            P2pClient device = devices.get(i);
            if (device.getDeviceId() != null && deviceId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    public static int resumeDevice(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).reconnect();
        return 0;
    }

    public static int setYOffset(String deviceId, int value) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).setYOffset(value);
        return 0;
    }

    /**
     * Forwards the new address and port to an existing client; 1 means the id is unknown.
     */
    static int setHostAddress(String deviceId, String strHostAddr, String strHostPort) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).setHostAddress(strHostAddr, strHostPort);
        return 0;
    }

    /**
     * Empty string when the id is unknown.
     */
    static String getHostAddress(String deviceId) {
        int i = indexOf(deviceId);
        return i == -1 ? "" : devices.get(i).getHostAddress();
    }

    /**
     * Empty string when the id is unknown.
     */
    static String getHostPort(String deviceId) {
        int i = indexOf(deviceId);
        return i == -1 ? "" : devices.get(i).getHostPort();
    }

    public static int startDevice(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).connect();
        return 0;
    }

    public static int disconnectDevice(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).disconnect();
        return 0;
    }

    /**
     * Returns 1 for an id that is already registered, so duplicates are never added. Otherwise the
     * new client is configured and connected before it is appended, so lookups can see it only
     * after connect returns. Requires start to have set appContext and handler.
     */
    public static int addDevice(String deviceId, String hostAddr, String hostPort, String userName, boolean flag, String userPwd) {
        if (indexOf(deviceId) != -1) {
            return 1;
        }
        P2pClient device = new P2pClient(appContext);
        device.configure(deviceId, hostAddr, hostPort, handler, userName, flag, userPwd);
        device.connect();
        devices.add(device);
        return 0;
    }

    /**
     * A client is disconnected only if it is not already closed, but onClosed runs in both cases
     * before the client is dropped from the list.
     */
    public static int removeDevice(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        P2pClient device = devices.get(i);
        if (!device.isClosed()) {
            device.disconnect();
        }
        device.onClosed();
        devices.remove(i);
        return 0;
    }

    /**
     * Decoded output goes to the StreamCallback stored by start.
     */
    public static int startDecode(String deviceId, int streamMode, int width, int height) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).startDecode(streamMode, width, height, dataListener);
        return 0;
    }

    public static int stopDecode(String deviceId, int streamMode, int param) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).stopDecode(streamMode, param);
        return 0;
    }

    public static int startAudioSend(String deviceId, int option, int quality, int fps) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).startAudioSend(option, quality, fps);
        return 0;
    }

    public static int stopAudioSend(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).stopAudioSend();
        return 0;
    }

    public static int startMp4Save(String deviceId, String path, String name) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).startRecording(path, name);
        return 0;
    }

    public static int stopMp4Save(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).stopRecording();
        return 0;
    }

    public static int startReplayLogged(String deviceId, int[] fileDetails, int startTime, int endTime) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).startReplayLogged(fileDetails, startTime, endTime);
        return 0;
    }

    public static int stopReplayLogged(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).stopReplayLogged();
        return 0;
    }

    public static int pauseReplayLogged(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).pauseReplayLogged();
        return 0;
    }

    /**
     * A zero year, month or day returns -1 before the id is looked up, so a bad date wins over an
     * unknown id. Time2HL packs the date and time into two ints, and the second element is passed
     * before the first.
     */
    public static int startReplay(String deviceId, int[] fileDetails, int year, int month, int day, int hour, int minute, int second) {
        if (year != 0 && month != 0 && day != 0) {
            int i = indexOf(deviceId);
            if (i == -1) {
                return 1;
            }
            int[] hl = new int[2];
            p2ptransdk.Time2HL(year, month, day, hour, minute, second, 0, hl);
            devices.get(i).startReplay(fileDetails, hl[1], hl[0]);
            return 0;
        }
        return -1;
    }

    public static int stopReplay(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).stopReplay();
        return 0;
    }

    public static int pauseReplay(String deviceId) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).pauseReplay();
        return 0;
    }

    /**
     * As with startDecode, playback data goes to the listener stored by start.
     */
    public static int startPlayback(String deviceId, int op, int value, int sec) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).startPlayback(op, value, sec, dataListener);
        return 0;
    }

    public static int stopPlayback(String deviceId, int op, int index) {
        int i = indexOf(deviceId);
        if (i == -1) {
            return 1;
        }
        devices.get(i).stopPlayback(op, index);
        return 0;
    }

    /**
     * An unknown id returns 1. The listener is set before sending so replies reach cb.
     */
    public static int sendFrame(String deviceId, int flag, int cmd, byte[] file, int fileLength, FileCallback cb) {
        int i = indexOf(deviceId);
        if (i == -1 && devices.size() > i) {
            return 1;
        }
        P2pClient device = devices.get(i);
        device.setListener(cb);
        return device.sendRaw(flag, cmd, file, fileLength);
    }

    /**
     * Same guard as sendFrame: an unknown id returns 1.
     */
    public static int sendDeviceCommand(String deviceId, int cmd, int op, byte[] sendData, int voiceTime) {
        // Runs before the lookup, so the command is logged even when the id is unknown.
        Log.d("send--->>>", "CMD=" + cmd);
        int i = indexOf(deviceId);
        if (i == -1 && devices.size() > i) {
            return 1;
        }
        P2pClient device = devices.get(i);
        // cmd and op fill the positions that sendFrame uses for flag and cmd, and voiceTime is
        // passed as the length argument.
        return device.sendRaw(cmd, op, sendData, voiceTime);
    }

    /**
     * The last address the monitor thread stored; an empty string until it first finds one.
     */
    static String getLocalIp() {
        return ipMonitor.getLocalIp();
    }

    /**
     * Only triggers a native scan; always returns 0.
     */
    public static int scanDevices() {
        p2ptransdk.P2PClientScan();
        return 0;
    }
}
