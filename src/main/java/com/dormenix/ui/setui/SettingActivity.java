/*
 * Settings menu screen that opens one sub-screen per button. onCreate binds six buttons and
 * registers the activity itself as their single click listener. onClick then picks the Intent
 * target from the clicked view's id. The settingIcon button opens SettingAppActivity, and the
 * about button opens SettingAboutActivity.
 */
package com.dormenix.ui.setui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rt_ufo_together.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{
    //Setting Mmemory
    Button settingSdcard;
    //Setting Record
    Button settingRecord;
    //Setting Image
    Button settingImage;
    //Setting Device
    Button settingDevice;
    //Setting App
    Button settingIcon;
    //Setting about
    Button settingAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting_title);
        settingSdcard = (Button) findViewById(R.id.setting_sdcard);
        settingRecord = (Button) findViewById(R.id.setting_record);
        settingImage = (Button) findViewById(R.id.setting_image);
        settingDevice = (Button) findViewById(R.id.setting_device);
        settingIcon = (Button) findViewById(R.id.setting_icon);
        settingAbout = (Button) findViewById(R.id.setting_about);
        // All six buttons share this one listener, so a new button needs both a setOnClickListener
        // call here and its own id branch in onClick.
        settingSdcard.setOnClickListener(this);
        settingRecord.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        settingDevice.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        settingAbout.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // The view id is the only way to tell the buttons apart. An id that matches no branch
        // falls through every test and starts nothing.
        int vId = v.getId();
        if (vId == R.id.setting_sdcard) {
            startActivity(new Intent(SettingActivity.this,SettingMemoryActivity.class));
        } else if (vId == R.id.setting_record) {
            startActivity(new Intent(SettingActivity.this,SettingRecordActivity.class));
        } else if (vId == R.id.setting_image) {
            startActivity(new Intent(SettingActivity.this,SettingImageActivity.class));
        } else if (vId == R.id.setting_device) {
            startActivity(new Intent(SettingActivity.this,SettingDeviceActivity.class));
        } else if (vId == R.id.setting_icon) {
            // The icon button's id is routed to SettingAppActivity, so the button name and the
            // target class differ here.
            startActivity(new Intent(SettingActivity.this,SettingAppActivity.class));
        } else if (vId == R.id.setting_about) {
            startActivity(new Intent(SettingActivity.this,SettingAboutActivity.class));
        }
    }
}
