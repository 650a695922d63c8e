package com.example.valtalia.other;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one bitmap to a file under external storage on its own thread. run checks that storage is
 * writable, resolves the folder through StorageUtil, creates it if needed, replaces any file of
 * the same name and compresses the bitmap into it. If storage is not writable, nothing is written
 * and no error is reported.
 */
final class BitmapSaveThread extends Thread {

    final String dirPath;
    final String fileName;
    final Bitmap bitmap;
    final Bitmap.CompressFormat format;

    BitmapSaveThread(String folderName, String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        this.dirPath = folderName;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public void run() {
        super.run();
        if (StorageUtil.isStorageWritable()) {
            String path = StorageUtil.getStoragePath(dirPath);
            FileOutputStream fos = null;
            try {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File imageFile = new File(path, fileName);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
                bitmap.compress(format, 100, fos);
            } catch (Exception e) {
                // Failures are only printed, so the caller learns nothing of them.
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
