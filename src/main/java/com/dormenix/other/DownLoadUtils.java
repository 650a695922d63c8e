package com.dormenix.other;

import com.dash.Const;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file the drone serves over HTTP (the ipcam line's replies), with the same progress
 * and end Bundles as SocketUtils, tagged 0. A name that is not a URL is a path on the drone at
 * Const.ip.
 */
public class DownLoadUtils {

    public static void startDownLoad(final String url, final String fileName, final String dir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    String address = url.contains("://") ? url
                            : "http://" + Const.ip + (url.startsWith("/") ? "" : "/") + url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        // dir and fileName are joined without a separator, so dir must end with
                        // "/". An unknown length (-1) makes save read to the end.
                        ok = SocketUtils.save(in, connection.getContentLengthLong(), new File(dir + fileName), 0);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is posted on every path, with ok false after any exception.
                EventBus.getDefault().post(SocketUtils.downloadEnd(ok, 0));
            }
        }).start();
    }
}
