/*
 * Device-list response with an error code and error text. describe prints every entry with its
 * index, one per line.
 */
package com.example.valtalia.model;

import java.util.List;

public class ShareDeviceListBean {

    public int errcode;
    public String errinfo;
    public List<DeviceListItemBean> deviceList;




    public String describe() {
        StringBuilder sb = new StringBuilder();
        // deviceList must be non-null. Each entry adds text such as "0:DeviceListItemBean{...}
        // \n", so an empty list prints device_list= followed directly by the errcode part.
        for (int i=0; i<deviceList.size(); i++) {
            sb.append(i + ":");
            sb.append(deviceList.get(i).describe());
            sb.append(" \n");
        }

        String s = "ShareDeviceListBean{" +
                "device_list=" + sb.toString() +
                ", errcode=" + errcode +
                ", errinfo='" + errinfo + '\'' +
                '}';
        return s;
    }

}
