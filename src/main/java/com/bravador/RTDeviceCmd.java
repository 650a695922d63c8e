/*
 * Declares the Java side of a native command interface. Every member is a static native method, so
 * each call goes straight into the libraries loaded by the static block, and the class keeps no
 * Java state of its own. Most commands return void, so their outcome is not handed back by the
 * call itself. StreamCheck, checkConnectState and getCmdLineType return a value directly. No
 * ordering between calls is enforced on the Java side.
 */
package com.bravador;

public class RTDeviceCmd {

    static {
        // Runs once, when the class is first initialized, and loads the six libraries in this
        // sequence. If any load fails, class initialization fails and no native method of this
        // class can be used.
        System.loadLibrary("fdk-aac");
        System.loadLibrary("x264");
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtSDK");
        System.loadLibrary("RtMain");
    }

    //回调
    public static native void SetCallBack(Object clsIns);
    public static native void setDebug(int level);
    public static native void setDebug2(int level,String fileName);

    //sdcard
    /**
     * 格式化SDCARD
     */
    public static native void SetSDFormat();
    /**
     * Like the other void Get methods, this returns nothing to the caller, so whatever it fetches
     * does not come back through this call.
     */
    public static native void GetSDSpace();
    public static native void GetIndexFile(int startIndex,int endIndex,int fileClass,int selectedIndex);
    public static native void GetRTSPURL(String url);

    public static native void GetVideoStatus();

    public static native int StreamCheck(double lon, double lat, String ip);
    /**
     * 停止本地视频的播放
     */
    public static native void StreamVideoFinish(String name,String channel);

    public static native void StreamVideoWithMaks(String name,int chn,int maskVal,String vm);


    /**
     * 设置视频播放文件
     */
    public static native void StreamVideo(String name,int times,int chn);

    public static native void LoadMoreVideoList();
    public static native void GetVideoList(int days, int offSet, int filenum);
    public static native void SetRecordStatus(int status);
    public static native void GetRecordStatus();
    public static native void SetLoopRecordStatus(int status);
    public static native void SetRecordAudioStatus(int status);
    public static native void GetRecordCapability();
    public static native void GetBatteryStatus();
    public static native void GetDeviceParameter();
    public static native void SetWDR(int status);
    public static native void SetGSensor(int status);
    public static native void DownloadFile(String name, int fileClass, int typeValue, int headBuffer);

    public static native void DownloadFileFinish(String name, int fileTyp, int WorkTyp);

    public static native void SendFontFile(int[] Font, int OSDIDTyp);

    public static native void SendFWBin(int CDRID);
    public static native void SetPWD(String pwd);
    public static native void SetChannel(int ch);
    public static native void SetPowerFrequency(int freq);
    public static native void SetRecordLength(int min);

    public static native void NvramResetToDefault();
    public static native void TakePicture(int ch);
    public static native void SetRecordParameters(long time, int x, int y);
    public static native void SetVideoParameters(long time, int x, int y);
    /**
     * Overloads the three-argument SetVideoParameters; Java picks this form only when thirteen int
     * arguments are passed.
     */
    public static native void SetVideoParameters(int ge, int gr, int gt, int tc, int ts, int sc, int mc, int ec, int ci, int vr,int vf, int cf, int gf);
    public static native void SetOSDOnOff(int ff);
    public static native void SetMIRROR(int ff);
    public static native void SetFLIP(int ff);
    public static native void GetOSDStatus();
    public static native void GetTime(int ff);
    public static native void SetFontString(String fontString);
    public static native void SyncTime(int year,int month,int day,int hour,int min,int ss,String UTCmsec);
    public static native void DeleteFile(String name,int fileClass);

    public static native void getHeartBeatByte();
    public static native void upgradeFW();

    public static native void setMirrorAndFlip(int mode);
    public static native void setWifi(int mode,String ssid,String pwd);
    /**
     * Has the same parameter list as setWifi but is a separate native entry point, so the two are
     * bound independently.
     */
    public static native void SetWiFiParameters(int mode,String ssid,String pwd);

    public static native void connectSocket(String ip);
    /**
     * The only method here that answers with a boolean, which is taken directly from the native
     * side.
     */
    public static native boolean checkConnectState();
    public static native void disConnectSocket();

    /**
     * The command line in use: 0 auto, 1 the Sonix line, 2 the ipcam line; with auto the library
     * answers the line it found.
     */
    public static native int getCmdLineType();
    public static native void setCmdLineType(int type);
}
