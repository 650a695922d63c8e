/*
 * Device settings screen callbacks: OSD state and text, power frequency with IQ and firmware
 * versions, reset, upload progress and result, power-frequency change and update outcome,
 * successes reported as booleans.
 */
package com.dormenix.presenter.inter;

public interface SettingDeviceView extends BaseView {
    void getOSDStatusCallBack(int status, String osdString);

    void setOSDStringCallBack(boolean isSetOsdStringOk);

    /**
     * Passes the OSD state that was asked for and confirmed.
     */
    void setOSDStatusCallBack(int status);

    void getDeviceParamsCallBack(int powerfrequency, String iqversion, String fwversion);

    void resetToDefauleCallBack(boolean isResetOk);

    void uploadCallBack(boolean isUloadOk);
    void uploadingCallBack();

    void setPowerFrequencyCallBack(boolean isUploadPowerFrequencyOk);

    void updateCallBack(boolean isUpdateSuc);
}
