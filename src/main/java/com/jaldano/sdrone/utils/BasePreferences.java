/*
 * Thin static wrapper around one SharedPreferences file opened in private mode. init must be
 * called before anything else, because every accessor goes through the static sharePre field and
 * throws a NullPointerException while it is unset. The getValue and setValue overloads are chosen
 * by the type of the second argument, so a literal 30 reads an int and false reads a boolean.
 * Every write calls commit, which saves synchronously on the calling thread.
 */
package com.jaldano.sdrone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BasePreferences {

    protected static SharedPreferences sharePre;

    public static void init(Context context, String spName) {
        // Calling init again with another name switches every caller to that file, since the field
        // is shared.
        sharePre = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return sharePre;
    }

    protected static float getValue(String key, float defValue) {
        return sharePre.getFloat(key, defValue);
    }

    /**
     * In the setters the second parameter is the value stored, not a default.
     */
    protected static void setValue(String key, float defValue) {
        sharePre.edit().putFloat(key, defValue).commit();
    }

    /**
     * Reading a key with a different type from the one it was written with throws
     * ClassCastException.
     */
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
     * 是否删除成功
     * @param key 需要删除的键
     * @return 删除成功返回true，失败返回false
     */
    public static boolean remove(String key) {
        // Returns commit's result; the other writers discard it.
        return sharePre.edit().remove(key).commit();
    }

    /**
     * 清空所有数据
     */
    protected static void clear() {
        sharePre.edit().clear().commit();
    }
}
