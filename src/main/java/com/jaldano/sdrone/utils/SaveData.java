/*
 * Named settings stored through BasePreferences, so init there must have run first. Each setter
 * writes one key and each getter reads it back with a fixed default. The three fine-tuning getters
 * follow the autoSave switch: when it is off they ignore the stored value and return a default
 * computed from the ranges in ControlUtil.
 */
package com.jaldano.sdrone.utils;

public class SaveData extends BasePreferences {

    public static void setMode(int mode){
        // Stored under the key "model", the same key getModel reads, with 1 as the default.
        setValue("model", mode);
    }

    public static int getModel() {
        return getValue("model", 1);
    }


    public static int getSpeed() {
        // Returns 30 until a speed has been saved.
        return getValue("speed", 30);
    }


    public static void setSpeed(int speed){
        setValue("speed", speed);
    }


    /**
     * 左右微调
     */
    public static void setCsbhLR(int csbhLR){
        setValue("csbhLR", csbhLR );
    }
    /**
     * 左右微调
     */
    public static int getCsbhLR() {
        if(getAutoSave()){
            // The default is half the range span: (24 - (-24)) / 2 = 24.
            return getValue("csbhLR", Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN)/2f));
        }else{
            return Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN)/2f);
        }
    }

    /**
     * 前后微调
     */
    public static void setCsbhUD(int csbhUD){
        setValue("csbhUD", csbhUD );
    }

    /**
     * 前后微调
     */
    public static int getCsbhUD() {
        if(getAutoSave()){
            // Same rule with the front-back range, which also gives 24.
            return getValue("csbhUD", Math.round((ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN)/2f));
        }else{
            return Math.round((ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN)/2f);
        }
    }

    /**
     * 转向微调
     */
    public static void setCsbhSP(int csbhSP){
        setValue("csbhSP", csbhSP );
    }

    public static void setAutoSave(boolean isAutoSave){
        setValue("autoSave", isAutoSave );
    }

    public static void setRing(boolean isRing){
        setValue("ring", isRing );
    }

    public static void setView720p(boolean isView720p){
        setValue("view720p", isView720p );
    }

    /**设置翻转*/
    public static void setRev(boolean rev){
        setValue("rev", rev );
    }

    public static void setHL(boolean hl){
        setValue("hl", hl );
    }

    public static void setRightHand(boolean rightHand){
        setValue("rightHand", rightHand );
    }

    /**
     * rev, rightHand and hl default to false when never saved.
     */
    public static boolean getRev(){
        return getValue("rev", false);
    }

    public static boolean getRightHand(){
        return getValue("rightHand", false);
    }

    /**
     * 转向微调
     */
    public static int getCsbhSP() {
        if(getAutoSave()){
            // Same rule with the turn range: (48 - (-48)) / 2 = 48.
            return getValue("csbhSP", Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN)/2f));
        }else{
            return Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN)/2f);
        }
    }
    public static boolean getAutoSave(){
        // autoSave defaults to true, so stored trims are used until it is switched off.
        return getValue("autoSave", true);
    }

    public static boolean getHL(){
        return getValue("hl", false);
    }

    public static boolean getView720p(){
        // view720p and ring default to true when never saved.
        return getValue("view720p", true);
    }

    public static boolean getRing(){
        return getValue("ring", true);
    }

}
