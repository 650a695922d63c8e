/*
 * Mutable holder for one device's serial, model, mac, ip, firmware, key and port values, set and
 * read through plain getters and setters that do no checks.
 */
package com.example.valtalia.other;

public class DeviceDetails {

    private String serial;
    private String model;
    private String mac;
    private String ip;
    private String firmware;
    private byte[] key;
    private int port;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * The array reference is returned as stored, so changing its bytes changes the stored key too.
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

}
