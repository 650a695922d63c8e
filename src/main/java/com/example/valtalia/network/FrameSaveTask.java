/*
 * Saves the current video frame as a JPEG file. run converts YuvRenderer.mainFrame at the owner's
 * frame size into a Bitmap, creates the target folder and writes the image at quality 100. A
 * failed conversion ends the task quietly, and a failed write prints a stack trace and skips the
 * media scan. Only when an extension is given does MediaScanNotifier run for the new file.
 */
package com.example.valtalia.network;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.example.valtalia.other.BitmapConverter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the renderer's last decoded frame as a JPEG at external storage + directory + name +
 * extension; a photo (an extension given) is then announced and scanned by MediaScanNotifier.
 */
class FrameSaveTask implements Runnable {
    final YuvRenderer owner;
    final String directory;
    final String name;
    final String extension;

    FrameSaveTask(YuvRenderer owner, String directory, String name, String extension) {
        this.owner = owner;
        this.directory = directory;
        this.name = name;
        this.extension = extension;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapConverter.toBitmap(YuvRenderer.mainFrame, owner.frameWidth, owner.frameHeight);
        if (bitmap == null) {
            return;
        }
        // directory is appended to the storage path as it stands, so it needs a leading slash:
        // "/Photos" gives the storage root followed by /Photos.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + directory);
        // Creates any missing parent folders and leaves an existing folder as it is.
        dir.mkdirs();
        File file = new File(dir, name + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either means a file name with no
        // suffix and no media scan.
        if (!TextUtils.isEmpty(extension)) {
            new MediaScanNotifier(owner, file).run();
        }
    }
}
