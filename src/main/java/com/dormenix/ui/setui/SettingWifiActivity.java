/*
 * Edits the drone's Wi-Fi channel, SSID and password. After OnServiceConnected gives the presenter
 * its device handle, the current values are requested, and getWifiParamsCallBack writes them into
 * the three fields. The save button sends the edited values back, and setWifiParamsCallBack shows
 * the result as a toast. The binding and the presenter are released in onDestroy.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dormenix.presenter.SettingWifiPresenter;
import com.dormenix.presenter.inter.SettingWifiView;
import com.dormenix.ui.BaseActivity;
import com.rt_ufo_together.R;

/**
 * The drone's Wi-Fi: its channel, name and password, read from the drone and sent back changed.
 */
public class SettingWifiActivity extends BaseActivity implements SettingWifiView {

    EditText etChannel;
    EditText etSsid;
    EditText etPwd;
    SettingWifiPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi);
        setTitle(R.string.wifi_setting);
        etChannel = (EditText) findViewById(R.id.et_channel);
        etSsid = (EditText) findViewById(R.id.et_ssid);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        presenter = new SettingWifiPresenter(this);
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A channel that is empty or not a whole number, such as "6a", throws
                // NumberFormatException before anything is sent and shows a failure toast. The
                // SSID and password are sent exactly as typed, even when empty.
                try {
                    int channel = Integer.parseInt(etChannel.getText().toString());
                    presenter.setWifiParams(channel, etSsid.getText().toString(), etPwd.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(SettingWifiActivity.this, R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getWifiParams();
    }

    @Override
    public void getWifiParamsCallBack(int wifichannel, String ssid, String pwd) {
        // The channel is written as decimal text, so the save button can parse it back.
        etChannel.setText(String.valueOf(wifichannel));
        etSsid.setText(ssid);
        etPwd.setText(pwd);
    }

    @Override
    public void setWifiParamsCallBack(boolean isSetWifiParamsSuc) {
        Toast.makeText(this, isSetWifiParamsSuc ? R.string.setting_command_success : R.string.setting_command_fail,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBund();
        presenter.dettach();
    }
}
