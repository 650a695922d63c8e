package com.dormenix.other;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    /** Copies src to dst, then posts the download end with tag, as a download from the drone would. */
    public static void fileChannelCopy(File src, File dst, int tag) {
        // This runs on the caller's thread, unlike the transfers in SocketUtils.
        boolean ok = false;
        // The destination folder is created first, so dst must have a parent.
        dst.getParentFile().mkdirs();
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            in.transferTo(0, in.size(), out);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // It posts on every path, with ok false after any exception.
        EventBus.getDefault().post(SocketUtils.downloadEnd(ok, tag));
    }
}
