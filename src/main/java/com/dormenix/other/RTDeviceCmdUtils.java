/*
 * Each method passes its arguments unchanged to RTDeviceCmd's static native method of the same
 * name, except setHeartBeatByte, which calls getHeartBeatByte. Only connectSocket does more,
 * recording the address in Const.ip. StreamCheck is the only method that returns a value; every
 * other method returns nothing, so callers learn results from the Bundles that RTNativeCallBack
 * posts.
 */
package com.dormenix.other;

import com.bravador.RTDeviceCmd;
import com.dash.Const;

/**
 * The device commands the presenters send, as an instance that the command service hands out once
 * it is bound. Each reply comes back later as an EventBus Bundle.
 */
public class RTDeviceCmdUtils {

    /** Connects the command socket; the file and RTSP sockets then go to the same address. */
    public void connectSocket(String ip) {
        // Const.ip is set before the native connect so that SocketUtils and DownLoadUtils, which
        // read it when they open their sockets, use the address just chosen;
        // SharedPreferenceUtils.getIP also falls back to it.
        Const.ip = ip;
        RTDeviceCmd.connectSocket(ip);
    }

    public void disConnectSocket() {
        RTDeviceCmd.disConnectSocket();
    }

    /**
     * The native method called is getHeartBeatByte, and this method gives nothing back to its
     * caller.
     */
    public void setHeartBeatByte() {
        RTDeviceCmd.getHeartBeatByte();
    }

    public void GetVideoStatus() {
        RTDeviceCmd.GetVideoStatus();
    }

    /**
     * Passes the longitude, latitude and address through and returns the native int as it is.
     */
    public int StreamCheck(double lon, double lat, String ip) {
        return RTDeviceCmd.StreamCheck(lon, lat, ip);
    }

    public void StreamVideoWithMaks(String name, int chn, int maskVal, String vm) {
        RTDeviceCmd.StreamVideoWithMaks(name, chn, maskVal, vm);
    }

    public void StreamVideoFinish(String name, String channel) {
        RTDeviceCmd.StreamVideoFinish(name, channel);
    }

    public void SyncTime(int year, int month, int day, int hour, int min, int ss, String utc) {
        RTDeviceCmd.SyncTime(year, month, day, hour, min, ss, utc);
    }

    public void TakePicture(int count) {
        RTDeviceCmd.TakePicture(count);
    }

    public void SetRecordStatus(int status) {
        RTDeviceCmd.SetRecordStatus(status);
    }

    public void GetRecordStatus() {
        RTDeviceCmd.GetRecordStatus();
    }

    public void SetLoopRecordStatus(int status) {
        RTDeviceCmd.SetLoopRecordStatus(status);
    }

    public void SetRecordLength(int min) {
        RTDeviceCmd.SetRecordLength(min);
    }

    /**
     * The resolution code, fps and bitrate can come from PreviewModeParseUtils' getResolution,
     * getFPS and getBitrate for a chosen place, but here the order is bitrate, fps, resolution,
     * and the bitrate is widened to long.
     */
    public void SetRecordParameters(long bitrate, int fps, int resolution) {
        RTDeviceCmd.SetRecordParameters(bitrate, fps, resolution);
    }

    public void SetVideoParameters(long bitrate, int fps, int resolution) {
        RTDeviceCmd.SetVideoParameters(bitrate, fps, resolution);
    }

    public void setMirrorAndFlip(int mode) {
        RTDeviceCmd.setMirrorAndFlip(mode);
    }

    public void SetMIRROR(int on) {
        RTDeviceCmd.SetMIRROR(on);
    }

    public void SetFLIP(int on) {
        RTDeviceCmd.SetFLIP(on);
    }

    public void SetWDR(int on) {
        RTDeviceCmd.SetWDR(on);
    }

    public void GetSDSpace() {
        RTDeviceCmd.GetSDSpace();
    }

    public void SetSDFormat() {
        RTDeviceCmd.SetSDFormat();
    }

    public void GetVideoList(int year, int month, int day) {
        RTDeviceCmd.GetVideoList(year, month, day);
    }

    public void LoadMoreVideoList() {
        RTDeviceCmd.LoadMoreVideoList();
    }

    public void GetIndexFile(int fileClass, int year, int month, int day) {
        RTDeviceCmd.GetIndexFile(fileClass, year, month, day);
    }

    public void DownloadFile(String name, int fileClass, int typeValue, int tag) {
        RTDeviceCmd.DownloadFile(name, fileClass, typeValue, tag);
    }

    public void DownloadFileFinish(String name, int fileType, int tag) {
        RTDeviceCmd.DownloadFileFinish(name, fileType, tag);
    }

    public void DeleteFile(String name, int fileClass) {
        RTDeviceCmd.DeleteFile(name, fileClass);
    }

    public void GetDeviceParameter() {
        RTDeviceCmd.GetDeviceParameter();
    }

    public void SetPowerFrequency(int freq) {
        RTDeviceCmd.SetPowerFrequency(freq);
    }

    public void SetWiFiParameters(int channel, String ssid, String pwd) {
        RTDeviceCmd.SetWiFiParameters(channel, ssid, pwd);
    }

    public void NvramResetToDefault() {
        RTDeviceCmd.NvramResetToDefault();
    }

    public void GetOSDStatus() {
        RTDeviceCmd.GetOSDStatus();
    }

    public void SetOSDOnOff(int on) {
        RTDeviceCmd.SetOSDOnOff(on);
    }

    /**
     * Passes the codes array itself, not a copy, together with size.
     */
    public void SendFontFile(int[] codes, int size) {
        RTDeviceCmd.SendFontFile(codes, size);
    }

    public void SetFontString(String text) {
        RTDeviceCmd.SetFontString(text);
    }

    public void SendFWBin(int length) {
        RTDeviceCmd.SendFWBin(length);
    }

    public void upgradeFW() {
        RTDeviceCmd.upgradeFW();
    }
}
