package com.dash;

import android.os.Environment;

/**
 * The phone-side folders and files the app reads and writes, and the drone's addresses. The paths
 * all lie under one folder of the external storage; setFileFolder moves them to another folder.
 */
public class Const {

    public static String PHONE_SNAPSHOT_PATH;
    public static String PHONE_RECORD_PATH;
    public static String PHONE_PIC_THUMBNAIL_PATH;
    public static String PHONE_RECORD_THUMBNAIL_PATH;
    public static String PHONE_FIRMWARE_PATH;
    public static String FILE_FOLDER;
    public static String FONT_FOLDER;
    public static String file_list_path;
    public static String pic_file_index_path;
    public static String font16_path;
    public static String font48_path;
    public static String ERROR_LOG_PATH;
    public static String strVideoPath;

    /** The drone's address, the IP setting: the command, file and RTSP sockets all go to it. */
    public static String ip = "192.168.234.1";
    /** Default address of the UAV demo screen's own setting. */
    public static String sonix_ip = "192.168.234.1";
    /** The flight controller's link (UAVNative). */
    public static String rvs_ip = "192.168.234.1";
    public static int rvs_port = 8888;

    private static final String SNAPSHOT_NAME = "Photo";
    private static final String RECORD_NAME = "Video";
    private static String folderName;
    private static String customerID;

    static {
        // This runs before any field is read, so the paths are never null; their default folder is
        // "UFO".
        setFileFolder("UFO");
    }

    /** Puts every phone-side path under the external storage's folder of that name. */
    public static void setFileFolder(String folder) {
        folderName = folder;
        // The storage root is read on each call. For example, "UFO" gives <storage>/UFO/Photo and
        // <storage>/UFO/Thumbnail/Photo.
        String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
        PHONE_SNAPSHOT_PATH = base + "/" + SNAPSHOT_NAME;
        PHONE_RECORD_PATH = base + "/" + RECORD_NAME;
        PHONE_PIC_THUMBNAIL_PATH = base + "/Thumbnail/" + SNAPSHOT_NAME;
        PHONE_RECORD_THUMBNAIL_PATH = base + "/Thumbnail/" + RECORD_NAME;
        PHONE_FIRMWARE_PATH = base + "/Firmware";
        FILE_FOLDER = base + "/File";
        file_list_path = FILE_FOLDER + "/filelist.txt";
        pic_file_index_path = FILE_FOLDER + "/picindex.txt";
        FONT_FOLDER = base + "/Font";
        font16_path = FONT_FOLDER + "/font16.bin";
        font48_path = FONT_FOLDER + "/font48.bin";
        ERROR_LOG_PATH = base + "/Log";
        // This resets to the record folder on every call, replacing any value set before.
        strVideoPath = PHONE_RECORD_PATH;
    }

    public static void setCustomerID(String id) {
        customerID = id;
    }

    /** The folder, relative to the external storage, that holds the others. */
    public static String getPhoneFolderName() {
        return folderName;
    }

    public static String getPhoneSnapShotName() {
        return SNAPSHOT_NAME;
    }

    public static String getPhoneRecordName() {
        return RECORD_NAME;
    }

    public static String getPhoneSnapshotPath() {
        return PHONE_SNAPSHOT_PATH;
    }
}
