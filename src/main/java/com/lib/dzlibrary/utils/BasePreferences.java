/*
 * Keeps one SharedPreferences file behind static typed getters and setters that subclasses call.
 * init must run before any other method, because every accessor reads the shared static field.
 * Calling init again points all accessors at a different file. Each setter commits and ignores the
 * result, while remove returns it.
 */
package com.lib.dzlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BasePreferences {

    /**
     * Shared by this class and all subclasses, and null until init runs, so any accessor called
     * earlier throws NullPointerException.
     */
    protected static SharedPreferences sharePre;

    /**
     * 初始化数据
     *
     * @param context
     * @param name
     */
    public static void init(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by the calling app.
        sharePre = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return sharePre;
    }

    protected static float getValue(String key, float defValue) {
        return sharePre.getFloat(key, defValue);
    }

    protected static void setValue(String key, float defValue) {
        // commit writes synchronously on the calling thread, and its success flag is dropped here
        // and in every other setter.
        sharePre.edit().putFloat(key, defValue).commit();
    }

    protected static int getValue(String key, int defValue) {
        return sharePre.getInt(key, defValue);
    }

    protected static void setValue(String key, int defValue) {
        sharePre.edit().putInt(key, defValue).commit();
    }

    protected static long getValue(String key, long defValue) {
        return sharePre.getLong(key, defValue);
    }

    protected static void setValue(String key, long defValue) {
        sharePre.edit().putLong(key, defValue).commit();
    }

    protected static String getValue(String key, String defValue) {
        return sharePre.getString(key, defValue);
    }

    protected static void setValue(String key, String defValue) {
        sharePre.edit().putString(key, defValue).commit();
    }

    protected static Set<String> getValue(String key, Set<String> defValue) {
        return sharePre.getStringSet(key, defValue);
    }

    protected static void setValue(String key, Set<String> defValue) {
        sharePre.edit().putStringSet(key, defValue).commit();
    }

    protected static boolean getValue(String key, boolean defValue) {
        return sharePre.getBoolean(key, defValue);
    }

    protected static void setValue(String key, boolean defValue) {
        sharePre.edit().putBoolean(key, defValue).commit();
    }

    /**
     * 清除
     * @param key 通过键名删除数据
     * @return 是否提交成功
     */
    public static boolean remove(String key) {
        // False means the write to storage failed, even though the in-memory value may already be
        // gone.
        return sharePre.edit().remove(key).commit();
    }

    /**
     * Wipes every key in the current file, not just those of one subclass.
     */
    protected static void clear() {
        sharePre.edit().clear().commit();
    }
}
