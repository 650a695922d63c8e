/*
 * Keeps a static reference to the running Application so code outside Android components can reach
 * a Context. It also initializes the device utilities with that context at startup.
 */
package com.example.valtalia;

import android.app.Application;
import android.content.Context;

import com.example.valtalia.network.DeviceUtils;

public class YeeApplication extends Application {

    public static  YeeApplication instance;



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DeviceUtils.init(instance);
    }

    public static YeeApplication getInstance(){
        if (instance==null){
            instance = new YeeApplication();
        }
        return  instance;
    }

    /**
     * Returns null until onCreate has set instance, unless getInstance has already stored one.
     */
    public static Context getContext(){
        return instance;
    }
}
