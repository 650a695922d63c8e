/*
 * Application settings screen backed by SharedPreferenceUtils. onCreate binds the views, then
 * initUI fills the two spinners from fixed string arrays, reads each stored setting and shows it
 * in the matching switch, radio button, text view or spinner. Only after a 1000 ms delay does it
 * call setListener. setListener attaches handlers that write each change straight back to
 * preferences. Some handlers also update Const.ip, push the command line type to RTDeviceCmd, or
 * talk to the RVS device through UAVNative. deleteAll removes the thumbnail folders when the cache
 * row is tapped.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dash.Const;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.bravador.UAVNative;
import com.dormenix.other.SharedPreferenceUtils;

import java.io.File;

/**
 *This activity is responsible for setting various parameters*/
public class SettingAppActivity extends AppCompatActivity {

    TextView recordLength;
    Spinner recordLengthSpinner;
    TextView contiunsPicCount;
    Spinner countinusPicCountSpinner;
    Switch ivDropswitch;
    Switch stAudioSwith;
    Switch liveLineSwitch;
    Switch ivAutoFixSwitch;
    Switch ivRvsSwitch;
    TextView connectDevice;
    EditText etIp;
    EditText etCacheFrameNum;
    Button checkbox;
    TextView tvLiveLineSet;
    //连接方式的单选按钮
    RadioGroup radioGroup;
    //命令线路的不同获取方式
    RadioGroup radioGroupLine;
    RadioButton rbTcp;
    RadioButton rbUdp;
    RadioButton rbIpcamLine;
    RadioButton rbSonixLine;
    RadioButton rbAotoLine;
    //RVS接口切换
    RadioGroup radioGroupRvs;
    RadioButton rbRvsIo;
    RadioButton rbRvsuart;
    Button btnSave;
    RelativeLayout tvCacle;
    TextView tvAutoFixSet;
    TextView tvRvsState;
    /**
     * Burst-count choices, where spinner position i holds the count i+1. initUI relies on this
     * when it selects position takePicCount - 1, and the spinner listener parses the entry back
     * into the stored int.
     */
    private String coutinus_pic[] = {"1", "2", "3", "4", "5"};
    /**
     * Record-length choices. The switch in initUI maps each stored value to its index here, for
     * example 10 to position 3, so this array and those cases must stay in step.
     */
    private String record_length_set[] = {"1", "3", "5", "10", "30"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app);
        recordLength = (TextView) findViewById(R.id.record_length);
        recordLengthSpinner = (Spinner) findViewById(R.id.record_length_spinner);
        contiunsPicCount = (TextView) findViewById(R.id.contiuns_pic_count);
        countinusPicCountSpinner = (Spinner) findViewById(R.id.countinus_pic_count_spinner);
        ivDropswitch = (Switch) findViewById(R.id.iv_dropswitch);
        stAudioSwith = (Switch) findViewById(R.id.iv_audiowitch);
        connectDevice = (TextView) findViewById(R.id.connect_device);
        etIp = (EditText) findViewById(R.id.et_ip);
        checkbox = (Button) findViewById(R.id.checkbox);
        rbTcp = (RadioButton) findViewById(R.id.rb_tcp);
        rbUdp = (RadioButton) findViewById(R.id.rb_udp);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbIpcamLine = (RadioButton) findViewById(R.id.rb_ipcamLine);
        rbSonixLine = (RadioButton) findViewById(R.id.rb_sonixLine);
        rbAotoLine = (RadioButton) findViewById(R.id.rb_aotoLine);
        radioGroupLine = (RadioGroup) findViewById(R.id.radioGroupLine);
        tvCacle= (RelativeLayout) findViewById(R.id.tv_cacle);
        etCacheFrameNum= (EditText) findViewById(R.id.et_cacheFrameNum);
        btnSave= (Button) findViewById(R.id.btn_save);
        tvLiveLineSet= (TextView) findViewById(R.id.tv_liveLine_set);
        liveLineSwitch= (Switch) findViewById(R.id.liveLineSwitch);
        ivAutoFixSwitch= (Switch) findViewById(R.id.iv_autoFixSwitch);
        tvAutoFixSet= (TextView) findViewById(R.id.tv_autoFix_set);
        tvRvsState= (TextView) findViewById(R.id.tv_rvsState);
        ivRvsSwitch= (Switch) findViewById(R.id.iv_rvsSwitch);
        radioGroupRvs= (RadioGroup) findViewById(R.id.radioGroupRvs);
        rbRvsIo= (RadioButton) findViewById(R.id.rvs_io);
        rbRvsuart= (RadioButton) findViewById(R.id.rvs_uart);
        setTitle(R.string.application);
        initUI();
    }

    /**
     * Restores the saved state into the widgets before any listener exists, so setting checked
     * states and spinner selections here writes nothing back to preferences.
     */
    public void initUI() {
        /**
         * 设置连拍数
         */
        ArrayAdapter<String> continusPicAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, coutinus_pic);
        countinusPicCountSpinner.setAdapter(continusPicAdapter);
        /**
         * 设置录像长度
         */
        ArrayAdapter<String> minList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, record_length_set);
        recordLengthSpinner.setAdapter(minList);
        /**
         * 从SharedPreferences中获取录像时长状态、连拍数量和丢帧策略、网络连接状态、命令线路类型、
         * 缓存帧数、音频开关、直播线路、是否开启自动修复拉流缓存、RVS的接收状态
         *
         */
        int recordLeng = SharedPreferenceUtils.getRecordLength(this);
        int takePicCount = SharedPreferenceUtils.getTakePicCount(this);
        boolean isDrop = SharedPreferenceUtils.getDropflagStatus(this);
        int socketModel = SharedPreferenceUtils.getSocketModel(this);
        int cmdLineType = SharedPreferenceUtils.getCmdLineType(this);
        int cacheFrame = SharedPreferenceUtils.getCacheFrame(this);
        boolean isOpenAudio = SharedPreferenceUtils.getEnableAudio(this);
        int liveLine = SharedPreferenceUtils.getLiveLine(this);
        boolean isAutoFixCache = SharedPreferenceUtils.getAutoFixCache(this);
        boolean isEnableRvs = SharedPreferenceUtils.getRvsRecevieState(this);
        WifiManager mwifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
        // WifiManager returns the SSID wrapped in double quotes, for example "Cam" with the quotes
        // included. The quotes are stripped so the plain name is shown.
        String ssid = mwifiManager.getConnectionInfo().getSSID().replace("\"", "");
        recordLength.setText(recordLeng + "");
        contiunsPicCount.setText(takePicCount + "");
        ivDropswitch.setChecked(isDrop);
        stAudioSwith.setChecked(isOpenAudio);
        connectDevice.setText(ssid);
        etCacheFrameNum.setText(cacheFrame + "");
        if(isEnableRvs){
            ivRvsSwitch.setChecked(true);
            tvRvsState.setText(R.string.open);
        }else {
            ivRvsSwitch.setChecked(false);
            tvRvsState.setText(R.string.close);
        }
        // A stored liveLine of 1 means the main stream. Any other value, including 0 from the
        // switch, shows the sub stream.
        if (liveLine == 1) {
            tvLiveLineSet.setText(R.string.liveMainLine);
            liveLineSwitch.setChecked(true);
        } else {
            tvLiveLineSet.setText(R.string.liveSubLine);
            liveLineSwitch.setChecked(false);
        }
        // socketModel 1 selects TCP. Every other value falls back to UDP, matching the 1/0 that
        // the radioGroup listener writes.
        if (socketModel == 1) {
            rbTcp.setChecked(true);
        } else {
            rbUdp.setChecked(true);
        }
        if (isAutoFixCache) {
            ivAutoFixSwitch.setChecked(true);
            tvAutoFixSet.setText(R.string.open);
        } else {
            ivAutoFixSwitch.setChecked(false);
            tvAutoFixSet.setText(R.string.close);
        }

        // The command line codes are 2 for ipcam, 1 for sonix and anything else for auto. These
        // are the same codes the radioGroupLine listener stores and hands to RTDeviceCmd.
        if (cmdLineType == 2) {
            rbIpcamLine.setChecked(true);
        } else if (cmdLineType == 1) {
            rbSonixLine.setChecked(true);
        } else {
            rbAotoLine.setChecked(true);
        }
        /**
         * 依据SharedPreferences的状态是设置确该使用哪一项
         */
        switch (recordLeng) {
            case 1:
                recordLengthSpinner.setSelection(0);
                break;
            case 3:
                recordLengthSpinner.setSelection(1);
                break;
            case 5:
                recordLengthSpinner.setSelection(2);
                break;
            case 10:
                recordLengthSpinner.setSelection(3);
                break;
            case 30:
                recordLengthSpinner.setSelection(4);
                break;
        }
        // Converts the count to an index, so a stored 3 selects position 2, whose entry is "3".
        countinusPicCountSpinner.setSelection(takePicCount - 1);

        etIp.setText(SharedPreferenceUtils.getIP(this));

        // The Handler is created on the UI thread, so setListener runs there one second later.
        // Listeners attached then do not see the programmatic setChecked and setSelection calls
        // made above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        }, 1000);
    }

    /**
     * Each handler saves as soon as its widget changes. The IP and the cache frame count are the
     * exceptions, since they are saved only when their buttons are pressed.
     */
    public void setListener() {
        //设置录像长度的值
        recordLengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes record_length_set, so picking position 3 stores the int 10 and
                // shows "10".
                SharedPreferenceUtils.setRecordLength(getApplicationContext(), Integer.parseInt(record_length_set[position]));
                recordLength.setText(""+record_length_set[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //设置连拍数量的值
        countinusPicCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking position 0 stores 1 and shows "1", keeping the position = count - 1 rule
                // used in initUI.
                SharedPreferenceUtils.setTakePicCount(getApplicationContext(), Integer.parseInt(coutinus_pic[position]));
                contiunsPicCount.setText(""+coutinus_pic[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //开关是否丢帧
        ivDropswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceUtils.setDropflagStatus(getApplicationContext(), isChecked);
                if (isChecked) {
                    Toast.makeText(getApplication(), "过滤", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplication(), "不过滤", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //设置音频是否开启
        stAudioSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The audio toggle writes the same value to two separate preference entries, so
                // both always agree after a change here.
                SharedPreferenceUtils.setEnableAudio(getApplicationContext(), isChecked);
                SharedPreferenceUtils.setAudioOpenState(getApplicationContext(), isChecked);
                if (isChecked) {
                    Toast.makeText(getApplication(), "开启", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplication(), "关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 的获取用户自定义IP地址
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = etIp.getText().toString();
                // Text that is empty or only spaces resets the address to the built-in default.
                // Any other text is stored as typed, spaces included.
                if (ip.trim().equals("")) {
                    // Const.ip and the stored preference are set together, so the in-memory
                    // address and the saved one hold the same value.
                    Const.ip = "192.168.234.1";
                    SharedPreferenceUtils.setIP(getApplicationContext(), Const.ip);
                } else {
                    Const.ip = ip;
                    SharedPreferenceUtils.setIP(getApplicationContext(), ip);
                }

                Toast.makeText(getApplication(), "ip=" + ip + "设置成功", Toast.LENGTH_SHORT).show();
            }
        });
        //设置缓存帧的数量
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // parseInt throws NumberFormatException on empty or non-numeric text such as
                    // "12a". The catch below reports failure and nothing is stored. A signed value
                    // such as "-5" parses and is saved.
                    int i= Integer.parseInt(etCacheFrameNum.getText().toString());
                    SharedPreferenceUtils.setCacheFrame(getApplicationContext(),i);
                    Toast.makeText(getApplication(),"缓存帧数为"+i+" 设置成功",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplication(),"设置失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //连接方式单选按钮的事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb_tcp stores 1. Any other checked id stores 0, which initUI reads back as
                // UDP.
                if (checkedId == R.id.rb_tcp) {
                    Toast.makeText(getApplication(), "TCP", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setSocketModel(getApplicationContext(), 1);
                } else {
                    Toast.makeText(getApplication(), "UDP", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setSocketModel(getApplicationContext(), 0);
                }
            }
        });
        //控制线路类型的单选按钮事件
        radioGroupLine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // cmdLine starts at 0 (auto). If checkedId matches none of the three ids, for
                // example -1 after the group is cleared, no preference is written but RTDeviceCmd
                // still receives 0.
                int cmdLine = 0;
                if (checkedId == R.id.rb_aotoLine) {
                    Toast.makeText(getApplication(), "Auto获取", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setCmdLineType(getApplication(), 0);
                    cmdLine = 0;
                } else if (checkedId == R.id.rb_ipcamLine) {
                    Toast.makeText(getApplication(), "L线路", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setCmdLineType(getApplication(), 2);
                    cmdLine = 2;
                } else if (checkedId == R.id.rb_sonixLine) {
                    Toast.makeText(getApplication(), "S线路", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setCmdLineType(getApplication(), 1);
                    cmdLine = 1;
                }
                // Pushes the new type to RTDeviceCmd at once, in addition to saving it, so the
                // change does not wait for a restart.
                RTDeviceCmd.setCmdLineType(cmdLine);
            }
        });
        //清除缓存按钮监听事件
        tvCacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the thumbnail folders on disk first, then empties ImageLoader's disk and
                // memory caches. This keeps cached bitmaps of the deleted thumbnails from being
                // shown again.
                deleteAll(new File(Const.PHONE_RECORD_THUMBNAIL_PATH));
                deleteAll(new File(Const.PHONE_PIC_THUMBNAIL_PATH));

                ImageLoader.getInstance().clearDiskCache();

                ImageLoader.getInstance().clearMemoryCache();

                Toast.makeText(getApplication(),"清楚完毕",Toast.LENGTH_SHORT).show();
            }
        });
        // Stores 1 for the main stream and 0 for the sub stream, the same codes initUI tests with
        // liveLine == 1.
        liveLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplication(), "主码流", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setLiveLine(getApplication(), 1);
                    tvLiveLineSet.setText(R.string.liveMainLine);
                } else {
                    SharedPreferenceUtils.setLiveLine(getApplication(), 0);
                    tvLiveLineSet.setText(R.string.liveSubLine);
                    Toast.makeText(getApplication(), "子码流", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivAutoFixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplication(), "开启", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setAutoFixCache(getApplication(), true);
                    tvAutoFixSet.setText(R.string.open);
                } else {
                    SharedPreferenceUtils.setAutoFixCache(getApplication(), false);
                    tvAutoFixSet.setText(R.string.close);
                    Toast.makeText(getApplication(), "关毕", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only the stored RVS receive flag and the label change here. No device call is made when
        // this switch toggles.
        ivRvsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplication(), "开启", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setRvsRecevieState(getApplication(), true);
                    tvRvsState.setText(R.string.open);
                } else {
                    SharedPreferenceUtils.setRvsRecevieState(getApplication(), false);
                    tvRvsState.setText(R.string.close);
                    Toast.makeText(getApplication(), "关毕", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Switching the RVS interface takes three steps: connect now, then after 500 ms send the
        // choice (0 = io, 1 = uart) and disconnect. The toast asks the user to power-cycle the
        // device afterwards.
        radioGroupRvs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A connection is opened every time a radio in this group becomes checked. The
                // delayed task below always closes it.
                UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, 2, 0);
                // line stays 0 (io) unless rvs_uart is the checked id.
                int line = 0;
                if (checkedId == R.id.rvs_io) {
                    Toast.makeText(getApplication(), "io口", Toast.LENGTH_SHORT).show();
                    line = 0;
                } else if (checkedId == R.id.rvs_uart) {
                    Toast.makeText(getApplication(), "串口", Toast.LENGTH_SHORT).show();
                    line = 1;
                }
                // line is reassigned above, so it is copied into a final local that the anonymous
                // Runnable can capture.
                final int finalLine = line;
               // Posting on radioGroup's view runs the task on the UI thread after 500 ms. Any
               // attached view would serve.
               radioGroup.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       Toast.makeText(getApplication(), "请过3秒后断电重启", Toast.LENGTH_SHORT).show();
                       UAVNative.RVSTSwitchIoArUart(finalLine);
                       UAVNative.RVSTDisConnect();
                   }
               },500);

            }
        });
    }
    /**
     * Depth-first delete. A missing path returns at once and a file is deleted directly. A
     * directory has its children removed first, because File.delete cannot remove a non-empty
     * directory.
     */
    public void deleteAll(File path) {
        if (!path.exists())
            return ;
        if (path.isFile()) {
            path.delete();
            Log.d("test", "delete:" + path.getAbsolutePath());
            return ;
        }
        File[] files = path.listFiles();
        // listFiles returns null when the directory cannot be read. In that case nothing inside is
        // touched and the directory itself is kept.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteAll(files[i]);
            }
            path.delete();
            Log.d("test", "delete:" + path.getAbsolutePath());
        }
    }
}
