/*
 * Checks external storage, builds paths under it and saves bitmaps there; saveBitmapAsync and
 * fileExists both rely on the writability check and path builder.
 */
package com.example.valtalia.other;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * 存储工具类
 */
public class StorageUtil {

    /**
     * 判断SDCard是否已挂载且可写
     */
    public static boolean isStorageWritable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                Environment.getExternalStorageDirectory().canWrite();
    }

    public static String getStoragePath(String folder) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String parent = externalStorageDirectory.getParent();
        String name = externalStorageDirectory.getName();

        // Rejoins the parent and the name, so the result is the external storage directory's path
        // followed by the folder. For example, /storage/emulated/0 with Photos gives
        // /storage/emulated/0/Photos.
        parent += "/" + name;

        return parent + "/" + folder;
    }

    public static void saveBitmapAsync(Bitmap bitmap, String folderName, String fileName, Bitmap.CompressFormat format) {
        // Starts a new thread on each call and returns at once without a result.
        BitmapSaveThread bitmapSaveThread = new BitmapSaveThread(folderName, fileName, bitmap, format);
        bitmapSaveThread.start();
    }

    public static boolean fileExists(String folder, String fileName) {
        boolean result = false;
        // Reports false when storage is not writable, even if the file is present.
        if (isStorageWritable()) {
            String path = getStoragePath(folder);
            if (new File(path, fileName).exists()) {
                result = true;
            }
        }
        return result;
    }

}
