/*
 * Declares the native entry points for live video: rendering into an Android Surface, opening,
 * receiving and stopping a stream, recording to MP4, snapshots, cache and frame-rate queries, and
 * audio and decode switches. All methods are static natives with no Java state, so any sequencing
 * among init, start, stop and exit is left to callers and the native side. Many calls return an
 * int status, while the rest return void.
 */
package com.bravador;

import android.view.Surface;

public class RTVideoLive {

    //初始化渲染窗口
    public static native int DrawInit(Surface surface);
    public static native int Draw2Init(Surface surface);
    public static native int init();
    //开始视频拉流
    public static native int start(int streamId, String path, int protocol, int sa);
    public static native int onSurfaceCreate();
    public static native int onSurfaceChange(int wi, int hi);//surfaceview
    //结束视频
    public static native int exit();
    /*
     * 结束视频时提供调用
     * */
    public static native int stop();
    public static native void DrawDestroy();
    public static native int getSaveFrameCount();
    public static native void setDrawView(int w);
    /**
     * Passes the transform matrix as a float array on each call; its expected length is fixed by
     * the native code and is not checked here.
     */
    public static native int onDrawFrame(float[] matrix, int mode);
    public static native void setUseOpenGL30(int useGl30);
    public static native int set3D(int mode, float[] firstMatrix, float[] secondMatrix);
    public static native int startRecMp4(int channel, String filePath, int mode);
    public static native int stopRecMp4();
    public static native int setCallBackDecodeData(int enable, int format);
    public static native int setNoDataToConnLimit(int limit);
    public static native int takePic(String filePath);
    public static native int setFilterBadPic(int enable, int threshold);
    public static native int getCurCacheFrameNum();
    public static native int setCacheFrameNum(int frameNum);
    public static native int getFPS();
    public static native int getReceiveTraffic();

    // Opening and receiving the live RTSP stream; each int answers 0 on success.
    public static native int openWithPath(String rtspName);
    public static native int setup();
    public static native void setNetworkOption(int option, int value);
    public static native void setFFmpegDraw(int enable);
    public static native void startReceive(int width, int socketModel);
    public static native void stopRecv();
    public static native void tearDown();
    public static native void resetWidth();
    public static native void codecDeAlloc();
    public static native void Draw2Destroy();
    public static native void initialDecode(boolean hardware, int width, int height);
    public static native void setForceITag(int enable);
    public static native void setDropFrame(int enable);
    public static native void setEnableAudio(int enable);
    public static native void setOpenAudioState(int open);
    public static native void setLiveLine(int line);
    /** With on=1 the frames are handed to RTNativeCallBack and the recording goes to path. */
    public static native void setGetFrameTag(int on, String path, int fps);
    public static native void setIpcamSdCardInfoListener();

    static {
        // Runs at class initialization even though it sits at the end of the class. These four
        // libraries are also loaded by RTDeviceCmd, and a repeated System.loadLibrary call for the
        // same library name is ignored.
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtSDK");
        System.loadLibrary("RtMain");
    }
}
