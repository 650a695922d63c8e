/*
 * Bean for one entry of a device list, with public fields and matching getters and setters. It is
 * Serializable, so instances can be written with Java serialization, and ShareDeviceListBean
 * builds its own text by calling describe on each entry.
 */
package com.example.valtalia.model;

import java.io.Serializable;

public class DeviceListItemBean implements Serializable{

    public String deviceId;
    public String deviceName;
    public String devicePassword;
    public boolean share;
    public String sharedBy;
    /**
     * Kept as an int, while the matching address p2pServerIp is a String.
     */
    public int p2pServerPort;
    public String p2pServerIp;
    public String type;
    public int liveBroadcast;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public int getP2pServerPort() {
        return p2pServerPort;
    }

    public void setP2pServerPort(int p2pServerPort) {
        this.p2pServerPort = p2pServerPort;
    }

    public String getP2pServerIp() {
        return p2pServerIp;
    }

    public void setP2pServerIp(String p2pServerIp) {
        this.p2pServerIp = p2pServerIp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLiveBroadcast() {
        return liveBroadcast;
    }

    public void setLiveBroadcast(int liveBroadcast) {
        this.liveBroadcast = liveBroadcast;
    }

    /**
     * Builds a one-line text whose keys use snake_case names that differ from the field names. For
     * example, deviceId "A1", share true and liveBroadcast 0 give
     * "DeviceListItemBean{device_id='A1', ..., share=true, ..., live_broadcast=0}". String fields
     * are quoted and numbers and the flag are not, so a null string prints as 'null'. The password
     * is included as stored.
     */
    public String describe() {
        String s = "DeviceListItemBean{" +
                "device_id='" + deviceId + '\'' +
                ", device_name='" + deviceName + '\'' +
                ", device_pass='" + devicePassword + '\'' +
                ", share=" + share +
                ", shared_by='" + sharedBy + '\'' +
                ", p2pserver_port=" + p2pServerPort +
                ", p2pserver_ip='" + p2pServerIp + '\'' +
                ", type='" + type + '\'' +
                ", live_broadcast=" + liveBroadcast +
                '}';
        return s;
    }

}
