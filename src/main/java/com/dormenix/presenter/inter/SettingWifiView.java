/*
 * SettingWifiPresenter calls both methods on the main thread with parsed device replies.
 */
package com.dormenix.presenter.inter;

public interface SettingWifiView extends BaseView {
    void getWifiParamsCallBack(int wifichannel, String ssid, String pwd);
    void setWifiParamsCallBack(boolean isSetWifiParamsSuc);

}
