/*
 * Implemented by the recording settings screen; SettingRecordPresenter calls each method from
 * onSocketEvent on the main thread after parsing the matching device reply.
 */
package com.dormenix.presenter.inter;

public interface SettingRecordView extends BaseView {

    void getRecordCapabilityCallBack(String[] stringArrays, int modePosition);

    void setRecordStateCallBack(boolean isRecordOk);

    void setLoopRecordStateCallBack(boolean isLoopRecordOk);

    void setLoopRecordLengthCallBack(boolean isLoopRecordLength);

    void getRecordStateCallBack(double recStatus, int loopRecord, int recLength);

    void setRecordModelCallBack(boolean isSetRecordModeSuc);

}
