/*
 * Plain holder of six string fields describing one device; DeviceInfoStore fills and copies it.
 */
package com.example.valtalia.model;

public class DeviceDetail {
    public String deviceName;
    public String devicePassword;
    public String deviceId;
    public String deviceIp;
    public String devicePort;
    public String deviceType;
}
