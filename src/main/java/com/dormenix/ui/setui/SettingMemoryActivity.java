/*
 * Shows the memory card's total and remaining space and offers a format button. After binding,
 * OnServiceConnected hands the command helper to the presenter and requests the space, which comes
 * back through getSDSpaceCallBack.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.SettingMemoryPresenter;
import com.dormenix.presenter.inter.SettingMemoryView;
import com.dormenix.ui.BaseActivity;

public class SettingMemoryActivity extends BaseActivity implements SettingMemoryView {
    TextView tvSpace;
    TextView tvShengyu;
    Button btnFormat;
    SettingMemoryPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_memory);
        setTitle(R.string.memory_card);
        presenter =new SettingMemoryPresenter(this);
        tvSpace = (TextView) findViewById(R.id.tv_space);
        tvShengyu = (TextView)findViewById(R.id.tv_shengyu);
        btnFormat = (Button) findViewById(R.id.btn_format);
        // A tap sends formatSD at once, with no confirmation dialog.
        btnFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.formatSD();
            }
        });
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getSDSpace();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
        unBund();
    }

    @Override
    public void getSDSpaceCallBack(int error,double space, double totalSpace) {
        // Two error codes each show their own toast and leave the labels unchanged. Any other
        // code, including 0, shows the sizes.
        if(error == 0x03){
            Toast.makeText(this,R.string.please_input_sdcard,Toast.LENGTH_SHORT).show();
        }else if(error == 0x10){
            Toast.makeText(this,R.string.sd_card_type_error,Toast.LENGTH_SHORT).show();
        }else {
            // For example, space 40 and totalSpace 32.0 show "32.0 GB" and "12.8 GB", since 40 /
            // 100 × 32 = 12.8, formatted to one decimal.
            tvSpace.setText(totalSpace+" GB");
            // space is a percentage of totalSpace
            tvShengyu.setText(String.format("%.1f", (float) space / 100.0F * totalSpace) + " GB");
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }

}
