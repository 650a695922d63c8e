package com.bravador;

import android.view.Surface;

/**
 * JNI entry points of the RT kit's player for recorded files (on the drone's card or the phone).
 * Results that are not returned arrive through RTNativeCallBack as video-info events (17 total
 * frames, 18 seek result, 19 end).
 */
public class RTVideoSD {

    public static native int init();
    public static native int DrawInit(Surface surface);
    public static native void DrawDestroy();
    public static native int setCacheFrameNum(int frameNum);
    public static native void setLiveState(int state);
    public static native int openWithPath(String path);
    public static native int setup();
    public static native void setNetworkOption(int option);
    public static native void startReceive();
    public static native void stopRecv();
    public static native int getCurPts();
    /**
     * The seek result comes back later as video-info event 18.
     */
    public static native void SeekTo(int pts);

    static {
        // The same libraries as RTVideoLive.
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtSDK");
        System.loadLibrary("RtMain");
    }
}
