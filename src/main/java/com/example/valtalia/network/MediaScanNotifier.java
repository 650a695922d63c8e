/*
 * Runnable posted back to a Handler after images are saved. It posts the short-success event on
 * the EventBus, then broadcasts a media-scanner request with a file URI built from the given File,
 * taking the Context from its owner.
 */
package com.example.valtalia.network;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

class MediaScanNotifier implements Runnable {
    final YuvRenderer owner;
    final File file;

    MediaScanNotifier(YuvRenderer owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        String extension = ".jpg";

        if (!TextUtils.isEmpty(extension)) {
            MyEvent event = new MyEvent("com.auvilink.short.success");
            EventBus.getDefault().post(event);
        }

        owner.context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file)
        ));
    }
}
