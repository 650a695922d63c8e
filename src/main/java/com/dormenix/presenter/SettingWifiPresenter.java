/*
 * Reads and writes the device's Wi-Fi channel, SSID and password: getWifiParams and setWifiParams
 * each send one command through rtDeviceCmdUtils, and onSocketEvent, registered on the default
 * EventBus from construction until dettach, turns the two matching replies into SettingWifiView
 * calls. It shows no progress dialog and arms no timeout, so onTimeOut has nothing to do.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.inter.SettingWifiView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingWifiPresenter extends BasePresenter<SettingWifiView> {
    SettingWifiView settingWifiView;

    public SettingWifiPresenter(SettingWifiView mView) {
        super(mView);
        this.settingWifiView = mView;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTimeOut() {

    }

    public void getWifiParams() {
        rtDeviceCmdUtils.GetDeviceParameter();
    }
    /**
     * Values go to the device as given; the outcome arrives later as setwifiparameters_res.
     */
    public void setWifiParams(int wifiCnannel,String ssidTxt,String pwdTxt) {
        rtDeviceCmdUtils.SetWiFiParameters(wifiCnannel,ssidTxt,pwdTxt);
    }
    /**
     * Runs on the main thread for every Bundle on the bus; messages of other types are parsed,
     * then ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            if (callBackType.equals("socket_send_faile")) {
                Toast.makeText(settingWifiView.getMyContext(), R.string.connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals("socket_connect_faile")) {
            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                try {
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    // If wifichannel, ssid or pwd is missing, JSONException is printed and the
                    // view gets no call.
                    if ("getdeviceparameter_res".equals(cmd_type)) {
                        int wifichannel = json.getInt("wifichannel");
                        String ssid = json.getString("ssid");
                        String pwd = json.getString("pwd");
                        settingWifiView.getWifiParamsCallBack(wifichannel,ssid,pwd);
                    }else if ("setwifiparameters_res".equals(cmd_type)) {
                        int status = json.getInt("status");
                        // True only when status equals 75776; any other value, such as 0, gives
                        // false.
                        settingWifiView.setWifiParamsCallBack(status==75776);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
    }

}
