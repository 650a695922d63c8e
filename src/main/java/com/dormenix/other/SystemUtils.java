package com.dormenix.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import java.io.File;

public class SystemUtils {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Asks for the storage permissions when they are not granted yet. */
    public static void verifyStoragePermissions(Activity activity) {
        // Only write access is checked, but both storage permissions are requested.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is what the activity's onRequestPermissionsResult receives.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
        }
    }

    /** Has the media scanner add one file, so galleries show it. */
    public static void mediaFrush(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Seconds as "hh:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String getTimerByPts(int sec) {
        // Hours do not wrap: 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }
}
