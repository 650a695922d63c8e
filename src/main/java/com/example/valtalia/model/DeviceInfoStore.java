/*
 * Keeps the current device's details in one lazily created instance. setInfo replaces all six
 * fields at once under the store's lock, and getInfo copies them under the same lock into a new
 * DeviceDetail. The port is kept as a string here, unlike the int port in ConnectionStore.
 */
package com.example.valtalia.model;

public class DeviceInfoStore {
    public static  DeviceInfoStore instance = null;

    DeviceDetail info = new DeviceDetail();

    /**
     * The instance is created on the first call rather than when the class loads.
     */
    public static DeviceInfoStore getInstance(){
        if (instance==null){
            instance = new DeviceInfoStore();
        }
        return  instance;
    }

    public void setInfo(String deviceName, String devicePassword, String deviceId, String deviceIp, String devicePort,String deviceType) {
        synchronized (this){
            this.info.deviceName = deviceName;
            this.info.devicePassword = devicePassword;
            this.info.deviceId = deviceId;
            this.info.deviceIp = deviceIp;
            this.info.devicePort = devicePort;
            this.info.deviceType = deviceType;
        }
    }

    public  DeviceDetail  getInfo(){
        // A new object is returned so callers can read or change it without holding the lock or
        // touching the stored details.
        DeviceDetail newInfo = new DeviceDetail();
        synchronized (this){
            newInfo.deviceName = this.info.deviceName;
            newInfo.devicePassword = this.info.devicePassword;
            newInfo.deviceId = this.info.deviceId;
            newInfo.deviceIp = this.info.deviceIp;
            newInfo.devicePort = this.info.devicePort;
            newInfo.deviceType = this.info.deviceType;

        }
        return  newInfo;
    }
}
