package com.dormenix.presenter.inter;

/**
 * View for SD card space. exist reports card presence alongside total and free size.
 */
public interface SettingMemoryView extends BaseView {
    void getSDSpaceCallBack(int exist, double sizeTotal, double sizeFree);


}
