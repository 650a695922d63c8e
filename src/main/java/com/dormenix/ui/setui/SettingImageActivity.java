/*
 * Drives the image settings screen: WDR, mirror and flip switches, plus a recording mode spinner.
 * After doBund binds the service, OnServiceConnected gives the presenter its command helper and
 * asks for the video state. getVideoStatusCallBack sets the switches and status labels and, one
 * second later, attaches the listeners, so the values loaded from the device are not sent back as
 * changes. getVideoModelCallBack fills the mode spinner. Each set callback shows a toast and, on
 * success, refreshes the matching label from its switch or spinner.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.SettingImagePresenter;
import com.dormenix.presenter.inter.SettingImageView;
import com.dormenix.ui.BaseActivity;

import java.util.ArrayList;

public class SettingImageActivity extends BaseActivity implements SettingImageView {

    TextView wdrStatus;// WDR
    Switch wdrSwitch;//WDR开关
    TextView mirrorStatus;//镜像
    Switch mirrorSwitch;//镜像开关
    TextView flipStatus;//反转
    Switch flipSwitch;//反转开关
    TextView recordMode;//录像模式
    Spinner modeSetSpinner;//录像设置


    SettingImagePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_image);
        setTitle(R.string.image);
        wdrStatus = (TextView) findViewById(R.id.wdr_status);
        wdrSwitch = (Switch) findViewById(R.id.wdr_switch);
        mirrorStatus = (TextView) findViewById(R.id.mirror_status);
        mirrorSwitch = (Switch) findViewById(R.id.mirror_switch);
        flipStatus = (TextView) findViewById(R.id.flip_status);
        flipSwitch = (Switch) findViewById(R.id.flip_switch);
        recordMode = (TextView) findViewById(R.id.record_mode);
        modeSetSpinner = (Spinner) findViewById(R.id.mode_set_spinner);
        doBund();
        presenter = new SettingImagePresenter(this);

    }

    @Override
    public void OnServiceConnected() {
        // The helper is handed over before getVideoState so the presenter has it for that request.
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getVideoState();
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

    @Override
    public void getVideoModelCallBack(String[] modeListStr, int index) {
        // A null list only shows the get_data_fail toast; the spinner and label stay as they were.
        if(modeListStr==null){
            Toast.makeText(this,R.string.get_data_fail,Toast.LENGTH_SHORT).show();
        }else {
            // The list holds the offered modes only, so index is a place in the spinner too.
            ArrayList<String> newModelist =new ArrayList<>();
            // Null entries are dropped, so a list like {"a", null, "b"} gives a two-item spinner.
            for(int i =0;i<modeListStr.length;i++){
                if(modeListStr[i]!=null){
                    newModelist.add(modeListStr[i]);
                }
            }
            ArrayAdapter<String> modeList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, newModelist);
            modeSetSpinner.setAdapter(modeList);
            recordMode.setText(modeListStr[index]);
            modeSetSpinner.setSelection(index);
        }

    }

    @Override
    public void getVideoStatusCallBack(int wdr, int mirror, int flip) {
        Log.d("test", "---------getVideoStatusCallBack-------flip=" + flip);
        // Only the value 1 checks a switch; 0 or any other value leaves it off.
        wdrSwitch.setChecked(wdr == 1);
        mirrorSwitch.setChecked(mirror == 1);
        flipSwitch.setChecked(flip == 1);
        // Labels are derived from the switches just set, so label and switch agree after loading.
        wdrStatus.setText(wdrSwitch.isChecked() ? R.string.status_yes : R.string.status_no);
        mirrorStatus.setText(mirrorSwitch.isChecked() ? R.string.status_yes : R.string.status_no);
        flipStatus.setText(flipSwitch.isChecked() ? R.string.status_yes : R.string.status_no);
        // getSelectedItem returns null when the spinner has no adapter or items yet. The exception
        // from toString is caught so the switches and labels stay loaded.
        try {
            recordMode.setText(modeSetSpinner.getSelectedItem().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // No listener exists while the setChecked calls above run, and the delay keeps it that way
        // until a second later, so loading does not reach the presenter.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        }, 1000);
    }

    @Override
    public void setWDRCallback(boolean isSuccess) {
        // On failure the switch keeps its new position while the label keeps the old state. Mirror
        // and flip below behave the same way.
        if (isSuccess) {
            Toast.makeText(this, R.string.setting_command_success, Toast.LENGTH_SHORT).show();
            wdrStatus.setText(wdrSwitch.isChecked() ? R.string.status_yes : R.string.status_no);
        } else {
            Toast.makeText(this, R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setMirrorCallback(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, R.string.setting_command_success, Toast.LENGTH_SHORT).show();
            mirrorStatus.setText(mirrorSwitch.isChecked() ? R.string.status_yes : R.string.status_no);
        } else {
            Toast.makeText(this, R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void setFlipCallback(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, R.string.setting_command_success, Toast.LENGTH_SHORT).show();
            flipStatus.setText(flipSwitch.isChecked() ? R.string.status_yes : R.string.status_no);
        } else {
            Toast.makeText(this, R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setVideoParamesCaqllBack(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, R.string.setting_command_success, Toast.LENGTH_SHORT).show();
            // On success the label follows the spinner's current item, the same way
            // getVideoStatusCallBack reads it.
            recordMode.setText(modeSetSpinner.getSelectedItem().toString());
        } else {
            Toast.makeText(this, R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener() {
        modeSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                         // The spinner position i is passed as the mode
                                                         // value, not the item text.
                                                         presenter.setVideoModel(i);
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> adapterView) {

                                                     }
                                                 }
        );

        wdrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked maps to 1 and unchecked to 0, the same encoding getVideoStatusCallBack
                // reads.
                int i = b == false ? 0 : 1;
                presenter.setWdrState(i);
            }
        });
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int i = b == false ? 0 : 1;
                presenter.setMirrorState(i);

            }
        });
        flipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int i = b == false ? 0 : 1;
                presenter.setFilpState(i);

            }
        });
    }


}
