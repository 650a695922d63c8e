/*
 * Runs the first-person-view flight screen on top of the inherited video preview. It inflates the
 * control layout and turns joystick, trim, gravity-sensor, voice-command and track-pad input into
 * stick values. A background thread packs those values every 50 ms into an 8-byte frame and hands
 * it to sendFlyControllerData. Most toggle buttons keep their on/off state in their view tag,
 * which onStart sets and which onClick, the joystick listeners and the send loop read, so onStart
 * must run before any of them. The fields isOn and isLoadEnd gate transmission. Gravity, voice and
 * track modes switch one another off, and flyback, flip and track refuse to start while a
 * conflicting mode is on.
 */
package com.jaldano.sdrone.activity.fpv;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dash.Const;
import com.dormenix.other.SystemUtils;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.activity.FileFromPickActivity;
import com.jaldano.sdrone.activity.fpv.gosky.activities.PreviewActivity;
import com.jaldano.sdrone.entity.Control;
import com.jaldano.sdrone.utils.CMDSendUtil;
import com.jaldano.sdrone.utils.CommandListener;
import com.jaldano.sdrone.utils.ControlUtil;
import com.jaldano.sdrone.utils.GSensor;
import com.jaldano.sdrone.utils.RecognizerUtil;
import com.jaldano.sdrone.utils.SaveData;
import com.jaldano.sdrone.utils.SoundPlayUtils;
import com.jaldano.sdrone.view.JoystickControlView;
import com.jaldano.sdrone.view.SeekBarControlView;
import com.jaldano.sdrone.view.path.TrackView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Acts as the click listener for every control button; a single onClick switch on the view id
 * dispatches them, and each toggle keeps its state in the button's tag rather than in a field.
 */
public class MainFPVActivity extends PreviewActivity implements View.OnClickListener {

    /**
     * Three copies of the recording timer and of the photo, video, folder and 3D buttons exist;
     * the handlers below update all three copies together so they always show the same state.
     */
    Chronometer faruiTvRecTime;//录像计时
    Chronometer faruiTvRecTime2;//录像计时
    Chronometer faruiTvRecTime3;//录像计时
    ProgressBar faruiProgressbar;
    ImageView faruiBtnExit;
    ImageView faruiBtnTakePic;
    ImageView faruiBtnVideo;
    ImageView faruiBtnTakePic2;
    ImageView faruiBtnVideo2;
    ImageView faruiBtnTakePic3;
    ImageView faruiBtnVideo3;
    ImageView faruiBtnFolder;
    ImageView faruiBtnFolder2;
    ImageView faruiBtnFolder3;
    ImageView faruiBtn3d;
    ImageView faruiBtn3d2;
    ImageView faruiBtn3d3;
    ImageView faruiBtnHeight;
    ImageView faruiBtnSpeed;
    ImageView faruiBtnGravity;
    ImageView faruiBtnOff;
    ImageView faruiBtnMore;
    ImageView faruiBtnLight;
    ImageView faruiBtnPath;
    ImageView faruiBtnFix;
    ImageView faruiBtnNohead;
    ImageView faruiBtnFlyback;
    ImageView faruiBtnFlip;
    ImageView faruiBtnVoice;
    ImageView faruiBtnUp;
    ImageView faruiBtnStop;
    ImageView faruiBtnDown;
    ImageView faruiBtnRotate;
    ImageView faruiBtnBackground;
    ImageView faruiBtnBackground2;
    ImageView faruiBtnBackground3;
    RelativeLayout layoutContent3d;

    TextView faruiRecognizeText;

    RelativeLayout layoutContentControl;

    LinearLayout layoutContentBottom;
    RelativeLayout layoutContent;

    TrackView faruiTrackView;

    JoystickControlView JoystickControlViewLeft;
    JoystickControlView JoystickControlViewRight;

    SeekBarControlView sbLeftDown;//转向微调
    SeekBarControlView sbRightDown;//左右方向微调
    SeekBarControlView sbRightUp;//前后方向微调

    LinearLayout layoutContentJoyLeft;
    LinearLayout layoutContentSeekbarRight;
    LinearLayout layoutContentJoyRight;
    LinearLayout layoutContentSeekbarRightUp;

    LinearLayout layoutContentSecond;
    LinearLayout layoutContentCentent;
    LinearLayout layoutContent3dBg;
    LinearLayout layoutContentTop;
    /**
     * Gravity control: once mGSensor.onResume is called from the gravity button, orientation
     * readings move the right joystick directly instead of the user's finger.
     */
    private GSensor mGSensor = new GSensor() {//陀螺仪控制

        @Override
        public void onOrientation(int valueBeforeAndAfter,
                                  int valueLeftAndRight) {  //陀螺仪的值平衡的时候并不是127/128，给自己设置一个误差范围，防止来回快速的乱抖
            // Both readings are on a 0..255 scale; anything from 118 to 138 is snapped to the
            // exact centre 127.5, so a phone held roughly level leaves the stick centred instead
            // of jittering.
            float kV = valueBeforeAndAfter;
            float kH = valueLeftAndRight;
            if (valueBeforeAndAfter <= 138 && valueBeforeAndAfter >= 118) {
                kV = 127.5f;
            }
            if (valueLeftAndRight <= 138 && valueLeftAndRight >= 118) {
                kH = 127.5f;
            }
            // Maps the readings onto joystick pixels, with Y inverted because screen Y grows
            // downward. For example, with a 300-pixel-high stick and valueBeforeAndAfter 200, y =
            // 300 - 300*200/255 ≈ 64.7, near the top; a centred 127.5 gives x = width/2.
            float x = JoystickControlViewRight.getWidth() * kH / 255;
            float y = JoystickControlViewRight.getHeight() - JoystickControlViewRight.getHeight() * kV / 255;
            JoystickControlViewRight.move(x, y);
        }

        @Override
        public void onAcceleration(float defX, float defY, float defZ) {
        }
    };

    /**
     * These three preferences are read from SaveData once in onCreate; later changes in storage
     * are not seen until the activity is created again.
     */
    private boolean isRightHand;     //左右手模式
    private boolean isRing;              //是否开启声音
    private boolean isAutoSave;     //微调是否自动保存


    /**
     * The send thread transmits only while isOn is true; the power button sets it, and onStart,
     * onStop and onDestroy clear it.
     */
    boolean isOn;                       //是否开启飞行器
    boolean is3Dmode;                   //是否是3D模式
    /**
     * Both flags are read by the send thread on every 50 ms pass: isStopSend skips a frame, and
     * isStopThread ends the loop, which onDestroy sets.
     */
    boolean isStopSend;//停止发送
    boolean isStopThread;//停止线程
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press is always
     * more than 2 seconds after it.
     */
    double exitTime;                   //退出时间
    private boolean isPath;//是否开启智能轨迹
    /**
     * Fraction of the full stick range the right joystick may use: 0.3, 0.6 or 1.0, chosen by the
     * speed button and forced to 1.0 while flip mode is on.
     */
    private float currentSpeed = 0.3f;//当前飞行器飞行速度
    /**
     * Aileron and elevator values the send thread uses instead of the joystick while
     * is360RollResetModeReseting is true; 128 is the centre value they return to.
     */
    private int mX360 = 128;
    private int mY360 = 128;
    /**
     * Set true only by onStartPlayback and cleared by loading; many buttons refuse to act and the
     * send loop stays silent until it is true.
     */
    boolean isLoadEnd = false;//是否加载成功标志
    boolean isFirstLoad = true;//是否为第一次加载
    /**
     * Shared with the send thread: while true, frames carry mX360 and mY360 in place of the live
     * right-stick readings.
     */
    boolean is360RollResetModeReseting = false;//正在调节摇杆

    int reconnectCount = 0;                     //重新连接次数
    private RecognizerUtil recognizerUtil;

    /**
     * Binds every view from the inflated control layout and registers this activity as click
     * listener on each button. The three background images and the layouts get no listener.
     */
    private void setViewId() {
        faruiTvRecTime = findViewById(R.id.farui_tv_recTime);
        faruiTvRecTime2 = findViewById(R.id.farui_tv_recTime2);
        faruiTvRecTime3 = findViewById(R.id.farui_tv_recTime3);
        faruiProgressbar = findViewById(R.id.farui_progressbar);

        faruiRecognizeText = findViewById(R.id.farui_recognizeText);

        faruiBtnTakePic2 = findViewById(R.id.farui_btn_takePic2);
        faruiBtnTakePic2.setOnClickListener(this);
        faruiBtnVideo2 = findViewById(R.id.farui_btn_video2);
        faruiBtnVideo2.setOnClickListener(this);
        faruiBtnFolder2 = findViewById(R.id.farui_btn_folder2);
        faruiBtnFolder2.setOnClickListener(this);
        faruiBtn3d2 = findViewById(R.id.farui_btn_3d2);
        faruiBtn3d2.setOnClickListener(this);
        faruiBtnTakePic3 = findViewById(R.id.farui_btn_takePic3);
        faruiBtnTakePic3.setOnClickListener(this);
        faruiBtnVideo3 = findViewById(R.id.farui_btn_video3);
        faruiBtnVideo3.setOnClickListener(this);
        faruiBtnFolder3 = findViewById(R.id.farui_btn_folder3);
        faruiBtnFolder3.setOnClickListener(this);
        faruiBtn3d3 = findViewById(R.id.farui_btn_3d3);
        faruiBtn3d3.setOnClickListener(this);

        faruiBtnBackground2 = findViewById(R.id.farui_btn_background2);
        faruiBtnBackground3 = findViewById(R.id.farui_btn_background3);
        faruiBtnBackground = findViewById(R.id.farui_btn_background);

        layoutContent3d = findViewById(R.id.layout_content3d);
        layoutContentControl = findViewById(R.id.layout_content_control);
        layoutContentBottom = findViewById(R.id.layout_content_bottom);
        layoutContent = findViewById(R.id.layout_content);

        faruiTrackView = findViewById(R.id.farui_trackView);
        JoystickControlViewLeft = findViewById(R.id.JoystickControlViewLeft);
        JoystickControlViewRight = findViewById(R.id.JoystickControlViewRight);

        sbLeftDown = findViewById(R.id.sb_left_down);
        sbRightDown = findViewById(R.id.sb_right_down);
        sbRightUp = findViewById(R.id.sb_right_up);

        layoutContentJoyLeft = findViewById(R.id.layout_content_joy_left);
        layoutContentSeekbarRight = findViewById(R.id.layout_content_seekbar_right);
        layoutContentJoyRight = findViewById(R.id.layout_content_joy_right);
        layoutContentSeekbarRightUp = findViewById(R.id.layout_content_seekbar_right_up);

        layoutContentSecond = findViewById(R.id.layout_content_second);
        layoutContentCentent = findViewById(R.id.layout_content_centent);
        layoutContent3dBg = findViewById(R.id.layout_content3d_bg);
        layoutContentTop = findViewById(R.id.layout_content_top);

        faruiBtnExit = findViewById(R.id.farui_btn_exit);
        faruiBtnExit.setOnClickListener(this);
        faruiBtnTakePic = findViewById(R.id.farui_btn_takePic);
        faruiBtnTakePic.setOnClickListener(this);
        faruiBtnVideo = findViewById(R.id.farui_btn_video);
        faruiBtnVideo.setOnClickListener(this);
        faruiBtnFolder = findViewById(R.id.farui_btn_folder);
        faruiBtnFolder.setOnClickListener(this);
        faruiBtnHeight = findViewById(R.id.farui_btn_height);
        faruiBtnHeight.setOnClickListener(this);
        faruiBtnSpeed = findViewById(R.id.farui_btn_speed);
        faruiBtnSpeed.setOnClickListener(this);
        faruiBtnGravity = findViewById(R.id.farui_btn_gravity);
        faruiBtnGravity.setOnClickListener(this);
        faruiBtnOff = findViewById(R.id.farui_btn_off);
        faruiBtnOff.setOnClickListener(this);
        faruiBtnMore = findViewById(R.id.farui_btn_more);
        faruiBtnMore.setOnClickListener(this);
        faruiBtnLight = findViewById(R.id.farui_btn_light);
        faruiBtnLight.setOnClickListener(this);
        faruiBtn3d = findViewById(R.id.farui_btn_3d);
        faruiBtn3d.setOnClickListener(this);
        faruiBtnPath = findViewById(R.id.farui_btn_path);
        faruiBtnPath.setOnClickListener(this);
        faruiBtnFix = findViewById(R.id.farui_btn_fix);
        faruiBtnFix.setOnClickListener(this);
        faruiBtnNohead = findViewById(R.id.farui_btn_nohead);
        faruiBtnNohead.setOnClickListener(this);
        faruiBtnFlyback = findViewById(R.id.farui_btn_flyback);
        faruiBtnFlyback.setOnClickListener(this);
        faruiBtnFlip = findViewById(R.id.farui_btn_flip);
        faruiBtnFlip.setOnClickListener(this);
        faruiBtnVoice = findViewById(R.id.farui_btn_voice);
        faruiBtnVoice.setOnClickListener(this);
        faruiBtnUp = findViewById(R.id.farui_btn_up);
        faruiBtnUp.setOnClickListener(this);
        faruiBtnStop = findViewById(R.id.farui_btn_stop);
        faruiBtnStop.setOnClickListener(this);
        faruiBtnDown = findViewById(R.id.farui_btn_down);
        faruiBtnDown.setOnClickListener(this);
        faruiBtnRotate = findViewById(R.id.farui_btn_rotate);
        faruiBtnRotate.setOnClickListener(this);
    }

    /**
     * 状态栏无法动态效果显示
     *
     * @param savedInstanceState 相关信息保存
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // layout_gosky_content comes from the parent class, so the control layout is added after
        // super.onCreate; setViewId follows the addView so its lookups can find the inflated
        // views.
        super.onCreate(savedInstanceState);
        View controlView = getLayoutInflater().inflate(R.layout.activity_main, null);
        layout_gosky_content.addView(controlView);
        setViewId();
        isAutoSave = SaveData.getAutoSave();            //微调是否自动保存
        isRightHand = SaveData.getRightHand();          //左右手
        isRing = SaveData.getRing();                    //响铃

        //设置影像文件夹
        Const.setFileFolder("HTS_UFO");
        JoystickControlViewLeft.setDirection(false);//左右摇杆 单一方向控制

        //摇杆控制
        JoystickControlViewLeft.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float positionX, float positionY) {
                // The tag is cast straight to boolean, so this listener relies on onStart having
                // set the flyback tag before the first move event.
                if ((boolean) faruiBtnFlyback.getTag()) {
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
            }
        });
        // Right-stick listener: it handles the automatic 360-roll trigger in flip mode and cancels
        // flyback on a strong forward or backward push.
        JoystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float positionX, float positionY) {
                int xResult = JoystickControlViewRight.getXValue(0, 255);
                int yResult = JoystickControlViewRight.getYValue(0, 255);
                // The thresholds are 191.25 and 63.75, that is a quarter of the range away from
                // either end.
                double maxMove50 = 255 * 0.75;      //大于0.5
                double minMove50 = 255 * 0.25;      //小于-0.5
                // With flip on, pushing either axis past a threshold fires one roll. For example,
                // x = 210 and y = 128 become x = 255 and y = 128 through maxFilter. These values
                // are held for 300 ms by resetDefaultSpeed while the 360-roll flag is set.
                if (xResult >= maxMove50 || yResult >= maxMove50 || xResult <= minMove50 || yResult <= minMove50) {  //如果已经是360模式的状态下则自启用锁定360
                    if ((boolean) faruiBtnFlip.getTag()) {
                        xResult = maxFilter(xResult);
                        yResult = maxFilter(yResult);
                        resetDefaultSpeed(xResult, yResult);        //调整摇杆到当前位置附近
                        ControlUtil.setFly360Roll(true);
                    }
                }
                // Only the Y axis cancels flyback here, so a sideways push, however far, leaves
                // flyback on.
                if ((boolean) faruiBtnFlyback.getTag()) {
                    if (yResult >= maxMove50 || yResult <= minMove50) {
                        faruiBtnFlyback.setSelected(false);
                        faruiBtnFlyback.setTag(false);
                        ControlUtil.setFlyBack(false);
                    }
                }
            }
        });
        // The listener removes itself first, so setSpeedLevel(1) runs once, after the track view
        // has first been laid out. The SDK check picks the older method name below API 16.
        faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            faruiTrackView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            faruiTrackView
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        faruiTrackView.setSpeedLevel(1);
                    }
                });
        // Voice commands arrive through this listener and are replayed as button clicks or timed
        // joystick moves, so they follow the same paths as touch input.
        recognizerUtil = new RecognizerUtil(getApplicationContext());
        recognizerUtil.setCommandListener(new CommandListener() {

            @Override
            public void onMessage(String string) {
            }

            @Override
            public void flyUp(String cmd) {

                Log.d("test", "----------flyUp----------");

                faruiBtnUp.performClick();
                faruiBtnUp.setSelected(true);
                faruiBtnUp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                        faruiBtnUp.setSelected(false);
                    }
                }, 700);
            }

            @Override
            public void flyDown(String cmd) {
                Log.d("test", "----------flyDown----------");

                faruiBtnDown.performClick();
                faruiBtnDown.setSelected(true);
                faruiBtnDown.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                        faruiBtnDown.setSelected(false);
                    }
                }, 700);
            }

            @Override
            public void flyTo(int direct, String cmd) {
                JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
                int width = JoystickControlViewRight.getWidth() / 6;//移动距离
                switch (direct) {
                    case CommandListener.left: {//左
                        JoystickControlViewRight.move(width, JoystickControlViewRight.getCenterY());
                    }
                    break;
                    case CommandListener.right: {//右
                        JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - width, JoystickControlViewRight.getCenterY());
                    }
                    break;
                    case CommandListener.front: {//上
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), width);
                    }
                    break;
                    case CommandListener.back: {//下
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - width);
                    }
                    break;
                }
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 700);
            }
        });
        // Posting delays this until after layout, so getWidth and getHeight return real sizes
        // rather than 0.
        sbRightUp.post(new Runnable() {
            @Override
            public void run() {
                //把前后微调控件旋转为竖直方向
                layoutContentSeekbarRightUp.setRotation(-90);
                int widthPixels = getResources().getDisplayMetrics().widthPixels;//宽度
                if (isRightHand) {
                    // Worked example with a 1920-pixel screen and a 100-pixel bar height: the
                    // left-hand layout sets X to (int)((1920-50)*0.835) = 1561. The right-hand
                    // layout computes (1870*0.165 + 50) = 358 and shifts the rotated bar left by
                    // its width minus 358.
                    int crosswidth = layoutContentSeekbarRightUp.getWidth() - (int) ((widthPixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.165f + layoutContentSeekbarRightUp.getHeight() / 2);
                    layoutContentSeekbarRightUp.setX(-crosswidth);

                    //都进行互换
                    float tempX = layoutContentJoyLeft.getX();
                    layoutContentJoyLeft.setX(layoutContentJoyRight.getX());        //左边
                    layoutContentJoyRight.setX(tempX);                              //右边
                } else {
                    layoutContentSeekbarRightUp.setX((int) ((widthPixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.835));
                }
            }
        });

        //设置微调范围
        sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
        sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
        sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
        // SaveData stores the raw 0-based bar progress, not the signed trim value, which matches
        // what the click handler saves.
        sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
        sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
        sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());
        //设置左右按钮的单击事件
        bindCsbhEvent(sbRightDown);
        bindCsbhEvent(sbRightUp);
        bindCsbhEvent(sbLeftDown);

        // The sound pool must be ready before any playVoice call. The send thread is started last
        // and idles until power is on and the video has loaded.
        SoundPlayUtils.init(this.getApplication());
        mGSensor.initSensor(this);        //初始化重力感应
        sendCommand();  //发送线程，在初始化后再初始化部分内容
        Log.d("test", toString() + "     task id = " + getTaskId());
    }

    @Override
    protected void onStart() {
        // Resetting isFirstLoad makes loading show the background image again on every start, not
        // only the first.
        isFirstLoad = true;
        //开始加载
        loading();
        super.onStart();
        layoutContent.setVisibility(View.VISIBLE);          //2D显示
        layoutContent3d.setVisibility(View.INVISIBLE);      //3D隐藏
        //保持摇杆非居中状态
        JoystickControlViewLeft.setDefaultPosition(2);
        layoutContentBottom.setVisibility(View.GONE);        //底部视图为隐藏
        faruiBtnVoice.setVisibility(View.INVISIBLE);         //语音设置为隐藏
        faruiBtnFlip.setVisibility(View.INVISIBLE);          //翻转设置为隐藏
        layoutContentControl.setVisibility(View.INVISIBLE);  //遥控器图标隐藏
        faruiTvRecTime.setVisibility(View.GONE);
        layoutContentSecond.setVisibility(View.INVISIBLE); //二级按钮隐藏
        // The tags set here are the state that onClick, the joystick listeners and onStop cast to
        // boolean or int; without them those casts would fail.
        faruiBtnGravity.setTag(false);//关闭重力感应
        faruiBtnGravity.setSelected(false);//重置状态
        faruiBtnOff.setTag(false);//设置为关闭模式
        faruiBtnOff.setImageResource(R.mipmap.btn_off);
        isOn = false;
        // Speed level tag 1 matches currentSpeed 0.3; the speed, flip and stop handlers all rely
        // on tag values 1 to 3.
        faruiBtnSpeed.setTag(1);
        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
        currentSpeed = 0.3f;
        faruiBtnFlip.setTag(false);//翻转模式转为关闭
        faruiBtnFlip.setSelected(false);//翻转模式转为关闭
        faruiBtnHeight.setTag(false);//关闭高度定高
        faruiBtnHeight.setSelected(false);
        // Altitude hold starts off, so the left stick is not allowed to spring back to its centre.
        JoystickControlViewLeft.setCanReset(false);
        faruiBtnNohead.setTag(false);//关闭无头模式
        faruiBtnNohead.setSelected(false);
        ControlUtil.setFlyNoHead(false);
        faruiBtnPath.setTag(false);
        faruiBtnPath.setSelected(false);//关闭智能轨迹
        isPath = false;
        layoutContentJoyRight.setVisibility(View.VISIBLE);
        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
        faruiTrackView.setVisibility(View.INVISIBLE);
        faruiTrackView.reset();//重置位置

        faruiBtnMore.setTag(false); //关闭二级菜单
        faruiBtnMore.setSelected(false);
        // Lights are switched on at every start, both on the button and in ControlUtil.
        faruiBtnLight.setTag(true); //打开灯光
        ControlUtil.setLight(true);
        faruiBtnLight.setSelected(true);
        faruiBtnFlyback.setTag(false);  //关闭一键返航
        faruiBtnFlyback.setSelected(false);
        ControlUtil.setFlyBack(false);
        faruiBtnVoice.setTag(false);//关闭语音识别
        faruiBtnVoice.setSelected(false);
        faruiBtn3d.setTag(false);//关闭3D功能
        faruiBtn3d.setSelected(false);
        faruiBtnVideo.setTag(false);//关闭录像功能
        faruiBtnVideo.setSelected(false);
        faruiBtnVideo2.setSelected(false);
        faruiBtnVideo3.setSelected(false);
    }

    /**
     * Turns a press on a trim bar's left or right button into repeated one-step changes for as
     * long as the finger stays down.
     */
    class OnTouchClickListener implements View.OnTouchListener {
        private boolean touch = false;
        private SeekBarControlView csbh;

        public OnTouchClickListener(SeekBarControlView csbh) {
            this.csbh = csbh;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch = true;
                    onAutoTouch(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touch = false;
                    break;
            }
            return true;
        }

        public void onAutoTouch(final View v) {
            // The worker sleeps 100 ms before each step and posts the change to the UI thread. The
            // first step therefore lands 100 ms after the press, and at most one more follows the
            // release.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (touch) {//点击时过度时间
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        v.post(new Runnable() {//微调控件的左右点击事件
                            @Override
                            public void run() {
                                click(v);
                            }
                        });
                    }
                }
            }).start();
        }

        private void click(View v) {
            int current = csbh.getCurrentProgress();//获取当前进度
            // Tag 1, the left button, lowers the bar by one down to 0, and tag 2 raises it up to
            // getMax. Either way the sound and the save below still run, even when the bar is
            // already at its limit.
            switch ((int) v.getTag()) {
                case 1:
                    if (current > 0) {
                        csbh.setCurrentProgress(current - 1);
                    }
                    break;
                case 2:
                    if (current < csbh.getMax()) {
                        csbh.setCurrentProgress(current + 1);
                    }
                    break;
            }
            int progress;
            // The identity check picks which trim axis was changed; the signed value is progress
            // plus that axis's MIN, and it decides which tick sound plays.
            if (csbh == sbRightDown) {//左右方向微调
                progress = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
                System.out.println("左右方向微调:" + progress);
                if (isAutoSave) SaveData.setCsbhLR(sbRightDown.getCurrentProgress());//左右方向微调保存
            } else if (csbh == sbRightUp) {//前后方向微调
                progress = sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_BEFORE_AFTER);
                System.out.println("前后方向微调:" + progress);
                if (isAutoSave)
                    SaveData.setCsbhUD(sbRightUp.getCurrentProgress());//前后方向微调保存
            } else {//转向微调
                progress = sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
                System.out.println("转向微调:" + progress);
                if (isAutoSave)
                    SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());//转向微调保存
            }
        }
    }

    /**
     * Expects the trim bar's parent to hold the left button at child 0 and the right button at
     * child 2. Each button gets its own listener, so each one tracks its touch separately.
     */
    private void bindCsbhEvent(SeekBarControlView csbh) {//绑定微调控件的左右按钮
        ViewGroup vg = (ViewGroup) csbh.getParent();
        View left = vg.getChildAt(0);
        View right = vg.getChildAt(2);
        left.setTag(1);//左
        right.setTag(2);//右
        left.setOnTouchListener(new OnTouchClickListener(csbh));
        right.setOnTouchListener(new OnTouchClickListener(csbh));
    }

    @Override
    public void takePhotoCallBack(int resultCode, String fileName) {
        if (resultCode == 1) {
            Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
            SystemUtils.mediaFrush(getApplication(), fileName);
            Log.d("test", "fileName=" + fileName);
        } else if (resultCode < 0) {
            Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    String recPath;

    /**
     * 录像回调
     *
     * @param resultCode 0：开始录像   负数：异常   其他：停止录像
     * @param fileName   文件路径
     */
    @Override
    public void videoRecordCallBack(final int resultCode, final String fileName) {
        // The UI work is wrapped in runOnUiThread so the callback may arrive on any thread. Code 0
        // starts the three timers, a negative code shows an error, and any other code stops
        // recording and rescans the file.
        super.videoRecordCallBack(resultCode, fileName);
        runOnUiThread(new Runnable() {//跟新界面
            @Override
            public void run() {
                if (resultCode < 0) {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                } else if (resultCode == 0) {
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");
                    // Setting the base to the current elapsed time makes the chronometer count
                    // from zero.
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime()); //计时器清零
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime()); //计时器清零
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime()); //计时器清零
                    faruiTvRecTime.setFormat("REC %s");
                    faruiTvRecTime2.setFormat("REC %s");
                    faruiTvRecTime3.setFormat("REC %s");
                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);
                    faruiTvRecTime.start();
                    faruiTvRecTime2.start();
                    faruiTvRecTime3.start();
                } else {
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime()); //计时器清零
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime()); //计时器清零
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime()); //计时器清零
                    faruiTvRecTime.stop();
                    faruiTvRecTime2.stop();
                    faruiTvRecTime3.stop();
                    // Rescans the file just recorded so it appears in the gallery.
                    SystemUtils.mediaFrush(getApplication(), fileName);//刷新文件
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.farui_btn_exit: {      //退出
                playVoice();
                finish();
            }
            break;
            case R.id.farui_btn_takePic://拍照

            case R.id.farui_btn_takePic2://拍照

            case R.id.farui_btn_takePic3: {//拍照
                // All three photo buttons are disabled for one second to stop repeated shots; the
                // re-enable is posted before disabling so it is already queued.
                faruiBtnTakePic.postDelayed(new Runnable() {//设置拍照按钮延迟恢复
                    @Override
                    public void run() {
                        faruiBtnTakePic.setEnabled(true);
                        faruiBtnTakePic2.setEnabled(true);
                        faruiBtnTakePic3.setEnabled(true);
                    }
                }, 1000);
                faruiBtnTakePic.setEnabled(false);
                faruiBtnTakePic2.setEnabled(false);
                faruiBtnTakePic3.setEnabled(false);

                // Creates the snapshot folder on demand; any failure of mkdirs surfaces only
                // through takePicture.
                File filePath = new File(Const.PHONE_SNAPSHOT_PATH);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                //给当前的图片命名
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                // Names are the capture time to the second, in the form
                // year-month-day-hour-minute-second.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String tmpName = formatter.format(curDate);

                try {
                    // An IOException is only logged, and the shutter sound below plays whether or
                    // not the call succeeded.
                    mVideoView.takePicture(
                            filePath.getAbsolutePath(),
                            tmpName,
                            -1,
                            -1,
                            1/*连续拍照张数*/);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (isRing) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                }
            }
            break;
            case R.id.farui_btn_video://录像

            case R.id.farui_btn_video2://录像

            case R.id.farui_btn_video3: {//录像
                faruiBtnVideo.postDelayed(new Runnable() {//设置录像按钮延迟恢复
                    @Override
                    public void run() {
                        faruiBtnVideo.setEnabled(true);
                    }
                }, 1000);
                playVoice();
                // Without a loaded stream nothing is recorded; the ding has already played before
                // this check.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }

                //以当前时间命名录像文件
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String tmpName = formatter.format(curDate);

                File filePath = new File(Const.PHONE_RECORD_PATH);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                if (recPath == null) {
                    recPath = String.format("%s/%s.avi", Const.PHONE_RECORD_PATH, tmpName);
                }

                // The inherited recording flag makes the same button stop a running recording or
                // start a new one; the button and timers change later in videoRecordCallBack, not
                // here.
                if (recording) {
                    mVideoView.stopRecordVideo();
                } else {
                    try {
                        mVideoView.startRecordVideo(
                                Const.PHONE_RECORD_PATH,
                                tmpName + ".avi",
                                -1,
                                -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case R.id.farui_btn_folder://文件

            case R.id.farui_btn_folder2://文件

            case R.id.farui_btn_folder3: {
                // Opening the file browser is ignored while either joystick is being touched.
                if (JoystickControlViewLeft.isTouch//当摇杆按下时无法打开文件夹
                        || JoystickControlViewRight.isTouch) {
                    return;
                }

                playVoice();
                //跳转界面
                Intent intentPhoto = new Intent(this, FileFromPickActivity.class);
                // The extra tells the file browser it was opened from this FPV screen.
                intentPhoto.putExtra("activityName", "fpv");//这里说明进入的是fpv控制方式
                startActivity(intentPhoto);
            }
            break;
            case R.id.farui_btn_3d://3d

            case R.id.farui_btn_3d2://3d

            case R.id.farui_btn_3d3: {
                playVoice();
                // The button tag is flipped, but the VR state itself comes from inverting
                // mVideoView.isVrMode, so the video view stays the source of truth for is3Dmode.
                boolean status = (boolean) faruiBtn3d.getTag();
                if (!status) status = true;
                else status = false;
                faruiBtn3d.setTag(status);
                faruiBtn3d.setSelected(status);
                faruiBtn3d2.setSelected(status);//3D模式刷新
                faruiBtn3d3.setSelected(status);//3D模式刷新
                is3Dmode = mVideoView.isVrMode();
                is3Dmode = !is3Dmode;
                mVideoView.setVrMode(is3Dmode);
                // In 3D the 2D layout is removed, and the 3D background cover stays visible until
                // the stream has loaded.
                if (is3Dmode) {
                    layoutContent3d.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    if (isLoadEnd) {//进入3D画面时是否已加载完成
                        layoutContent3dBg.setVisibility(View.GONE);
                    } else {
                        layoutContent3dBg.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutContent3d.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutContent3dBg.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.farui_btn_height: {//定高
                playVoice();
                // Toggles altitude hold; while it is on, the left stick may spring back to its
                // centre.
                boolean isHeight = (boolean) faruiBtnHeight.getTag();//获取当前的高度模式
                if (!isHeight) isHeight = true;
                else isHeight = false;
                faruiBtnHeight.setTag(isHeight);
                faruiBtnHeight.setSelected(isHeight);
                JoystickControlViewLeft.setCanReset(isHeight);
                // The bottom bar and voice button appear only when power is on as well; the power
                // branch applies the same rule from the other side.
                if ((boolean) faruiBtnOff.getTag()) {
                    if (isHeight) {
                        layoutContentBottom.setVisibility(View.VISIBLE);
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                    } else {
                        layoutContentBottom.setVisibility(View.GONE);
                        faruiBtnVoice.setVisibility(View.INVISIBLE);
                    }
                }
            }
            break;
            case R.id.farui_btn_speed: {//速度
                // Cycles through levels 1, 2, 3 and back to 1: a tag of 3 becomes 4, which wraps
                // to 1 and gives currentSpeed 0.3.
                int speed = (int) faruiBtnSpeed.getTag();
                speed++;
                if (speed >= 4) speed = 1;
                faruiBtnSpeed.setTag(speed);
                playVoice();
                switch (speed) {
                    case 1: {
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
                        currentSpeed = 0.3f;
                    }
                    break;
                    case 2: {
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_six);
                        currentSpeed = 0.6f;
                    }
                    break;
                    case 3: {
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_ten);
                        currentSpeed = 1.0f;
                    }
                    break;
                }
            }
            break;
            case R.id.farui_btn_gravity: {//重力感应
                playVoice();
                // Uses the sensor's own open state rather than the gravity button's tag to decide
                // the direction of the toggle.
                boolean isOpen = mGSensor.isOpen();
                if (!isOpen) {
                    // Only one of the two modes is cleared, because of the else-if; track mode is
                    // checked first.
                    if ((boolean) faruiBtnPath.getTag()) {//智能轨迹解除
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    } else if ((boolean) faruiBtnVoice.getTag()) {  //语音识别
                        faruiBtnVoice.setSelected(false);
                        faruiBtnVoice.setTag(false);
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        recognizerUtil.stopRecognize();
                        faruiRecognizeText.setVisibility(View.GONE);
                    }
                    // While gravity drives the right stick, touch on it is locked so the finger
                    // and the sensor cannot fight over it.
                    JoystickControlViewRight.setCanTouch(false);//锁定无法触摸，无重力感应时可以触摸
                    mGSensor.onResume();
                    faruiBtnGravity.setSelected(true);
                } else {
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    mGSensor.onPause();
                    faruiBtnGravity.setSelected(false);
                }
            }
            break;
            case R.id.farui_btn_off: {//开关
                playVoice();
                // A true tag means power is currently on, so this branch switches it off; the tag
                // is inverted only after the views are updated.
                boolean isOff = (boolean) faruiBtnOff.getTag();
                if (isOff) {
                    faruiBtnOff.setImageResource(R.mipmap.btn_off);
                    layoutContentControl.setVisibility(View.GONE);
                    layoutContentBottom.setVisibility(View.GONE);
                    isOn = false;
                    faruiBtnFlip.setVisibility(View.INVISIBLE);
                    faruiBtnVoice.setVisibility(View.INVISIBLE);
                } else {
                    faruiBtnOff.setImageResource(R.mipmap.btn_on);
                    faruiBtnFlip.setVisibility(View.VISIBLE);
                    layoutContentControl.setVisibility(View.VISIBLE);
                    isOn = true;
                    boolean isHeight = (boolean) faruiBtnHeight.getTag();
                    if (isHeight) {
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                        layoutContentBottom.setVisibility(View.VISIBLE);
                    }
                }
                faruiBtnOff.setTag(!isOff);
            }
            break;
            case R.id.farui_btn_more: {//开关二级菜单
                playVoice();
                // Shows or hides the second row of buttons and keeps the tag and highlight in
                // step.
                boolean statue = (boolean) faruiBtnMore.getTag();   //获取当前二级菜单状态
                if (statue) {
                    layoutContentSecond.setVisibility(View.INVISIBLE);
                } else {
                    layoutContentSecond.setVisibility(View.VISIBLE);
                }
                faruiBtnMore.setTag(!statue);
                faruiBtnMore.setSelected(!statue);
            }
            break;
            case R.id.farui_btn_light: {   //开关灯光
                playVoice();
                // Toggles lights; the new state goes straight to ControlUtil, which the send path
                // uses through CONTROL_FLAG.
                boolean statue = (boolean) faruiBtnLight.getTag();  //获取当前的灯光状态
                if (!statue) statue = true;
                else statue = false;
                faruiBtnLight.setTag(statue);
                faruiBtnLight.setSelected(statue);
                ControlUtil.setLight(statue);
            }
            break;
            case R.id.farui_btn_path: {//智能轨迹
                //一键返航或翻转开启时不开启智能轨迹
                if ((boolean) faruiBtnFlyback.getTag() || (boolean) faruiBtnFlip.getTag()) {
                    return;
                }
                playVoice();
                // The local variable shadows the field and is written back to this.isPath just
                // below, which the send thread reads.
                boolean isPath = (boolean) faruiBtnPath.getTag();
                if (!isPath) isPath = true;
                else isPath = false;
                faruiBtnPath.setTag(isPath);
                faruiBtnPath.setSelected(isPath);
                this.isPath = isPath;
                if (isPath) {
                    // Entering track mode turns off gravity control, or else voice control, then
                    // swaps the right stick and its trim bar for the track pad.
                    if (mGSensor.isOpen()) {    //重力感应关闭
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewLeft.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else if ((boolean) faruiBtnVoice.getTag()) {  //语音识别
                        faruiBtnVoice.setSelected(false);
                        faruiBtnVoice.setTag(false);
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        recognizerUtil.stopRecognize();
                        faruiRecognizeText.setVisibility(View.GONE);
                    }
                    layoutContentJoyRight.setVisibility(View.INVISIBLE);
                    layoutContentSeekbarRightUp.setVisibility(View.INVISIBLE);
                    faruiTrackView.setVisibility(View.VISIBLE);
                } else {
                    layoutContentJoyRight.setVisibility(View.VISIBLE);
                    layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                    faruiTrackView.setVisibility(View.INVISIBLE);
                    faruiTrackView.reset();
                }
            }
            break;
            case R.id.farui_btn_flyback: {//一键返航
                // Flyback needs a loaded stream, no flip, track or voice mode, and enough
                // throttle.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((boolean) faruiBtnFlip.getTag() || isPath || (boolean) faruiBtnVoice.getTag()) {
                    return;
                }
                // On a 0..100 scale, a left stick at 40 or lower refuses the toggle, while 41 is
                // accepted.
                if (JoystickControlViewLeft.getYValue(0, 100) <= 40) {// 左摇杆Y值不大于40时，不能切换自动返航
                    return;
                }
                playVoice();
                // The new state is written to the tag, the highlight and ControlUtil so all three
                // agree.
                boolean flyBack = !(boolean) faruiBtnFlyback.getTag();
                faruiBtnFlyback.setTag(flyBack);
                faruiBtnFlyback.setSelected(flyBack);
                ControlUtil.setFlyBack(flyBack);
            }
            break;
            case R.id.farui_btn_fix: {//校准
                // Calibration needs a loaded stream and both sticks released; it is a single
                // command with no toggle state.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (JoystickControlViewLeft.isTouch//当摇杆按下时无法校准
                        || JoystickControlViewRight.isTouch) {
                    return;
                }
                playVoice();//校准
                ControlUtil.setFlyCalibration();
            }
            break;
            case R.id.farui_btn_nohead: {//设置无头模式
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                // Toggles headless mode; the stop button also clears it.
                boolean isNoHead = (boolean) faruiBtnNohead.getTag();
                if (!isNoHead) isNoHead = true;
                else isNoHead = false;
                faruiBtnNohead.setSelected(isNoHead);//设置状态
                faruiBtnNohead.setTag(isNoHead);     //设置状态
                ControlUtil.setFlyNoHead(isNoHead);
            }
            break;
            case R.id.farui_btn_flip: {//翻转
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((boolean) faruiBtnFlyback.getTag() || isPath) {//一键返航开启时 或 智能轨迹开启时禁止翻转
                    return;
                }
                playVoice();
                // Flip on forces full speed so the stick can reach the roll thresholds. Flip off
                // clears the 360 flag and restores the speed from the speed tag.
                boolean isOpen = (boolean) faruiBtnFlip.getTag();
                if (!isOpen) isOpen = true;
                else isOpen = false;

                faruiBtnFlip.setTag(isOpen);
                faruiBtnFlip.setSelected(isOpen);
                if (isOpen) {
                    currentSpeed = 1.0f;
                } else {
                    ControlUtil.setFly360Roll(false);
                    int speed = (int) faruiBtnSpeed.getTag();

                    switch (speed) {
                        case 1: {
                            currentSpeed = 0.3f;
                        }
                        break;
                        case 2: {
                            currentSpeed = 0.6f;
                        }
                        break;
                        case 3: {
                            currentSpeed = 1.0f;
                        }
                        break;
                    }
                }
            }
            break;
            case R.id.farui_btn_voice: {//语音引导
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                // Voice mode needs a loaded stream. The button is re-enabled after a second,
                // though nothing in this branch disables it.
                boolean statue = (boolean) faruiBtnVoice.getTag();  //获取语音识别状态
                if (!statue) statue = true;
                else statue = false;
                faruiBtnVoice.setTag(statue);
                faruiBtnVoice.setSelected(statue);
                faruiBtnVoice.postDelayed(new Runnable() {//设置语音状态保持时间
                    @Override
                    public void run() {
                        faruiBtnVoice.setEnabled(true);
                    }
                }, 1000);
                // Starting voice control turns off gravity, or else track mode, then locks the
                // right stick so only recognised commands move it.
                if (statue) {
                    if (mGSensor.isOpen()) {      //重力感应
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else if (isPath) {    //智能轨迹解除
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    }
                    JoystickControlViewRight.setCanTouch(false);
                    JoystickControlViewRight.reset();
                    recognizerUtil.startRecognize();
                    faruiRecognizeText.setVisibility(View.VISIBLE);
                    faruiRecognizeText.setText(R.string.ic_voice_tips);
                    // The hint is cleared after 5 seconds, but the text view stays visible until
                    // voice mode is turned off.
                    faruiRecognizeText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faruiRecognizeText.setText("");
                        }
                    }, 5000);
                } else {
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    recognizerUtil.stopRecognize();
                    faruiRecognizeText.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.farui_btn_up: {//遥控上升
                // Up and down are one-shot commands with no saved state; the voice commands reuse
                // them through performClick.
                playVoice();
                ControlUtil.setFlyUp();
            }
            break;
            case R.id.farui_btn_stop: {//遥控停止
                playVoice();
                // Stop also clears headless and flip modes using the highlight state, then cancels
                // flyback before sending the stop command.
                if (faruiBtnNohead.isSelected()) {
                    ControlUtil.setFlyNoHead(false);
                    faruiBtnNohead.setSelected(false);
                    faruiBtnNohead.setTag(false);
                }
                if (faruiBtnFlip.isSelected()) {
                    ControlUtil.setFly360Roll(false);
                    faruiBtnFlip.setSelected(false);
                    faruiBtnFlip.setTag(false);
                    // The speed tag 1..3 indexes the table directly, so tag 2 restores 0.6.
                    currentSpeed = new float[]{0.3f, 0.6f, 1f}[(int) faruiBtnSpeed.getTag() - 1];
                }
                //关闭一键返航
                ControlUtil.setFlyBack(false);
                ControlUtil.setFlyStop();
            }
            break;
            case R.id.farui_btn_down: {//遥控下降
                playVoice();
                ControlUtil.setFlyDown();
            }
            break;
            case R.id.farui_btn_rotate: {    //上下旋转
                // Here the ding plays before the connection check, so it sounds even when the
                // rotate request is refused.
                playVoice();
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is locked for 1.5 seconds after each rotate command.
                faruiBtnRotate.setEnabled(false);
                faruiBtnRotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnRotate.setEnabled(true);
                    }
                }, 1500);
                ControlUtil.setRotateVideo();
            }
            break;
        }
    }

    /**
     * Holds a snapped roll position for the send thread: frames carry nowX and nowY for 300 ms.
     * Then both axes go to 128 and the flip state is cleared on the UI thread.
     */
    private void resetDefaultSpeed(final int nowX, final int nowY) {

        mX360 = nowX;
        mY360 = nowY;
        is360RollResetModeReseting = true;//设置360翻转调整模式
        //300毫秒后恢复摇杆中位并解除360模式
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // These centre values are written before the flag is cleared on the UI thread, so
                // the last frames in the window already carry 128.
                mX360 = 128;        //重置摇杆位置
                mY360 = 128;
                // Clearing the flip tag here means one strong push fires one roll; the user must
                // turn flip on again for another.
                faruiBtnFlip.post(new Runnable() { //翻转按钮状态归位并解除360模式
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                        faruiBtnFlip.setSelected(false);
                        faruiBtnFlip.setTag(false);
                        is360RollResetModeReseting = false;
                        int speed = (int) faruiBtnSpeed.getTag();

                        switch (speed) {
                            case 1: {
                                currentSpeed = 0.3f;
                            }
                            break;
                            case 2: {
                                currentSpeed = 0.6f;
                            }
                            break;
                            case 3: {
                                currentSpeed = 1.0f;
                            }
                            break;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Snaps a 0..255 axis value to an end once it passes a quarter of the range: 200 becomes 255,
     * 50 becomes 0, and 100 stays 100.
     */
    private int maxFilter(int value) {
        final double maxMove50 = 255 * 0.75;      //大于0.5
        final double minMove50 = 255 * 0.25;      //小于-0.5
        if (value >= maxMove50) {
            value = 255;
        } else if (value <= minMove50) {
            value = 0;
        }
        return value;
    }


    /**
     * 加载
     */

    public void loading() {
        // Clears isLoadEnd, which silences the send loop and blocks the connection-dependent
        // buttons until onStartPlayback runs again.
        isLoadEnd = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            faruiBtnBackground.setVisibility(View.VISIBLE);
        }
        faruiProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * 加载完毕
     */
    @Override
    public void onStartPlayback() {
        // Marks the stream as ready: the spinner and background go away, and sending and the gated
        // buttons are enabled.
        super.onStartPlayback();
        faruiProgressbar.setVisibility(View.GONE);
        isLoadEnd = true;
        isFirstLoad = false;
        faruiBtnBackground.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        Log.d("test", "---start----onStop-------");
        super.onStop();
        //切换至其他界面时复位摇杆并停止重力感应
        isOn = false;
        if (((boolean) faruiBtnVoice.getTag())) {
            if (recognizerUtil != null) {//语音识别解除
                recognizerUtil.stopRecognize();
                JoystickControlViewRight.setCanTouch(true);
                JoystickControlViewRight.reset();
            }
            faruiBtnVoice.setTag(false);
        }
        if (mGSensor != null && mGSensor.isOpen()) {
            mGSensor.onPause();
            JoystickControlViewRight.setCanTouch(true);
            JoystickControlViewRight.reset();
        }
        //切换3D
        if (is3Dmode) {
            is3Dmode = false;
        }
    }

    /**
     * 断开控制连接并释放资源
     */
    @Override
    public void onDestroy() {
        // Disconnects the command channel, releases the sensor and recogniser, and sets
        // isStopThread so the send loop ends after its current sleep.
        super.onDestroy();
        CMDSendUtil.disconnect();
        if (mGSensor != null) {
            mGSensor.onDestory();
        }
        if (recognizerUtil != null) {
            recognizerUtil.exitRecognize();
        }
        isOn = false;
        isStopThread = true;//停止所有线程
        Log.d("test", "MainActivity  onDestroy");
        System.gc();
    }

    /**
     * 连按两次返回键退出
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 返回是否关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on ACTION_DOWN is always consumed: a press more than 2 seconds after the previous
        // one shows a hint and records the time, and a second press within 2 seconds finishes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if ((System.currentTimeMillis() - exitTime) > 2000) //如果两次按键时间间隔大于2秒，则不退出
                    {
                        exitTime = System.currentTimeMillis();//更新milis
                        Toast.makeText(MainFPVActivity.this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();     // ... Toast显示
                    } else {
                        finish(); //两秒内再次点击则退出
                    }
                    return true; //此行代表将些click事件给消耗了
                }
                break;
        }
        // Other keys return false without calling the parent, so they fall through to default
        // handling.
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    private void playVoice(int progress, Control control) {
        if (isRing && progress != control.MAX && progress != control.MIN) {
            if (progress == control.MID) {
                SoundPlayUtils.play(SoundPlayUtils.SOUND_MIDDLE);
            } else {
                SoundPlayUtils.play(SoundPlayUtils.SOUND_DEFAULT);
            }
        }
    }

    /**
     * Plain button ding, played only when sound is enabled in settings.
     */
    private void playVoice() {
        if (isRing) {
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }


    /**
     * 发送指令进程
     */
    private void sendCommand() {
        // Sender loop: roughly every 50 ms, while not stopped, powered on and loaded, it builds
        // one frame from the current inputs and passes it to sendFlyControllerData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Values are built as ints so they can be clamped and XORed, then narrowed to the
                // reused byte array just before sending.
                int cmd[] = new int[8];       //变换发送类型
                byte[] bytes = new byte[cmd.length];
                while (!isStopThread) {//控制声明周期
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                    }
                    if (isStopSend) {
                        continue;
                    }
                    // While power is off or the stream is not loaded, no frames are sent at all,
                    // not even neutral ones.
                    if (!isOn || !isLoadEnd) {
                        continue;
                    }
                    cmd[0] = 0x66;                      //帧头
                    // During a 360-roll window the snapped roll values replace the right-stick and
                    // track-pad readings.
                    if (is360RollResetModeReseting) {//自动360复位
                        cmd[1] = mX360;
                        cmd[2] = mY360;
                    } else {
                        cmd[1] = adjust(getAileValue());//副翼
                        cmd[2] = adjust(getElevValue());//升降
                    }
                    // Throttle reads the left stick on a 1..255 scale, and adjustTHR turns its
                    // lowest positions into 0.
                    cmd[3] = adjustTHR(JoystickControlViewLeft.getYValue(1, 255));//油门
                    // Direction is the dead-zoned left-stick X plus the signed turn trim, clamped
                    // to 0..255.
                    cmd[4] = adjust(antiShake() + sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);//方向
                    cmd[5] = ControlUtil.CONTROL_FLAG;   //模式选择
                    // The checksum XORs bytes 1 through 5. For example, with 128, 128, 0 and 128
                    // for bytes 1 to 4 and a mode flag of 0, it comes to 128.
                    cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xFF;      //校验结果
                    cmd[7] = 0x99;      //帧尾
                    // Values from 128 to 255 become negative Java bytes, but the bit pattern sent
                    // is unchanged.
                    for (int i = 0; i < cmd.length; i++) {
                        bytes[i] = (byte) cmd[i];
                    }

                    sendFlyControllerData(bytes);
                    Log.d("test", "" + Arrays.toString(cmd));
                }

            }
        }).start();

    }

    /**
     * Elevator value: in track mode it comes from the moving touch point, otherwise from the
     * right-stick Y scaled by speed plus the forward/back trim. It may fall outside 0..255 until
     * adjust clamps it.
     */
    private int getElevValue() {//获取升降

        int value;
        if (isPath && faruiTrackView.isMove()) {          //是否为智能轨迹飞行
            PointF point = faruiTrackView.getCurrentTouchPoint();
            // The point's Y is mapped linearly: -1 becomes 0, 0 becomes 128 after rounding 127.5,
            // and 1 becomes 255.
            float elev = (point.y + 1) / 2;
            value = Math.round(255 * elev);
        } else {
            // At speed 0.3 the stick spans round(89.25) = 89 to round(165.75) = 166, so a slow
            // setting narrows the range around the centre.
            value = JoystickControlViewRight.getYValue(
                    Math.round(127.5f - 127.5f * currentSpeed),
                    Math.round(127.5f + 127.5f * currentSpeed))
                    + sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
        return value;
    }

    /**
     * Values of 2 or less become 0, so a stick resting near the bottom sends no throttle; 3 is
     * passed through unchanged.
     */
    private int adjustTHR(int num) {
        return num <= 2 ? 0 : num;
    }

    /**
     * Aileron value: the same as the elevator but along X, using the left/right trim.
     */
    private int getAileValue() {
        int value;
        if (isPath && faruiTrackView.isMove()) {      //是否为智能轨迹飞行
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float aile = (point.x + 1) / 2;
            value = Math.round(255 * aile);
        } else {
            value = JoystickControlViewRight.getXValue(
                    Math.round(127.5f - 127.5f * currentSpeed),
                    Math.round(127.5f + 127.5f * currentSpeed))
                    + sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
        }
        return value;
    }

    /**
     * Clamps to the 0..255 range a frame byte can carry: 300 becomes 255 and -5 becomes 0.
     */
    private int adjust(int num) {
        if (num > 255) {//限制最大范围
            num = 255;
        }
        return num < 0 ? 0 : num;
    }


    /**
     * Adds a dead zone to the left-stick X without losing the output range. The stick is read on a
     * wider 0..maxValue scale, and the middle band collapses to 128.
     */
    private int antiShake() {
        double shakePercent = 0.2;//避抖百分比
        // With 0.2, 255/0.8 = 318.75 truncates to 318, and the parity step makes it odd, 319. That
        // gives middleValue 160 and floatValue 32.
        int maxValue = (int) (255 / (1 - shakePercent));
        if (maxValue % 2 != 1) {
            maxValue += 1;
        }
        int middleValue = maxValue / 2 + 1;
        int floatValue = (maxValue - 255) / 2;
        final int num = JoystickControlViewLeft.getXValue(0, maxValue);
        int result;
        // Readings 128 to 192 return 128, readings above 192 drop by 64 (193 becomes 129 and 319
        // becomes 255), and readings below 128 pass through, so the output still spans 0..255.
        if (num >= middleValue - floatValue && num <= middleValue + floatValue) {
            result = 128;
        } else if (num > middleValue + floatValue) {
            result = num - (floatValue * 2);
        } else result = num;
        return result;
    }

}
