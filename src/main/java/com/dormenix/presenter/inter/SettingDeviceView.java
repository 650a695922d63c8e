package com.dormenix.presenter.inter;

/**
 * View for device settings such as OSD, power frequency, reset and upload.
 */
public interface SettingDeviceView extends BaseView {
    void getOSDStatusCallBack(int status, String osdString);

    void setOSDStringCallBack(boolean isSetOsdStringOk);

    /**
     * Passes a radio button id rather than a status.
     */
    void setOSDStatusCallBack(int radioClickBtnId);

    void getDeviceParamsCallBack(int videoeffect, String videofrequency, String osdString);

    void resetToDefauleCallBack(boolean isResetOk);

    /**
     * Final upload result. uploadingCallBack signals that the upload is in progress.
     */
    void uploadCallBack(boolean isUloadOk);
    void uploadingCallBack();

    void setPowerFrequencyCallBack(boolean isUploadPowerFrequencyOk);

    void updateCallBack(boolean isUpdateSuc);
}
