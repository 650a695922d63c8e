/*
 * Sends debug and error lines to the Android log under the tag RT, unless printD is given its own
 * tag; getInstall creates the one shared instance under the class lock.
 */
package com.dormenix.other;

import android.util.Log;

/**
 * The RT kit's log, one instance for the process.
 */
public class LogUtils {

    private static final String TAG = "RT";
    private static LogUtils instance;

    public static synchronized LogUtils getInstall() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    public void printD(String msg) {
        Log.d(TAG, msg);
    }

    public void printD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void printE(String msg) {
        Log.e(TAG, msg);
    }
}
