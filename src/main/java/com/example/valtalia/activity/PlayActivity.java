/*
 * Shows a device's live video and drives a simple control panel, with every device call going
 * through DeviceUtils. onCreate connects and sets up views and the EventBus, onResume starts
 * playback, onStop stops playback and any recording, and onDestroy stops the control loop and
 * unregisters. Device results arrive as EventBus events in onEventMainThread, which records the
 * playing state. Clicks go to onClick, which handles snapshots, recording and the 3D and rev
 * toggles. It also runs a ControlRun that asks its listener for a ControlBean, and adjusts four
 * numeric fields whose +/- limits changeControlScale narrows around 128.
 */
package com.example.valtalia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.valtalia.R;
import com.example.valtalia.bean.ControlBean;
import com.example.valtalia.bean.PlaneControlBean;
import com.example.valtalia.control.ControlRun;
import com.example.valtalia.control.onControlBeanLinster;
import com.example.valtalia.event.MyEvent;
import com.example.valtalia.network.BufferOut;
import com.example.valtalia.network.DeviceUtils;

import de.greenrobot.event.EventBus;

public class PlayActivity extends Activity implements View.OnClickListener{
    public static final String TAG = PlayActivity.class.getSimpleName();
    private EditText lrEdt;
    private EditText tbEdt;
    private EditText accEdt;
    private EditText rotateEdt;
    public RelativeLayout layout_preview;
    private ControlRun controlRun;

    public boolean is3Dmode;

    /**
     * Created on the main thread in onCreate, so the delayed flag resets in starRoll and
     * starBalance run on the UI thread.
     */
    private Handler handler;//一个handler对象，用来延时执行任务

    private PlaneControlBean  mControlBean;

    /**
     * Starts at 0, so the first back press is always far more than TIME_DIFF after it and only
     * shows the hint.
     */
    private long exitTime = 0;
    private static final long TIME_DIFF = 2000;// 两次按键的间隔时间(单位毫秒)

    private boolean    isConnectDevice = false;
    /**
     * Starts true, so snapshots, recording and the stop in onStop are allowed before the "playing"
     * event arrives.
     */
    private boolean    isPlaying       = true;//判断播放按钮是暂停还是播放
    protected boolean  isSaveVideo     = false;//判断是否开启录像
    private Button     save_video;
    /**
     * Holds 0 or 1; each rev click flips it and sends the new value.
     */
    public byte        mRevState       = 0;


    private Button scaleBtn;
    /**
     * Speed percentage, cycled 100 -> 30 -> 60 -> 100 by changeControlScale.
     */
    private int controlPercen=100;
    /**
     * Half-span around the centre value 128 at 100%.
     */
    private  int controlRange=128;
    /**
     * Lower and upper bounds for every +/- button; they start at 0 and 255 and are reset on each
     * scale change.
     */
    private int minNum=0;
    private int maxNum=255;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // Connects with fixed arguments at startup; this doesn't set isConnectDevice.
        DeviceUtils.connectDevice("admin", "admin", "0", false, "");

        // Must run before onResume, because startPlay uses the linearLayout found here.
        initView();//播放器初始化
        EventBus.getDefault().register(this);//注册eventBus，用来监听设备连接和搜索设备结果
        setScreanOn();//设置屏幕常亮

        handler = new Handler();
    }

    /**
     * 开始播放视频
     */
    public void startPlay() {
        DeviceUtils.startPlay(linearLayout,PlayActivity.this);
    }

    public void loading() {

    }

    public void loadEnd(){

    }

    public void snapSucc(){

    }

    public void initView() {

        this.linearLayout = (LinearLayout) findViewById(R.id.layOutVideo);
        Button screen_shot = (Button) findViewById(R.id.screen_shot);
        screen_shot.setOnClickListener(this);

        layout_preview = (RelativeLayout) findViewById(R.id.layout_preview);
        save_video = (Button) findViewById(R.id.save_video);
        save_video.setOnClickListener(this);

        mControlBean = new PlaneControlBean();

        // Builds a fresh 8-byte buffer on every call, with each byte set to 11; it does not read
        // the text fields or mControlBean.
        ControlBean controlBean=new ControlBean() {
            @Override
            public BufferOut getSendByte() {
                BufferOut bo=new BufferOut(8);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);
                bo.SetbyteToByteBuffer( (byte) 11);

                return bo;
            }
        };
        // The listener is asked for the bean whose bytes ControlRun sends while it is running.
        controlRun = new ControlRun(new onControlBeanLinster() {
            @Override
            public ControlBean getBean() {

              // Builds an extra buffer on each request only to log it.
              Log.d("control_bean",controlBean.getSendByte().toString());

                return  controlBean;
            }
        });
        // Passes 1000 to ControlRun as its duration.
        controlRun.setDurationTime(1000);

        scaleBtn = (Button) findViewById(R.id.btn_scale);
        scaleBtn.setOnClickListener(this);

        findViewById(R.id.btn_balance).setOnClickListener(this);
        findViewById(R.id.btn_roll).setOnClickListener(this);

        lrEdt = (EditText) findViewById(R.id.direction_lr);
        tbEdt = (EditText) findViewById(R.id.direction_fb);
        accEdt = (EditText) findViewById(R.id.accelerator);
        rotateEdt = (EditText) findViewById(R.id.rotate_lr);
        findViewById(R.id.show_control).setOnClickListener(this);

        findViewById(R.id.btn_clean_power).setOnClickListener(this);
        findViewById(R.id.lr_add).setOnClickListener(this);
        findViewById(R.id.power_add).setOnClickListener(this);
        findViewById(R.id.rotate_add).setOnClickListener(this);
        findViewById(R.id.tb_add).setOnClickListener(this);
        findViewById(R.id.lr_subtract).setOnClickListener(this);
        findViewById(R.id.tb_subtract).setOnClickListener(this);
        findViewById(R.id.powr_subtract).setOnClickListener(this);
        findViewById(R.id.rotate_subtract).setOnClickListener(this);

        findViewById(R.id.rev).setOnClickListener(this);

        findViewById(R.id.device_info).setOnClickListener(this);
        findViewById(R.id.btn_3d).setOnClickListener(this);


    }
    /**
     * 设置屏幕常亮
     */
    private void setScreanOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }



    @Override
    protected void onResume() {
        startPlay();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loading();
        /*********************退出app时对于写法可以放在activity的destory方法中***********************************/
        if (isPlaying) {
            // Stops the stream whenever the flag is set, which it is from the start.
            DeviceUtils.stopPlay();
        }
        if (isSaveVideo) {
            DeviceUtils.stopSaveMp4Video();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the control loop only if it is running, so it does not outlive the activity.
        if (controlRun.isSendControl()) {
            controlRun.stop();
        }
        EventBus.getDefault().unregister(this);/*退出时解绑eventbus*/
    }

    /**
     * 接收设备搜索结果，若接收到可用数据，则连接设备
     *
     * @param myEvent 自定义
     */
    public void onEventMainThread(MyEvent myEvent) {
        /*连接设备*/
        if (myEvent.get_string().equals("com.auvilink.nearby.device")) {
            Bundle bundle = myEvent.get_bundle();
            String deviceId = bundle.getString("deviceId");
            String deviceIp = bundle.getString("deviceIp");
            // The startup connect leaves this false, so the first nearby-device event sends one
            // more connect and later events are ignored; the id and IP read above are not passed
            // on.
            if (!isConnectDevice) {
                DeviceUtils.connectDevice("admin", "admin", "0", false, "");
                isConnectDevice = true;
            }

        }
        /*实时回调实时流流量*/
        if (myEvent.get_string().equals("com.auvilink.flow.rate")) {
            Bundle bundle = myEvent.get_bundle();
            Log.d("onEvent", "bundle.getInt(\"flowRate\")" + bundle.getInt("flowRate") + "KB/S");
        }
        /***********实时流播放成功**********/
        if (myEvent.get_string().equals("com.auvilink.playing")) {
            // Marks the stream as started so snapshot and record clicks are acted on.
            isPlaying = true;
            loadEnd();
        }

        if (myEvent.get_string().equals("com.auvilink.short.success")) {
            Log.d("onEvent", "截屏成功");
            snapSucc();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.screen_shot) {
            if (isPlaying) {//判断播放器是否初始化
                // Names the picture by the current time as year-month-day-hour-minute-second
                // joined by hyphens, so two shots within one second get the same name.
                String picName = android.text.format.DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
                DeviceUtils.saveImg("ValtaliaPlaneSdk", picName);
            }
        } else if (id == R.id.save_video) {
            if (isPlaying) {
                // Stops or starts recording and flips the flag only after the call, so the button
                // label and isSaveVideo stay in step.
                if (isSaveVideo) {
                    DeviceUtils.stopSaveMp4Video();
                    save_video.setText("保存录像");
                } else {
                    String videoName = android.text.format.DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
                    DeviceUtils.startSaveMp4Video("ValtaliaPlaneSdk", videoName);
                    save_video.setText("正在录像");
                }
                isSaveVideo = !isSaveVideo;
            }
        } else if (id == R.id.btn_scale) {
            changeControlScale();
        } else if (id == R.id.rev) {
            mRevState = (byte) (mRevState == 0 ? 1 : 0);
            DeviceUtils.sendRev(mRevState);

        } else if (id == R.id.btn_roll) {
            starRoll();
        } else if (id == R.id.btn_balance) {
            starBalance();
        } else if (id == R.id.show_control) {
            // One button both shows the panel and starts the send loop, or hides it and stops the
            // loop, keyed on whether ControlRun is sending.
            if (controlRun.isSendControl()) {
                findViewById(R.id.control_view).setVisibility(View.GONE);
                controlRun.stop();
            } else {
                findViewById(R.id.control_view).setVisibility(View.VISIBLE);
                controlRun.start();
            }
        } else if (id == R.id.btn_clean_power) {
            accEdt.setText("0");
        } else if (id == R.id.power_add) {// 加

            // Each +/- step moves by 1 and clamps to the current minNum..maxNum, e.g. 255 + 1
            // stays 255 at full scale.
            int power = Math.min(numberIn(accEdt) + 1, maxNum);
            accEdt.setText("" + power);
        } else if (id == R.id.powr_subtract) {// 减
            int power = Math.max(numberIn(accEdt) -1,  minNum);
            accEdt.setText("" + power);
        } else if (id == R.id.rotate_add) {// 加

            int rotate = Math.min(numberIn(rotateEdt) + 1,  maxNum);
            rotateEdt.setText("" + rotate);
        } else if (id == R.id.rotate_subtract) {// 减
            int rotate = Math.max(numberIn(rotateEdt) - 1, minNum);
            rotateEdt.setText("" + rotate);

        } else if (id == R.id.tb_add) {// 加
            int fb = Math.min(numberIn(tbEdt) + 1, maxNum);
            tbEdt.setText("" + fb);
        } else if (id == R.id.tb_subtract) {// 减
            int fb = Math.max(numberIn(tbEdt) - 1, minNum);
            tbEdt.setText("" + fb);
        } else if (id == R.id.lr_add) {// 左加

            int lr = Math.min(numberIn(lrEdt) + 1, maxNum);
            lrEdt.setText("" + lr);
        } else if (id == R.id.lr_subtract) {// 左减
            int lr = Math.max(numberIn(lrEdt) - 1, minNum);
            lrEdt.setText("" + lr);
        } else if (id == R.id.btn_3d) {
            is3Dmode = !is3Dmode;
            DeviceUtils.set3Dmode(is3Dmode);
        }
    }

    /** The number in a field, or 0 when it is cleared or holds no number. */
    private static int numberIn(EditText edt) {
        try {
            // Integer.valueOf also accepts a leading sign, so "-3" gives -3 rather than 0.
            return Integer.valueOf(edt.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void changeControlScale() {

        // Only 30, 60 and 100 are reachable from the start value of 100; any other value would be
        // left as it is.
        if(controlPercen==30){
            controlPercen+=30;
        }else  if(controlPercen==60){
            controlPercen+=40;
        }else  if(controlPercen==100){
            controlPercen=30;
        }
        scaleBtn.setText("调节速度" +controlPercen+"%");
        // Span scaled by the percentage and truncated: at 30% it is (int)(0.3*128) = 38, at 60%
        // (int)76.8 = 76, at 100% 128.
        int len = (int) (controlPercen/100.0 *controlRange);

        // A cleared field, or one holding no number, counts as 0; the same holds for every +/-
        // button.
        int lr= numberIn(lrEdt);
        int fb= numberIn(tbEdt);

        // Centres the range on 128: 30% gives 90..166, 60% gives 52..204, 100% gives 0..256.
        minNum=128-len;
        maxNum=128+len;

        // Pulls both direction values into the new range; for example at 30% a left/right value of
        // 200 becomes 166 and one of 10 becomes 90.
        if(lr<=minNum){
            lr=minNum;
        }else if(lr>=maxNum){
            lr=maxNum;
        }

        if(fb<=minNum){
            fb=minNum;
        }else if(fb>=maxNum){
            fb=maxNum;
        }

        lrEdt.setText("" + lr);
        tbEdt.setText("" + fb);

        // The byte cast keeps only the low 8 bits, so 166 is stored as -90 in Java but holds the
        // same bit pattern.
        mControlBean.setDataOrient((byte)lr,(byte)fb);
    }


    /***************************翻滚和自平衡在延时后将标志重置为0**************************************/

    public  void starRoll(){//翻滚
        // Sets the roll flag for 300 ms before a posted task puts it back to normal; a second
        // press within that time is reset by the first press's task.
        mControlBean.setFlag(PlaneControlBean.BYTE5_ROLL);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    mControlBean.setFlag(PlaneControlBean.BYTE5_NORMAL);
            }
        }, 300);//300毫秒后执行Runnable中的run方法

    }
    public  void starBalance(){//自平衡
        // Same 300 ms pulse as starRoll, using the balance flag.
        mControlBean.setFlag(PlaneControlBean.BYTE5_BALANCE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mControlBean.setFlag(PlaneControlBean.BYTE5_NORMAL);
            }
        }, 300);//300毫秒后执行Runnable中的run方法

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = true;
        // Only a fresh back press counts; auto-repeats from holding the key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // The first press, or one more than 2000 ms after the last, shows a hint and is
            // consumed; a second press within 2000 ms goes to the default handling, which leaves
            // the activity.
            if ((System.currentTimeMillis() - exitTime) > TIME_DIFF) {
                Toast.makeText(this, "再次点击退出播放", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                isReturn = true;
            } else {
                isReturn = super.onKeyDown(keyCode, event);
            }
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    /**
     * Video container set in initView and handed to DeviceUtils.startPlay.
     */
    private LinearLayout    linearLayout;
}
