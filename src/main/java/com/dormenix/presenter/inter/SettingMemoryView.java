package com.dormenix.presenter.inter;

/**
 * View for SD card space: the drone's error code, the share of the card still free (in percent)
 * and the card's total size.
 */
public interface SettingMemoryView extends BaseView {
    void getSDSpaceCallBack(int error, double space, double totalSpace);


}
