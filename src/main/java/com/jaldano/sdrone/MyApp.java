/*
 * Application entry that, before any activity runs, sets up SaveData preferences under the name
 * flydv009 and DeviceUtils with the application context.
 */
package com.jaldano.sdrone;

import com.UFOApp;
import com.example.valtalia.network.DeviceUtils;
import com.jaldano.sdrone.utils.SaveData;

public class MyApp extends UFOApp {
    @Override
    public void onCreate() {
        super.onCreate();
        //实例化多参数保存工具类
        SaveData.init(this, "flydv009");
        //实例化获取设备信息工具类
        DeviceUtils.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
