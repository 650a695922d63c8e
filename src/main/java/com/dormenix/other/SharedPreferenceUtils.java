/*
 * Every accessor opens the same private preferences file by name through the given Context, so any
 * Context of the app sees the same values. Getters return their listed default when a key was
 * never written. Each fixed key belongs to one getter and, except NoDataReceiveLimit, one setter.
 */
package com.dormenix.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.dash.Const;

/**
 * The RT kit's settings, kept in one preferences file.
 */
public class SharedPreferenceUtils {

    private static final String NAME = "rt_settings";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app; the object is looked up on each call rather
        // than cached.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        // putInt and putBoolean each open and apply a separate edit, so setting several values
        // writes several times, and apply returns before the disk write ends.
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** 0 auto, 1 the Sonix line, 2 the ipcam line. */
    public static int getCmdLineType(Context context) {
        // With nothing stored this gives 0, the automatic choice of line.
        return prefs(context).getInt("CmdLineType", 0);
    }

    public static void setCmdLineType(Context context, int type) {
        putInt(context, "CmdLineType", type);
    }

    /** 1 TCP, 0 UDP. */
    public static int getSocketModel(Context context) {
        return prefs(context).getInt("SocketModel", 1);
    }

    public static void setSocketModel(Context context, int model) {
        putInt(context, "SocketModel", model);
    }

    /** 1 the main stream, 0 the sub stream. */
    public static int getLiveLine(Context context) {
        return prefs(context).getInt("LiveLine", 1);
    }

    public static void setLiveLine(Context context, int line) {
        putInt(context, "LiveLine", line);
    }

    /** Photos taken per shot on the card, 1 to 5. */
    public static int getTakePicCount(Context context) {
        return prefs(context).getInt("TakePicCount", 1);
    }

    /**
     * Stores any int unchanged; keeping the count in the range 1 to 5 is the caller's task.
     */
    public static void setTakePicCount(Context context, int count) {
        putInt(context, "TakePicCount", count);
    }

    /** Length of a phone recording in minutes: 1, 3, 5, 10 or 30. */
    public static int getRecordLength(Context context) {
        return prefs(context).getInt("RecordLength", 5);
    }

    /**
     * Stores any int unchanged, like the other setters; only the default of 5 minutes is one of
     * the listed lengths.
     */
    public static void setRecordLength(Context context, int minutes) {
        putInt(context, "RecordLength", minutes);
    }

    public static int getCacheFrame(Context context) {
        return prefs(context).getInt("CacheFrame", 3);
    }

    public static void setCacheFrame(Context context, int frames) {
        putInt(context, "CacheFrame", frames);
    }

    public static int getNoDataReceiveLimit(Context context) {
        // No setter here writes this key, so it yields 10 unless something else writes the same
        // file.
        return prefs(context).getInt("NoDataReceiveLimit", 10);
    }

    public static boolean getRvsRecevieState(Context context) {
        return prefs(context).getBoolean("RvsRecevieState", false);
    }

    public static void setRvsRecevieState(Context context, boolean on) {
        putBoolean(context, "RvsRecevieState", on);
    }

    public static boolean getAutoFixCache(Context context) {
        return prefs(context).getBoolean("AutoFixCache", false);
    }

    public static void setAutoFixCache(Context context, boolean on) {
        putBoolean(context, "AutoFixCache", on);
    }

    public static boolean getAudioOpenState(Context context) {
        return prefs(context).getBoolean("AudioOpenState", false);
    }

    public static void setAudioOpenState(Context context, boolean on) {
        putBoolean(context, "AudioOpenState", on);
    }

    public static boolean getEnableAudio(Context context) {
        return prefs(context).getBoolean("EnableAudio", false);
    }

    public static void setEnableAudio(Context context, boolean on) {
        putBoolean(context, "EnableAudio", on);
    }

    public static boolean getDropflagStatus(Context context) {
        return prefs(context).getBoolean("DropflagStatus", false);
    }

    public static void setDropflagStatus(Context context, boolean on) {
        putBoolean(context, "DropflagStatus", on);
    }

    /** The drone's address, by default Const.ip's. */
    public static String getIP(Context context) {
        return prefs(context).getString("IP", Const.ip);
    }

    public static void setIP(Context context, String ip) {
        // The string is stored unchecked; RTDeviceCmdService reads it in onCreate, so the new
        // address is used at the service's next creation.
        prefs(context).edit().putString("IP", ip).apply();
    }
}
