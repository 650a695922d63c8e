/*
 * Persists app settings in one private SharedPreferences file through a lazily created singleton.
 * getInstance builds the object on first use, and the constructor stores the opened preferences in
 * a static field that every instance method reads. Each setter writes its keys and calls commit,
 * which writes synchronously before returning. Each getter supplies its own default for a key that
 * was never written. The static getPreferences opens the same file by name without going through
 * the singleton.
 */
package com.example.valtalia.other;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREF_NAME = "APPLICATION_SP";
    private static SharedPreferences preferences;
    private static final String SINA_UID_KEY = "sina_uid";
    private static final String SINA_NAME_KEY = "sinaName";
    private static final String SINA_ACCESS_TOKEN_KEY = "sina_access_token";
    private static final String SINA_EXPIRES_IN_KEY = "sina_expires_in";
    private static final String QQ_ID_KEY = "qqid";
    private static final String QQ_ACCESS_TOKEN_KEY = "qq_access_token";
    private static final String QQ_EXPIRES_IN_KEY = "qq_expires_in";
    private static final String QQ_NAME_KEY = "qqName";

    private static AppPreferences instance = null;

    /**
     * Synchronized so that only one instance is built; once the instance exists, the context
     * passed on later calls is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        AppPreferences.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("APPLICATION_SP",Context.MODE_PRIVATE);
    }

    public void setFirstLogin(boolean value) {
        preferences.edit().putBoolean("firstlogin1", value).commit();
    }

    public boolean isFirstLogin() {
        return preferences.getBoolean("firstlogin1", true);
    }

    public void setLoggedIn(boolean value) {
        preferences.edit().putBoolean("isLogin", value).commit();
    }

    /**
     * Reads the same isLogin key as getLoginStatus but falls back to true instead of false, so the
     * two disagree only while the key has never been written.
     */
    public boolean isLoggedInDefaultTrue() {
        return preferences.getBoolean("isLogin", true);
    }

    /**
     * Writes the same key as setLoggedIn, so either setter changes what both readers return.
     */
    public void setLoginStatus(boolean b) {
        preferences.edit().putBoolean("isLogin", b).commit();
    }

    public boolean getLoginStatus() {
        return preferences.getBoolean("isLogin", false);
    }

    public void setDeviceIp(String iP) {
        preferences.edit().putString("deviceIp", iP).commit();
    }

    public String getDeviceIp() {
        return preferences.getString("deviceIp", "");
    }

    /**
     * Stores the same value getDeviceIp falls back to, so a cleared address reads exactly like one
     * never set.
     */
    public void clearDeviceIp() {
        preferences.edit().putString("deviceIp", "").commit();
    }

    public void setPlaneData(boolean isPlane) {
        preferences.edit().putBoolean("planeData", isPlane).commit();
    }

    public boolean isPlaneData() {
        return preferences.getBoolean("planeData", false);
    }

    /**
     * Commits each value separately: p goes to the power key, y to the X key and r to the Y key.
     * All three read back as 50 when absent.
     */
    public void saveReceiveData(int p, int y, int r) {
        preferences.edit().putInt("reviceDataPower", p).commit();
        preferences.edit().putInt("reviceDataX", y).commit();
        preferences.edit().putInt("reviceDataY", r).commit();
    }

    public int getReceivePower() {
        return preferences.getInt("reviceDataPower", 50);
    }

    public int getReceiveX() {
        return preferences.getInt("reviceDataX", 50);
    }

    public int getReceiveY() {
        return preferences.getInt("reviceDataY", 50);
    }

    public void setOrientation(boolean b) {
        preferences.edit().putBoolean("isOrientation", b).commit();
    }

    public boolean isOrientation() {
        return preferences.getBoolean("isOrientation", false);
    }

    public void setControlRight(boolean isControl) {
        preferences.edit().putBoolean("controlRight", isControl).commit();
    }

    public void setHeightMode(boolean mode) {
        preferences.edit().putBoolean("heightMode", mode).commit();
    }

    public boolean isHeightMode() {
        return preferences.getBoolean("heightMode", false);
    }

    public void setConMode(boolean isPlane){
        preferences.edit().putBoolean("conMode",isPlane).commit();
    }

    public boolean isConMode(){
        return preferences.getBoolean("conMode",false);
    }

    public boolean isControlRight() {
        return preferences.getBoolean("controlRight",false);
    }

    public boolean isVideo720p(){
        return preferences.getBoolean("video720p",false);
    }
    public void setVideo720p(boolean isVideo720p){
        preferences.edit().putBoolean("video720p",isVideo720p).commit();
    }

    public void setVideoMode(int mode){
        preferences.edit().putInt("videoMode",mode).commit();
    }

    public int getVideoMode(){
        return preferences.getInt("videoMode",0);
    }
}
