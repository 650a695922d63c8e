/*
 * Reads and changes the drone's recording settings once OnServiceConnected hands the presenter its
 * device handle and asks for the capability. The modes and the current mode arrive in
 * getRecordCapabilityCallBack, and the record flag, loop flag and length arrive in
 * getRecordStateCallBack. The state is shown first, and the listeners are attached only a second
 * later, so each later user change becomes one presenter call. Every set result shows as a success
 * or failure toast, and a successful mode change also updates the mode label.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dormenix.presenter.SettingRecordPresenter;
import com.dormenix.presenter.inter.SettingRecordView;
import com.dormenix.ui.BaseActivity;
import com.rt_ufo_together.R;

import java.util.ArrayList;

/**
 * The drone's recording settings: recording on the card, loop recording, the loop length in
 * minutes and the recording mode its capability offers.
 */
public class SettingRecordActivity extends BaseActivity implements SettingRecordView {

    /**
     * Loop lengths in minutes for the length spinner. A spinner position indexes this array both
     * when showing the drone's value and when sending a new one.
     */
    private static final String[] LENGTHS = {"1", "3", "5", "10"};

    Switch recordSwitch;
    Switch loopSwitch;
    Spinner lengthSpinner;
    Spinner modeSpinner;
    TextView recordMode;
    SettingRecordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_record);
        setTitle(R.string.record_setting);
        recordSwitch = (Switch) findViewById(R.id.record_switch);
        loopSwitch = (Switch) findViewById(R.id.loop_switch);
        lengthSpinner = (Spinner) findViewById(R.id.length_spinner);
        modeSpinner = (Spinner) findViewById(R.id.mode_spinner);
        recordMode = (TextView) findViewById(R.id.record_mode);
        lengthSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LENGTHS));
        presenter = new SettingRecordPresenter(this);
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getRecordCapability();
    }

    @Override
    public void getRecordCapabilityCallBack(String[] stringArrays, int modePosition) {
        // Null entries are dropped, so spinner positions can differ from array indexes. For
        // example, {"A", null, "B"} gives a spinner of A and B, and the mode at index 2 sits at
        // spinner position 1.
        ArrayList<String> modes = new ArrayList<>();
        for (String mode : stringArrays) {
            if (mode != null) {
                modes.add(mode);
            }
        }
        modeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes));
        // modePosition indexes the raw array, so it is checked against the array's length and for
        // null before use, and the matching spinner position is looked up by value.
        if (modePosition < stringArrays.length && stringArrays[modePosition] != null) {
            recordMode.setText(stringArrays[modePosition]);
            modeSpinner.setSelection(modes.indexOf(stringArrays[modePosition]));
        }
    }

    @Override
    public void getRecordStateCallBack(double recStatus, int loopRecord, int recLength) {
        // Each flag counts as on only when it equals exactly 1.
        recordSwitch.setChecked(recStatus == 1);
        loopSwitch.setChecked(loopRecord == 1);
        // Selects the entry whose text equals the length; a length not in LENGTHS, such as 7,
        // leaves the spinner unchanged.
        for (int i = 0; i < LENGTHS.length; i++) {
            if (LENGTHS[i].equals(String.valueOf(recLength))) {
                lengthSpinner.setSelection(i);
            }
        }
        // Listeners come a second later, so restoring the state sends nothing back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        }, 1000);
    }

    /**
     * Runs once per getRecordStateCallBack, and each setter replaces any earlier listener on that
     * widget.
     */
    private void setListener() {
        recordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setRecordState(isChecked ? 1 : 0);
            }
        });
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setLoopRecordState(isChecked ? 1 : 0);
            }
        });
        lengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends the minutes as a number, so position 3 sends 10.
                presenter.setLoopRecordLength(Integer.parseInt(LENGTHS[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends the spinner position; setRecordModelCallBack later copies the selected
                // entry's text into the mode label.
                presenter.setRecordModel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The same pair of toasts serves every set result.
     */
    private void showResult(boolean isSuccess) {
        Toast.makeText(this, isSuccess ? R.string.setting_command_success : R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setRecordStateCallBack(boolean isRecordOk) {
        showResult(isRecordOk);
    }

    @Override
    public void setLoopRecordStateCallBack(boolean isLoopRecordOk) {
        showResult(isLoopRecordOk);
    }

    @Override
    public void setLoopRecordLengthCallBack(boolean isLoopRecordLength) {
        showResult(isLoopRecordLength);
    }

    @Override
    public void setRecordModelCallBack(boolean isSetRecordModeSuc) {
        showResult(isSetRecordModeSuc);
        // The label follows the spinner only after success, so after a failure it still shows the
        // last mode the drone reported.
        if (isSetRecordModeSuc) {
            recordMode.setText(modeSpinner.getSelectedItem().toString());
        }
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
