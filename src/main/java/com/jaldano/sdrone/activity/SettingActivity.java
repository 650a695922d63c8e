/*
 * Settings screen that mirrors SaveData preferences in four switches, resets trim values, and
 * shows or formats the TF card through SettingMemoryPresenter. Row taps forward to their switch,
 * and every switch change is written straight back to SaveData. Card queries run only after the
 * base activity's service connection, once the presenter receives rtDeviceCmdUtils, and answers
 * arrive through getSDSpaceCallBack. When FH is true, no card space is requested and formatting
 * shows a failure message.
 */
package com.jaldano.sdrone.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dormenix.presenter.SettingMemoryPresenter;
import com.dormenix.presenter.inter.SettingMemoryView;
import com.dormenix.ui.BaseActivity;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.utils.ControlUtil;
import com.jaldano.sdrone.utils.SaveData;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SettingMemoryView {

    private ImageView back;
    private Switch swcRight, swcRing, swcSave, swcView;
    private LinearLayout llReset, llRing, llRight, llSave, llView, tfFormat;
    private CheckBox cbSet;
    private SeekBar sbAng, sbSpeed;
    private TextView tv_appVersion;
    private TextView tv_tfInfo;
    boolean isHaveSDCard=false;
    SettingMemoryPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_set);
        presenter=new SettingMemoryPresenter(this);
        InitView();
        bindOnclik();
        doBund();
        try {
            // getBooleanExtra returns false when the extra is absent, so settings reached without
            // FH behave as non-FH.
            isFh=getIntent().getBooleanExtra("FH",false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    Boolean isFh=false;
    public void InitView() {
        back = (ImageView) findViewById(R.id.back);
        llReset = (LinearLayout) findViewById(R.id.ll_reset);
        llRing = (LinearLayout) findViewById(R.id.ll_ring);
        llRight = (LinearLayout) findViewById(R.id.ll_right_hand);
        llSave = (LinearLayout) findViewById(R.id.ll_save);
        llView = (LinearLayout) findViewById(R.id.ll_720p);
        tfFormat = (LinearLayout) findViewById(R.id.tf_format);
        swcSave = (Switch) findViewById(R.id.swc_save);
        // Switches get their saved state here, before bindOnclik attaches listeners, so this
        // initial setChecked does not fire onCheckedChanged and rewrite SaveData.
        swcSave.setChecked(SaveData.getAutoSave());
        swcRight = (Switch) findViewById(R.id.swc_right_hand);
        swcRight.setChecked(SaveData.getRightHand());

        swcView = (Switch) findViewById(R.id.swc_720p);
        swcView.setChecked(SaveData.getView720p());

        swcRing = (Switch) findViewById(R.id.swc_ring);
        swcRing.setChecked(SaveData.getRing());

        tv_appVersion = (TextView) findViewById(R.id.tv_appVersion);
        tv_appVersion.setText("V"+getVersion());
        tv_tfInfo = (TextView) findViewById(R.id.tv_tfInfo);
    }

    private String getVersion() {
        PackageManager m = getPackageManager();
        try {
            return m.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The looked-up package is this app's own, so failure is treated as impossible.
            throw new AssertionError();
        }
    }

    public void bindOnclik() {
        back.setOnClickListener(this);
        llReset.setOnClickListener(this);
        llRing.setOnClickListener(this);
        llSave.setOnClickListener(this);
        llView.setOnClickListener(this);
        llRight.setOnClickListener(this);
        llRight.setOnClickListener(this);
        tfFormat.setOnClickListener(this);
        swcRing.setOnCheckedChangeListener(this);
        swcSave.setOnCheckedChangeListener(this);
        swcRight.setOnCheckedChangeListener(this);
        swcView.setOnCheckedChangeListener(this);

    }

    @Override
    public void OnServiceConnected() {
       //初始化获得TF卡数据
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        if(!isFh){
            presenter.getSDSpace();
        }else {
            tfFormat.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_reset:
                // Each trim value is reset to half its control range span, (MAX - MIN) / 2
                // rounded; for example, a span of 21 gives 10.5, which rounds to 11. Speed goes
                // back to 30.
                float csbhLR = Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN) / 2f);
                int csbhUD = Math.round((ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN) / 2f);
                float csbhSp = Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN) / 2f);
                SaveData.setCsbhLR(Math.round(csbhLR));
                SaveData.setCsbhUD(Math.round(csbhUD));
                SaveData.setCsbhSP(Math.round(csbhSp));
                SaveData.setSpeed(30);
                Toast.makeText(SettingActivity.this, R.string.reset_to_default_succcess, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_right_hand:
                // performClick toggles the switch, which fires onCheckedChanged and saves the new
                // value, so tapping the row behaves like tapping the switch.
                swcRight.performClick();
                break;
            case R.id.ll_ring:
                swcRing.performClick();
                break;
            case R.id.ll_save:
                swcSave.performClick();
                break;
            case R.id.ll_720p:
                swcView.performClick();
                break;
            case R.id.tf_format:

                if (!isHaveSDCard){
                }
                // Non-FH devices format through the presenter; FH devices get the format-failure
                // message without any request.
                if(!isFh){
                     presenter.formatSD();
                    break;
                }
                Toast.makeText(SettingActivity.this, R.string.format_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swc_right_hand:
                SaveData.setRightHand(isChecked);
                break;
            case R.id.swc_ring:
                SaveData.setRing(isChecked);
                break;
            case R.id.swc_save:
                SaveData.setAutoSave(isChecked);
                break;
            case R.id.swc_720p:
                SaveData.setView720p(isChecked);
                break;

        }
    }

    @Override
    public void getSDSpaceCallBack(int error, double space, double totalSpace) {
        Log.d("test","space = "+space+"   totalSpace = "+totalSpace);
        // isHaveSDCard is set true for every reply and cleared only for error 3; error 16 keeps it
        // true and shows the card-type message.
        isHaveSDCard=true;
        if (error==3){
            isHaveSDCard=false;
            Toast.makeText(SettingActivity.this, R.string.please_input_sdcard, Toast.LENGTH_SHORT).show();
        }else if(error==16){
            Toast.makeText(SettingActivity.this, R.string.sd_card_type_error, Toast.LENGTH_SHORT).show();
        }else {
            // space is handled as a percentage capped at 100 and then applied to totalSpace: space
            // 25 with totalSpace 16.0 gives 0.25 * 16, shown as "4.00 GB/16.00 GB".
            if(space>100){
                space=100;
            }
            float number= (float) space/100;
            tv_tfInfo.setText(String.format("%.2f",(number*totalSpace))+" GB/"+
                    String.format("%.2f",totalSpace)+" GB");
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // When the screen is destroyed, the presenter is detached and the service binding made by
        // doBund is released.
        super.onDestroy();
        presenter.dettach();
        unBund();
    }
}
