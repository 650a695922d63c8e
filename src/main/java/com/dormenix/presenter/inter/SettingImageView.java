/*
 * Image settings callbacks: current WDR, mirror and flip values, the mode list with the current
 * position, and whether each change succeeded.
 */
package com.dormenix.presenter.inter;

public interface SettingImageView extends BaseView {

    void getVideoStatusCallBack(int wdr, int mirror,int flip);

    void getVideoModelCallBack(String[] arrayModes, int modePosition);

    void setWDRCallback(boolean isWdrOk);

    void setFlipCallback(boolean isFlipVerticalOk);

    void setMirrorCallback(boolean isFlipHorizontalOk);

    void setVideoParamesCaqllBack(boolean isSuc);

}
