/*
 * Drives the device settings screen: doBund binds the service, and when OnServiceConnected runs it
 * hands rtDeviceCmdUtils to the presenter and asks for the device parameters.
 * getDeviceParamsCallBack fills the version labels and power frequency, then attaches every
 * listener one second later, so no setting can be sent before the device has reported its state.
 * User actions go to SettingDevicePresenter, and its results come back through the
 * SettingDeviceView callbacks below, which show toasts and dialogs or update labels. In onDestroy
 * the presenter is detached and the service unbound.
 */
package com.dormenix.ui.setui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.SettingDevicePresenter;
import com.dormenix.presenter.inter.SettingDeviceView;
import com.dormenix.ui.BaseActivity;
import com.dormenix.ui.wedget.OSDDialog;

public class SettingDeviceActivity extends BaseActivity implements SettingDeviceView {

    TextView powerFrequency;// 电源频率
    Spinner powerFrquencySpinner;//电源频率选择
    RelativeLayout setWifiLayout;//设置wifi
    RelativeLayout setOsdLayout;//设置osd
    TextView txtIqVersion;
    TextView txtFwVersion;
    RelativeLayout upgradeLayout;//固件升级
    RelativeLayout layoutReset;//恢复出厂设置
    RelativeLayout layoutSyncTime;//同步时间


    /**
     * A spinner position maps straight to the frequency sent: position 0 sends 50 and position 1
     * sends 60. getDeviceParamsCallBack relies on this same order.
     */
    String[] frequency_set = new String[]{"50", "60"};
    SettingDevicePresenter presenter;
    ProgressDialog progressDialog = null;
    /**
     * One dialog instance is reused for every OSD request, and setOSDStatusCallBack moves its
     * switch after the device answers.
     */
    OSDDialog osdDialog = new OSDDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_device);
        setTitle(R.string.device);

        powerFrequency = (TextView) findViewById(R.id.power_frequency);
        powerFrquencySpinner = (Spinner) findViewById(R.id.power_frquency_spinner);
        setWifiLayout = (RelativeLayout) findViewById(R.id.set_wifi_layout);
        setOsdLayout = (RelativeLayout) findViewById(R.id.set_osd_layout);

        txtIqVersion = (TextView) findViewById(R.id.txt_iq_version);
        txtFwVersion = (TextView) findViewById(R.id.txt_fw_version);
        upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout);
        layoutReset = (RelativeLayout) findViewById(R.id.layout_reset);
        layoutSyncTime = (RelativeLayout) findViewById(R.id.layout_syncTime);
        presenter = new SettingDevicePresenter(this);
        ArrayAdapter<String> frequencyList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frequency_set);
        powerFrquencySpinner.setAdapter(frequencyList);
        // The spinner starts on 50 until the device reports its real value; no listener is set
        // yet, so this selection sends nothing.
        powerFrquencySpinner.setSelection(0, true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("。。。");
        // Binding comes after the presenter and views are set up, since OnServiceConnected and the
        // callbacks it leads to use them.
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        // The command helper is handed over before getDeviceParmas so the presenter has it for
        // that first request.
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getDeviceParmas();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
        unBund();
    }

    @Override
    public void getDeviceParamsCallBack(int powerfrequency, String iqversion, String fwversion) {
        txtIqVersion.setText(iqversion);
        txtFwVersion.setText(fwversion);
        // Any value other than 50 selects 60; for example a reported 0 shows "60".
        if (powerfrequency == 50) {
            powerFrquencySpinner.setSelection(0, true);
        } else {
            powerFrquencySpinner.setSelection(1, true);
        }
        // The label is read back from the spinner, so it shows one of the two entries rather than
        // the raw number.
        powerFrequency.setText(powerFrquencySpinner.getSelectedItem().toString());

        // The listeners are attached a second after the programmatic setSelection calls above, so
        // those selections are not sent back to the device as a new frequency. Until then, taps on
        // the Wi-Fi, OSD, upgrade, reset and sync rows do nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        }, 1000);
    }

    private void setListener() {
        powerFrquencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking the second entry parses "60" and sends 60.
                presenter.setPowerFrequency(Integer.parseInt(frequency_set[i]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), SettingWifiActivity.class));
            }
        });

        setOsdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.getOSDStatus();
            }
        });

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.updateFw();
            }
        });
        layoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Factory reset goes through a confirmation dialog first; only its positive button
                // calls resetDevice.
                showWarnDialog();
            }
        });

        layoutSyncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.SyncTime();
            }
        });
    }

    /**
     * Shown after either updateCallBack or uploadCallBack succeeds; OK simply closes it.
     */
    private void showSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upgrade_fw_success);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    public void showWarnDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.warning_title);
        builder.setMessage(R.string.restore_factory_settings);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.resetDevice();
            }
        });
        builder.create().show();
    }
    @Override
    public void setPowerFrequencyCallBack(boolean isSuccess) {
        // On success the label takes the spinner's current choice. On failure the label keeps its
        // old text while the spinner still shows the new pick.
        if (isSuccess) {
            Toast.makeText(this, R.string.setting_command_success, Toast.LENGTH_SHORT).show();
            powerFrequency.setText(powerFrquencySpinner.getSelectedItem().toString());
        } else {
            Toast.makeText(this, R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateCallBack(boolean isSuccess) {
        // Both outcomes dismiss the progress dialog. Success adds a confirmation dialog and
        // failure adds a toast.
        if (isSuccess) {
            progressDialog.dismiss();
            showSureDialog();
        } else {
            Toast.makeText(this, R.string.send_fw_fail, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    @Override
    public void uploadCallBack(boolean isSuccess) {
        if (isSuccess) {
            progressDialog.dismiss();
            showSureDialog();
        } else {
            Toast.makeText(this, R.string.upgrade_fw_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    @Override
    public void uploadingCallBack() {
        // The same progress dialog is shared by update and upload; each result dismisses it.
        progressDialog.show();
    }

    @Override
    public void getOSDStatusCallBack(int osd, String txt_osd) {
        // The info is set before showing. The listener is set again on each call, after show, and
        // it passes switch changes and new OSD text from the dialog to the presenter.
        osdDialog.setOSDInfo(osd, txt_osd);
        osdDialog.show(getSupportFragmentManager(), "osdDialog");
        osdDialog.setOnOSDListener(new OSDDialog.OnOSDListener() {
            @Override
            public void onOSDStateChange(int isOpen) {
                presenter.setOSDStatue(isOpen);
            }

            @Override
            public void onOSDSetString(String osdString) {
                presenter.setOSDString(osdString);
            }
        });
    }

    @Override
    public void setOSDStatusCallBack(int status) {
        // The switch moves only to the state the device reports back, and the success toast is
        // shown whatever that status is.
        osdDialog.setSwitch(status);
        Toast.makeText(this, R.string.setting_command_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setOSDStringCallBack(boolean b) {
        if (b) {
            // Both branches post their toast through runOnUiThread, so this callback works
            // whichever thread calls it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingDeviceActivity.this, getString(R.string.send_file_finish), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingDeviceActivity.this, getString(R.string.send_command_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void resetToDefauleCallBack(boolean b) {
        // Only a toast reports the result; no view on this screen changes.
        if(b){
            Toast.makeText(this, getString(R.string.reset_to_default_succcess), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, getString(R.string.reset_to_default_fail), Toast.LENGTH_SHORT).show();
        }
    }


}
