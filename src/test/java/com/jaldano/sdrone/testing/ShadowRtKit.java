/*
 * Robolectric shadows replace four native camera-kit classes with static Java methods, so tests
 * run without the native library. Most shadowed methods log themselves through call into the
 * shared calls list. RVSTSendUAVData instead stores a copy of each frame in frames, and
 * checkConnectState and getCmdLineType answer from connected and line. All state is static and
 * shared by every test in the JVM, so a test calls reset first, drives the app, then reads
 * calls(name) or frames to check what was sent and in which order.
 */
package com.jaldano.sdrone.testing;

import com.bravador.RTDeviceCmd;
import com.bravador.RTVideoLive;
import com.bravador.RTVideoSD;
import com.bravador.UAVNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test side: the RT camera kit's native library as far as the tests watch it. Each call the app
 * makes is kept as "name args"; the drone is connected, streams open, the flight link takes frames.
 */
public class ShadowRtKit {

    /**
     * Each entry is the method name, a space and Arrays.deepToString of its arguments. A
     * CopyOnWriteArrayList lets app threads add entries while a test iterates, without
     * ConcurrentModificationException.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * One entry per RVSTSendUAVData call holding only its first size values, in send order; these
     * sends never appear in calls.
     */
    public static final List<int[]> frames = new CopyOnWriteArrayList<>();
    /**
     * What checkConnectState answers; volatile, so a change made on the test thread is seen by app
     * threads.
     */
    public static volatile boolean connected = true;
    /** The command line the library reports: 1 the Sonix line. */
    public static volatile int line = 0;

    /**
     * Without this, entries and settings from an earlier test stay in the static fields and break
     * the next test's counts.
     */
    public static void reset() {
        calls.clear();
        frames.clear();
        connected = true;
        line = 0;
    }

    /**
     * Example: call("TakePicture", 3) stores "TakePicture [3]", and a call with no arguments
     * stores "GetVideoStatus []". An int[] argument is expanded, so SendFontFile with {65, 66} and
     * 2 stores "SendFontFile [[65, 66], 2]".
     */
    static void call(String name, Object... args) {
        calls.add(name + " " + Arrays.deepToString(args));
    }

    /** The calls whose name is name, in order. */
    public static List<String> calls(String name) {
        // A new list each time, so the caller gets a snapshot it may keep or change.
        List<String> found = new java.util.ArrayList<>();
        for (String call : calls) {
            // The trailing space makes the name match exactly: calls("DownloadFile") skips
            // "DownloadFileFinish [...]" entries. It does not tell the shadows apart, so
            // calls("openWithPath") returns both Live and Sd opens.
            if (call.startsWith(name + " ")) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Void commands only log, which is enough for a test to assert what the app asked the camera
     * to do and in what order.
     */
    @Implements(RTDeviceCmd.class)
    public static class Cmd {
        @Implementation
        protected static boolean checkConnectState() {
            // Answers connected unchanged; a test sets it false before the app checks, to drive
            // the disconnected path.
            return connected;
        }

        @Implementation
        protected static void connectSocket(String ip) {
            call("connectSocket", ip);
        }

        @Implementation
        protected static void disConnectSocket() {
            call("disConnectSocket");
        }

        @Implementation
        protected static void GetVideoStatus() {
            call("GetVideoStatus");
        }

        @Implementation
        protected static void StreamVideoWithMaks(String name, int chn, int mask, String vm) {
            call("StreamVideoWithMaks", name, chn, mask, vm);
        }

        @Implementation
        protected static void TakePicture(int count) {
            call("TakePicture", count);
        }

        @Implementation
        protected static void SetRecordStatus(int status) {
            call("SetRecordStatus", status);
        }

        @Implementation
        protected static void setMirrorAndFlip(int mode) {
            call("setMirrorAndFlip", mode);
        }

        @Implementation
        protected static int getCmdLineType() {
            // Returns line without logging. setCmdLineType below logs the requested type but
            // leaves line alone, so the reported type changes only when a test sets it.
            return line;
        }

        @Implementation
        protected static void setCmdLineType(int type) {
            call("setCmdLineType", type);
        }

        @Implementation
        protected static void GetVideoList(int days, int offSet, int filenum) {
            // Only the name is logged, and the paging arguments are dropped, so tests can count
            // these requests but not check their range; GetIndexFile below is the same.
            call("GetVideoList");
        }

        @Implementation
        protected static void GetIndexFile(int startIndex, int endIndex, int fileClass, int selectedIndex) {
            call("GetIndexFile");
        }

        @Implementation
        protected static void DownloadFile(String name, int fileClass, int typeValue, int headBuffer) {
            call("DownloadFile", name, fileClass, typeValue, headBuffer);
        }

        @Implementation
        protected static void DownloadFileFinish(String name, int fileTyp, int workTyp) {
            call("DownloadFileFinish", name, fileTyp, workTyp);
        }

        @Implementation
        protected static void DeleteFile(String name, int fileClass) {
            call("DeleteFile", name, fileClass);
        }

        @Implementation
        protected static void StreamVideoFinish(String name, String channel) {
            call("StreamVideoFinish", name, channel);
        }
        @Implementation
        protected static void GetSDSpace() {
            call("GetSDSpace");
        }

        @Implementation
        protected static void SetSDFormat() {
            call("SetSDFormat");
        }

        @Implementation
        protected static void GetRecordStatus() {
            call("GetRecordStatus");
        }

        @Implementation
        protected static void SetLoopRecordStatus(int status) {
            call("SetLoopRecordStatus", status);
        }

        @Implementation
        protected static void SetRecordLength(int min) {
            call("SetRecordLength", min);
        }

        @Implementation
        protected static void SetRecordParameters(long bitrate, int fps, int resolution) {
            call("SetRecordParameters", bitrate, fps, resolution);
        }

        @Implementation
        protected static void SetWDR(int on) {
            call("SetWDR", on);
        }

        @Implementation
        protected static void SetMIRROR(int on) {
            call("SetMIRROR", on);
        }

        @Implementation
        protected static void SetFLIP(int on) {
            call("SetFLIP", on);
        }

        @Implementation
        protected static void SetVideoParameters(long bitrate, int fps, int resolution) {
            call("SetVideoParameters", bitrate, fps, resolution);
        }

        @Implementation
        protected static void GetDeviceParameter() {
            call("GetDeviceParameter");
        }

        @Implementation
        protected static void SetPowerFrequency(int freq) {
            call("SetPowerFrequency", freq);
        }

        @Implementation
        protected static void SetWiFiParameters(int channel, String ssid, String pwd) {
            call("SetWiFiParameters", channel, ssid, pwd);
        }

        @Implementation
        protected static void GetOSDStatus() {
            call("GetOSDStatus");
        }

        @Implementation
        protected static void SetOSDOnOff(int on) {
            call("SetOSDOnOff", on);
        }

        @Implementation
        protected static void SendFontFile(int[] codes, int size) {
            call("SendFontFile", codes, size);
        }

        @Implementation
        protected static void SetFontString(String text) {
            call("SetFontString", text);
        }

        @Implementation
        protected static void SendFWBin(int length) {
            call("SendFWBin", length);
        }

        @Implementation
        protected static void upgradeFW() {
            call("upgradeFW");
        }

        @Implementation
        protected static void NvramResetToDefault() {
            call("NvramResetToDefault");
        }

        @Implementation
        protected static void SyncTime(int year, int month, int day, int hour, int min, int sec, String zone) {
            call("SyncTime", year, month, day, hour, min, sec, zone);
        }
    }

    @Implements(RTVideoLive.class)
    public static class Live {
        /**
         * Logs under the same name as Sd.openWithPath and reports 0 to the caller.
         */
        @Implementation
        protected static int openWithPath(String name) {
            call("openWithPath", name);
            return 0;
        }

        /**
         * Returns 0 and logs nothing, so it never shows in calls.
         */
        @Implementation
        protected static int setup() {
            return 0;
        }

        @Implementation
        protected static void startReceive(int width, int socketModel) {
            call("startReceive", width, socketModel);
        }

        @Implementation
        protected static void setGetFrameTag(int on, String path, int fps) {
            call("setGetFrameTag", on, path, fps);
        }

        @Implementation
        protected static void setDrawView(int views) {
            call("setDrawView", views);
        }
    }

    @Implements(RTVideoSD.class)
    public static class Sd {
        @Implementation
        protected static int openWithPath(String path) {
            call("openWithPath", path);
            return 0;
        }

        @Implementation
        protected static void SeekTo(int pts) {
            call("SeekTo", pts);
        }
    }

    @Implements(UAVNative.class)
    public static class Uav {
        @Implementation
        protected static int RVSTConnect(String ip, int port, int timeout, int sendType) {
            // Only ip and port are logged; timeout and sendType are dropped.
            call("RVSTConnect", ip, port);
            return 0;
        }

        @Implementation
        protected static int RVSTSendUAVData(int size, int[] data) {
            // With size 3 on a 10-value array, the first three are kept; a size above the length
            // pads with zeros. Copying keeps later changes to the caller's array out of the
            // record.
            frames.add(Arrays.copyOf(data, size));
            return 0;
        }

        @Implementation
        protected static void RVSTDisConnect() {
            call("RVSTDisConnect");
        }

        @Implementation
        protected static void RVSTSwitchIoArUart(int port) {
            call("RVSTSwitchIoArUart", port);
        }
    }
}
