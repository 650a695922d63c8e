/*
 * Runs the aircraft flight screen on top of the preview inherited from PlayActivity. It inflates
 * the control layout, routes every button to onClick, and keeps each toggle's on/off state in that
 * view's tag. A ControlRun, built in sendCommand and started or stopped by the power button,
 * repeatedly takes mControlBean, whose getSendByte packs the stick positions, trims, speed scale
 * and ControlUtil.CONTROL_FLAG into an 8-byte frame. Stick input comes from the joysticks, the
 * tilt sensor, the track view or voice commands, and turning one of these modes on switches the
 * others off. onStart must run before any click or stick callback, because it seeds the Boolean
 * and Integer tags that those handlers unbox.
 */
package com.jaldano.sdrone.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.example.valtalia.activity.PlayActivity;
import com.example.valtalia.bean.PlaneControlBean;
import com.example.valtalia.control.ControlRun;
import com.example.valtalia.control.onControlBeanLinster;
import com.example.valtalia.network.BufferOut;
import com.example.valtalia.network.DeviceUtils;
import com.jaldano.sdrone.R;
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
import java.util.Arrays;

/**
 * Flight control activity. UI state lives in view tags and a few flags, which onClick, the
 * joystick listeners, the packet builder and the background threads all read, so a new toggle
 * needs its tag seeded in onStart.
 */
public class MainFHActivity extends PlayActivity {
    /**
     * Created once in sendCommand during onCreate and never replaced. The power button starts and
     * stops it, and onStop stops it.
     */
    private ControlRun controlRun;


    //可以拍照以及录像的界面，这个是页面切换的
    ImageView faruiBtnTakePic, faruiBtnTakePic2, faruiBtnTakePic3;//拍照
    ImageView faruiBtnVideo, faruiBtnVideo2, faruiBtnVideo3;//录像
    Chronometer faruiTvRecTime, faruiTvRecTime2, faruiTvRecTime3;//录像时间
    ImageView faruiBtnFolder, faruiBtnFolder2, faruiBtnFolder3;//进入图库
    ImageView faruiBtn3d, faruiBtn3d2, faruiBtn3d3;//3D模式

    ProgressBar faruiProgressbar;
    TextView faruiRecognizeText;

    ImageView faruiBtnBackground, faruiBtnBackground2, faruiBtnBackground3;//启动的时候，视频的界面

    ImageView faruiBtnExit, faruiBtnHeight,  faruiBtnGravity, faruiBtnOff, faruiBtnSpeed, faruiBtnMore, faruiBtnLight, faruiBtnFix, faruiBtnNohead,
            faruiBtnFlyback, faruiBtnFlip, faruiBtnVoice, faruiBtnUp, faruiBtnStop, faruiBtnDown,faruiBtnRotate;
    ImageView faruiBtnPath;

    /**
     * Trim bars. Each progress runs from 0 to MAX - MIN of its ControlUtil range, and MIN is added
     * back wherever the real trim value is needed.
     */
    SeekBarControlView sbLeftDown, sbRightDown, sbRightUp;
    LinearLayout layoutContentTop, layoutContentJoyLeft, layoutContentJoyRight, layoutContentCentent, layoutContentSeekbarRight,
            layoutContentSeekbarRightUp, layoutContent3dBg, layoutContentSecond, layoutContentBottom;
    RelativeLayout layoutContentControl;

    /**
     * The right stick drives roll and pitch. The left stick drives throttle on Y and yaw on X.
     */
    JoystickControlView JoystickControlViewLeft, JoystickControlViewRight;
    /**
     * Turns tilt readings into a position on the right joystick, so tilt flight reuses the stick
     * path in getAileValue and getElevValue. It is only active between onResume and onPause, which
     * the gravity, path and voice buttons and onStop toggle.
     */
    private GSensor mGSensor = new GSensor() {
        @Override
        public void onOrientation(int valueBeforeAndAfter, int valueLeftAndRight) {
            float x, y;
            x = valueLeftAndRight;
            y = valueBeforeAndAfter;
            // A reading from 118 to 138 snaps to the exact centre 127.5, a dead band of about ±10
            // around 127.5 so that a slightly tilted phone holds still.
            if (valueBeforeAndAfter <= 138 && valueBeforeAndAfter >= 118) {
                y = 127.5f;
            }
            if (valueLeftAndRight <= 138 && valueLeftAndRight >= 118) {
                x = 127.5f;
            }
            // Scales 0..255 to view pixels. For example, a width of 300 and a left-right reading
            // of 200 give x = 300 * 200 / 255 ≈ 235.3.
            x = JoystickControlViewRight.getWidth() * x / 255f;
            // Y is flipped: a reading of 255 lands at the top (0 px) and 0 lands at the bottom,
            // which matches screen coordinates growing downward.
            y = (JoystickControlViewRight.getHeight() - JoystickControlViewRight.getHeight() * y / 255f);
            JoystickControlViewRight.move(x, y);
        }

        @Override
        public void onAcceleration(float x, float y, float z) {
        }
    };

    /**
     * Read from SaveData once in onCreate. A change to these settings takes effect only when the
     * activity is created again.
     */
    private boolean isAutoSave;
    private boolean isRightHand;
    private boolean isPath;
    private boolean isRing;

    /**
     * Fraction of the stick range sent for roll and pitch: 0.3, 0.6 or 1, chosen by the speed
     * button. Flip mode forces 1, and leaving flip mode restores the value from the speed tag.
     */
    private float currentSpeed = 0.3f;

    TrackView faruiTrackView;

    /**
     * Set by loadEnd and cleared by loading. Calibrate, no-head, return, flip, voice, video and
     * rotate refuse to run while it is false and show a toast instead.
     */
    boolean isLoadEnd = false;
    /**
     * Makes the startup background image appear only on the first loading() after onStart, not on
     * later reloads.
     */
    boolean isFirstLoad = true;
    /**
     * Mirrors the power toggle. onClick uses it to decide whether to start or stop controlRun.
     */
    boolean isOn;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    double exitTime;


    /**
     * Builds the outgoing control frame on demand. Created in sendCommand and handed to controlRun
     * through its listener.
     */
    PlaneControlBean mControlBean;

    /**
     * 360度翻滚模式
     */
    private int mX360 = 128;
    /**
     * mX360 and mY360 are the roll and pitch sent while a flip is being reset. They hold the
     * pushed-out stick value for 300, then drop to the centre value 128.
     */
    private int mY360 = 128;
    /**
     * While true, getSendByte sends mX360/mY360 instead of the live right-stick roll and pitch. It
     * is set by resetDefaultSpeed and cleared on the UI thread once the reset finishes.
     */
    boolean is360RollResetModeReseting = false;

    int reconnectCount = 0;

    boolean isStopThread;
    boolean isStopSend;
    private RecognizerUtil recognizerUtil;
    RelativeLayout layoutContent, layoutContent3d;

    /**
     * Must run before anything else touches a view field. It binds every view from the inflated
     * layout and registers this activity as the click listener on the buttons that onClick
     * handles.
     */
    private void setViewId() {
        faruiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
        faruiTvRecTime2 = (Chronometer) findViewById(R.id.farui_tv_recTime2);
        faruiTvRecTime3 = (Chronometer) findViewById(R.id.farui_tv_recTime3);
        faruiProgressbar = (ProgressBar) findViewById(R.id.farui_progressbar);
        faruiRecognizeText = (TextView) findViewById(R.id.farui_recognizeText);


        //以下是横屏主页面切换图标的配置
        faruiBtnTakePic = (ImageView) findViewById(R.id.farui_btn_takePic);
        faruiBtnTakePic.setOnClickListener(this);
        faruiBtnTakePic2 = (ImageView) findViewById(R.id.farui_btn_takePic2);
        faruiBtnTakePic2.setOnClickListener(this);
        faruiBtnTakePic3 = (ImageView) findViewById(R.id.farui_btn_takePic3);
        faruiBtnTakePic3.setOnClickListener(this);
        faruiBtnVideo = (ImageView) findViewById(R.id.farui_btn_video);
        faruiBtnVideo.setOnClickListener(this);
        faruiBtnVideo2 = (ImageView) findViewById(R.id.farui_btn_video2);
        faruiBtnVideo2.setOnClickListener(this);
        faruiBtnVideo3 = (ImageView) findViewById(R.id.farui_btn_video3);
        faruiBtnVideo3.setOnClickListener(this);
        faruiBtnFolder = (ImageView) findViewById(R.id.farui_btn_folder);
        faruiBtnFolder.setOnClickListener(this);
        faruiBtnFolder2 = (ImageView) findViewById(R.id.farui_btn_folder2);
        faruiBtnFolder2.setOnClickListener(this);
        faruiBtnFolder3 = (ImageView) findViewById(R.id.farui_btn_folder3);
        faruiBtnFolder3.setOnClickListener(this);

        faruiBtn3d = (ImageView) findViewById(R.id.farui_btn_3d);
        faruiBtn3d.setOnClickListener(this);
        faruiBtn3d2 = (ImageView) findViewById(R.id.farui_btn_3d2);
        faruiBtn3d2.setOnClickListener(this);
        faruiBtn3d3 = (ImageView) findViewById(R.id.farui_btn_3d3);
        faruiBtn3d3.setOnClickListener(this);

        //browse(浏览)
        faruiBtnBackground = (ImageView) findViewById(R.id.farui_btn_background); // 视频显示的那一块
        faruiBtnBackground2 = (ImageView) findViewById(R.id.farui_btn_background2);
        faruiBtnBackground3 = (ImageView) findViewById(R.id.farui_btn_background3);
        // layoutContent3d and layoutContent are shown alternately: onStart shows the normal one,
        // and the 3D button swaps them.
        layoutContent3d = (RelativeLayout) findViewById(R.id.layout_content3d);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);// 这里是小屏切换图标的内容
        faruiTrackView = (TrackView) findViewById(R.id.farui_trackView);

        //button_control(控制)

        JoystickControlViewLeft = (JoystickControlView) findViewById(R.id.JoystickControlViewLeft);
        JoystickControlViewRight = (JoystickControlView) findViewById(R.id.JoystickControlViewRight);

        // bindCsbhEvent later reads each bar's parent to find its minus and plus buttons.
        sbLeftDown = (SeekBarControlView) findViewById(R.id.sb_left_down);
        sbRightDown = (SeekBarControlView) findViewById(R.id.sb_right_down);
        sbRightUp = (SeekBarControlView) findViewById(R.id.sb_right_up);
        layoutContentJoyLeft = (LinearLayout) findViewById(R.id.layout_content_joy_left);
        layoutContentSeekbarRight = (LinearLayout) findViewById(R.id.layout_content_seekbar_right);
        layoutContentJoyRight = (LinearLayout) findViewById(R.id.layout_content_joy_right);
        layoutContentSeekbarRightUp = (LinearLayout) findViewById(R.id.layout_content_seekbar_right_up);
        layoutContentSecond = (LinearLayout) findViewById(R.id.layout_content_second);

        //设置微调的按钮以及开关
        layoutContentTop = (LinearLayout) findViewById(R.id.layout_content_top);
        faruiBtnExit = (ImageView) findViewById(R.id.farui_btn_exit);
        faruiBtnExit.setOnClickListener(this);

        faruiBtnSpeed = (ImageView) findViewById(R.id.farui_btn_speed);
        faruiBtnSpeed.setOnClickListener(this);
        faruiBtnHeight = (ImageView) findViewById(R.id.farui_btn_height);
        faruiBtnHeight.setOnClickListener(this);
        faruiBtnGravity = (ImageView) findViewById(R.id.farui_btn_gravity);
        faruiBtnGravity.setOnClickListener(this);
        faruiBtnOff = (ImageView) findViewById(R.id.farui_btn_off);
        faruiBtnOff.setOnClickListener(this);
        faruiBtnMore = (ImageView) findViewById(R.id.farui_btn_more);
        faruiBtnMore.setOnClickListener(this);
        faruiBtnLight = (ImageView) findViewById(R.id.farui_btn_light);
        faruiBtnLight.setOnClickListener(this);
        faruiBtnPath = (ImageView) findViewById(R.id.farui_btn_path);
        faruiBtnPath.setOnClickListener(this);

        layoutContentCentent = (LinearLayout) findViewById(R.id.layout_content_centent);
        layoutContentBottom = (LinearLayout) findViewById(R.id.layout_content_bottom);
        layoutContentControl = (RelativeLayout) findViewById(R.id.layout_content_control);
        faruiBtnFix = (ImageView) findViewById(R.id.farui_btn_fix);
        faruiBtnFix.setOnClickListener(this);
        faruiBtnNohead = (ImageView) findViewById(R.id.farui_btn_nohead);
        faruiBtnNohead.setOnClickListener(this);
        faruiBtnFlyback = (ImageView) findViewById(R.id.farui_btn_flyback);
        faruiBtnFlyback.setOnClickListener(this);
        faruiBtnFlip = (ImageView) findViewById(R.id.farui_btn_flip);
        faruiBtnFlip.setOnClickListener(this);
        faruiBtnVoice = (ImageView) findViewById(R.id.farui_btn_voice);
        faruiBtnVoice.setOnClickListener(this);
        faruiBtnUp = (ImageView) findViewById(R.id.farui_btn_up);
        faruiBtnUp.setOnClickListener(this);
        faruiBtnStop = (ImageView) findViewById(R.id.farui_btn_stop);
        faruiBtnStop.setOnClickListener(this);
        faruiBtnDown = (ImageView) findViewById(R.id.farui_btn_down);
        faruiBtnDown.setOnClickListener(this);
        faruiBtnRotate = (ImageView) findViewById(R.id.farui_btn_rotate);
        faruiBtnRotate.setOnClickListener(this);


        layoutContent3dBg = (LinearLayout) findViewById(R.id.layout_content3d_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the control layout must be inflated and added before setViewId looks
        // up its views, and setViewId must finish before listeners, trims or sendCommand use those
        // fields.
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then attached to the inherited layout_preview, so the
        // controls sit above the preview.
        View controlView = getLayoutInflater().inflate(R.layout.activity_main, null);
        layout_preview.addView(controlView);
        // The kit's own panel would show, and take touches, under the flight controls.
        findViewById(R.id.layout_kit_panel).setVisibility(View.GONE);
        setViewId();
        isAutoSave = SaveData.getAutoSave();
        isRightHand = SaveData.getRightHand();
        isRing = SaveData.getRing();
        // Sets the folder name used by the Const path helpers that build the snapshot and
        // recording paths in onClick.
        Const.setFileFolder("HTS_UFO");
        JoystickControlViewLeft.setDirection(false);

        JoystickControlViewLeft.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float positionX, float positionY) {
                // Any movement of the left stick cancels return-to-home, so the pilot regains
                // manual control. The cast needs the tag that onStart seeds.
                boolean statue = (Boolean) faruiBtnFlyback.getTag();
                if (statue) {// 当摇杆位置改变时，关闭自动返航
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
            }
        });
        JoystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float positionX, float positionY) {
                // Reads the stick on a 0..255 scale. The limits below work out to 191.25 and
                // 63.75, so any value from 192 up or from 63 down counts as pushed.
                int x = JoystickControlViewRight.getXValue(0, 255);
                int y = JoystickControlViewRight.getYValue(0, 255);
                double max = 255 * 0.75;
                double min = 255 * 0.25;

                //在360度翻滚时，要重置遥杆的位置
                if (x >= max || y >= max || x <= min || y <= min) {// 当摇杆有一个方向偏离中心超过25%时，执行360度翻滚并随后重置
                    boolean isSelect = (Boolean) faruiBtnFlip.getTag();
                    if (isSelect) {
                        x = maxFilter(x);
                        y = maxFilter(y);
                        resetDefaultSpeed(x, y);
                        ControlUtil.setFly360Roll(true);
                    }
                }

                //在有自动返航模式下要关掉自动返航
                boolean flyBackIsSelect = (Boolean) faruiBtnFlyback.getTag();
                if (flyBackIsSelect && (y >= max || y <= min)) {
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
            }
        });
        // One-shot layout listener. It removes itself on the first layout and then sets the track
        // speed level once the view has a size. API levels below 16 only have the older method
        // name.
        faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    faruiTrackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    faruiTrackView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                faruiTrackView.setSpeedLevel(1);
            }
        });

        // Voice commands are turned into the same stick moves and button clicks that the user can
        // make. Recognition is started and stopped by the voice button.
        recognizerUtil = new RecognizerUtil(getApplicationContext());
        recognizerUtil.setCommandListener(new CommandListener() {

            @Override
            public void onMessage(String msg) {

            }

            /**
             * 飞机飞到哪边
             *
             * @param flyTo
             */
            @Override
            public void flyTo(int flyTo, String str) {
                // Recentres first, so front and back keep X at the centre. For example, a width of
                // 300 gives margin 50: left moves to x = 50, right to x = 250, front to y = 50.
                JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
                int margin = JoystickControlViewRight.getWidth() / 6;
                switch (flyTo) {
                    case CommandListener.left:
                        JoystickControlViewRight.move(margin, JoystickControlViewRight.getCenterY());
                        break;
                    case CommandListener.right:
                        JoystickControlViewRight.move((JoystickControlViewRight.getWidth() - margin), JoystickControlViewRight.getCenterY());
                        break;
                    case CommandListener.front:
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), margin);
                        break;
                    case CommandListener.back:
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), (JoystickControlViewRight.getWidth() - margin));
                        break;
                }
                // After 700 the stick returns to the centre, so each voice command is a short
                // pulse of movement.
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 700);
            }

            /**
             * 上升
             * @param str
             */
            @Override
            public void flyUp(String str) {
                Log.d("test", "----------flyUp----------");
                // performClick runs the normal up-button path in onClick, including its sound and
                // ControlUtil.setFlyUp. The selected state only highlights the button until the
                // 700 delay clears it.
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

            /**
             * 下降
             * @param str
             */
            @Override
            public void flyDown(String str) {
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
        });
        // Posted so that it runs after layout, when the widths and heights read here are no longer
        // 0. The pitch trim bar is rotated to stand vertically before it is positioned.
        sbRightUp.post(new Runnable() {
            @Override
            public void run() {
                layoutContentSeekbarRightUp.setRotation(-90);
                int w_pixels = getResources().getDisplayMetrics().widthPixels;
                if (isRightHand) {
                    // For example, with a screen width of 1920, bar height 100 and bar width 400:
                    // (1920 - 50) * 0.165 + 50 = 358.55, cast to 358. crosswidth is then 42 and X
                    // becomes -42. The right-hand layout also swaps the two joystick containers.
                    int crosswidth = layoutContentSeekbarRightUp.getWidth() - (int) ((w_pixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.165f + layoutContentSeekbarRightUp.getHeight() / 2);
                    layoutContentSeekbarRightUp.setX(-crosswidth);
                    //交换左右摇杆位置
                    float tempX = layoutContentJoyLeft.getX();
                    layoutContentJoyLeft.setX(layoutContentJoyRight.getX());
                    layoutContentJoyRight.setX(tempX);
                } else {
                    // Same example for the left-hand layout: (1920 - 50) * 0.835 = 1561.45, so X =
                    // 1561.
                    layoutContentSeekbarRightUp.setX((int) ((w_pixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.835));
                }
            }
        });
        // Each bar's maximum is the width of its ControlUtil range, because progress is stored
        // from 0 and offset by MIN when it is used.
        sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
        sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
        sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
        // Restores the saved raw progress, which click stores only when auto-save is on.
        sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
        sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
        sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());


        // Attaches hold-to-repeat stepping to the minus and plus buttons beside each trim bar.
        bindCsbhEvent(sbRightDown);
        bindCsbhEvent(sbRightUp);
        bindCsbhEvent(sbLeftDown);

        SoundPlayUtils.init(getApplication());
        mGSensor.initSensor(MainFHActivity.this);
        // Only builds mControlBean and controlRun. Nothing is sent until the power button starts
        // controlRun.
        sendCommand();
        Log.d("test", this.toString() + "     task id = " + getTaskId());
    }

    //在启动游戏的时候，一个默认的配置
    @Override
    protected void onStart() {
        // Raised again on each start so that the next loading() shows the startup background.
        isFirstLoad = true;
        super.onStart();
        layoutContent3d.setVisibility(View.INVISIBLE);
        layoutContent.setVisibility(View.VISIBLE);
        JoystickControlViewLeft.setDefaultPosition(2);
        layoutContentBottom.setVisibility(View.GONE);
        faruiBtnVoice.setVisibility(View.INVISIBLE);
        faruiBtnFlip.setVisibility(View.INVISIBLE);

        faruiTvRecTime.setVisibility(View.GONE);// 隐藏录像时间
        layoutContentControl.setVisibility(View.INVISIBLE);// 底下按键整体隐藏
        layoutContentSecond.setVisibility(View.INVISIBLE);// 微调整体隐藏
        /*传感器*/
        faruiBtnGravity.setTag(false);
        faruiBtnGravity.setSelected(false);

        /*关机*/
        faruiBtnOff.setTag(false);
        faruiBtnOff.setImageResource(R.mipmap.btn_off);
        isOn = false;

        /*速度*/
        faruiBtnSpeed.setTag(1);
        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
        currentSpeed = 0.3f;
        /*360度翻滚*/
        faruiBtnFlip.setTag(false);
        faruiBtnFlip.setSelected(false);

        /*定高*/
        faruiBtnHeight.setTag(false);
        faruiBtnHeight.setSelected(false);
        // With height hold off, the left (throttle) stick stays where it is released instead of
        // returning to the centre.
        JoystickControlViewLeft.setCanReset(false);

        /*无头*/
        faruiBtnNohead.setTag(false);
        faruiBtnNohead.setSelected(false);
        ControlUtil.setFlyNoHead(false);

        /*航线*/
        faruiBtnPath.setTag(false);
        faruiBtnPath.setSelected(false);
        isPath = false;
        layoutContentJoyRight.setVisibility(View.VISIBLE);
        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
        faruiTrackView.setVisibility(View.INVISIBLE);
        faruiTrackView.reset();

        /*更多*/
        faruiBtnMore.setTag(false);
        faruiBtnMore.setSelected(false);
        /*灯光*/
        faruiBtnLight.setTag(true);
        ControlUtil.setLight(true);
        faruiBtnLight.setSelected(true);

        /*自动返航*/
        faruiBtnFlyback.setTag(false);
        faruiBtnFlyback.setSelected(false);
        ControlUtil.setFlyBack(false);// 自动返航
        /*语音*/
        faruiBtnVoice.setTag(false);
        faruiBtnVoice.setSelected(false);
        /*3D*/
        faruiBtn3d.setTag(false);
        faruiBtn3d.setSelected(false);
        /*录像*/
        faruiBtnVideo.setTag(false);
        faruiBtnVideo.setSelected(false);
        faruiBtnVideo2.setSelected(false);
        faruiBtnVideo3.setSelected(false);


    }

    /**
     * Assumes the bar's parent holds the minus button at index 0, the bar at 1 and the plus button
     * at 2. Tag 1 means step down and tag 2 means step up, as read by click.
     */
    private void bindCsbhEvent(SeekBarControlView csbh) {
        ViewGroup vg = (ViewGroup) csbh.getParent();
        View left = vg.getChildAt(0);
        View right = vg.getChildAt(2);
        left.setTag(1);
        right.setTag(2);
        left.setOnTouchListener(new OnTouchClickListener(csbh));
        right.setOnTouchListener(new OnTouchClickListener(csbh));
    }

    /**
     * Hold-to-repeat touch handler for one trim bar. The touch flag is shared between the UI
     * thread and the stepping thread it starts.
     */
    class OnTouchClickListener implements View.OnTouchListener {
        private boolean touch = false;
        private SeekBarControlView csbh;

        public OnTouchClickListener(SeekBarControlView csbh) {
            this.csbh = csbh;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event, so this view keeps receiving the UP or CANCEL that
            // ends the repeat.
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

        /**
         * Each press starts a new thread. It sleeps 100 and then posts one step, and repeats while
         * the button is held.
         */
        public void onAutoTouch(final View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // touch is checked only before each sleep, so a tap shorter than 100 still
                    // yields exactly one step. Holding for a second yields about ten.
                    while (touch) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The step is posted because it changes the bar and may play sound, which
                        // must happen on the UI thread.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                click(v);
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * 点击微调的时候，向上卡拨或向下卡拨
         *
         * @param v
         */
        private void click(View v) {
            int cp = csbh.getCurrentProgress();
            // Progress stays within 0..getMax(). A step at either end is skipped, but the sound
            // and save below still run.
            switch ((int) v.getTag()) {
                case 2:
                    if (cp < csbh.getMax()) {
                        csbh.setCurrentProgress(++cp);
                    }
                    break;
                case 1:
                    if (cp > 0) {
                        csbh.setCurrentProgress(--cp);
                    }
                    break;

                default:
                    break;
            }
            // The bar is identified by reference to pick its axis. For example, with a left-right
            // MIN of -20 (illustrative), a progress of 25 gives a trim of 5.
            if (csbh == sbRightDown) {
                int progress = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
                System.out.println("左右方向微调:" + progress);
                // The raw progress is saved, not the offset value, which is what onCreate's
                // setCurrentProgress expects.
                if (isAutoSave) {
                    SaveData.setCsbhLR(sbRightDown.getCurrentProgress());
                }
            } else if (csbh == sbRightUp) {
                int progress = sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_BEFORE_AFTER);
                System.out.println("前后方向微调:" + progress);
                if (isAutoSave) {
                    SaveData.setCsbhUD(sbRightUp.getCurrentProgress());
                }
            } else {
                int progress = sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
                System.out.println("转向微调:" + progress);
                if (isAutoSave) {
                    SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());
                }
            }


        }
    }

    @Override
    public void onClick(View v) {
        // The parent handler runs first for every click, before this activity's own cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.farui_btn_exit:// 退到返回按键的效果
                playVoice();
                finish();
                break;
            //飞控区域里面的按键的事件
            case R.id.farui_btn_speed:// 速度
                // Cycles 1 → 2 → 3 → 1. A tag of 3 becomes 4, which wraps to 1.
                int speedLevel = (Integer) faruiBtnSpeed.getTag();
                speedLevel++;
                if (speedLevel >= 4) {
                    speedLevel = 1;
                }
                faruiBtnSpeed.setTag(speedLevel);
                playVoice();
                switch (speedLevel) {
                    case 1:
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
                        currentSpeed = 0.3f;
                        break;
                    case 2:
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_six);
                        currentSpeed = 0.6f;
                        break;
                    case 3:
                        faruiBtnSpeed.setImageResource(R.mipmap.btn_ten);
                        currentSpeed = 1f;
                        break;
                }
                break;
            case R.id.farui_btn_3d:
            case R.id.farui_btn_3d2:
            case R.id.farui_btn_3d3:
                playVoice();
                boolean last3d = (Boolean) faruiBtn3d.getTag();
                // All three 3D buttons mirror one state, and faruiBtn3d's tag is the only source
                // of truth.
                boolean curStatue = last3d ? false : true;
                faruiBtn3d.setTag(curStatue);
                faruiBtn3d.setSelected(curStatue);
                faruiBtn3d2.setSelected(curStatue);
                faruiBtn3d3.setSelected(curStatue);

                // is3Dmode comes from the parent class and is passed on to DeviceUtils, so the
                // device switches together with the layout.
                is3Dmode = !is3Dmode;
                DeviceUtils.set3Dmode(is3Dmode);
                if (is3Dmode) {
                    layoutContent3d.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    // The 3D background covers the 3D layout until the link has loaded. Leaving 3D
                    // shows it again so that the next entry starts covered.
                    if (isLoadEnd) {
                        layoutContent3dBg.setVisibility(View.GONE);
                    } else {
                        layoutContent3dBg.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutContent3d.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutContent3dBg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.farui_btn_folder:
            case R.id.farui_btn_folder2:
            case R.id.farui_btn_folder3:
                // Opening the gallery is ignored while either stick is being touched, so a stray
                // tap cannot leave the flight screen mid-flight.
                if (JoystickControlViewLeft.isTouch || JoystickControlViewRight.isTouch) {
                    return;
                }
                playVoice();
                // 进入图库
                Intent intentPhoto = new Intent(MainFHActivity.this,
                        FileFromPickActivity.class);
                intentPhoto.putExtra("activityName", "fh");
                startActivity(intentPhoto);
                break;
            // Height hold makes the left stick spring back to the centre. The bottom bar and voice
            // button appear only while both height hold and power are on.
            case R.id.farui_btn_height:// 定高 && 手势
                playVoice();
                boolean height = (Boolean) faruiBtnHeight.getTag();
                height = height ? false : true;
                faruiBtnHeight.setTag(height);
                faruiBtnHeight.setSelected(height);
                JoystickControlViewLeft.setCanReset(height);// 摇杆是否回中
                if ((Boolean) faruiBtnOff.getTag()) {
                    if (height) {
                        layoutContentBottom.setVisibility(View.VISIBLE);
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                    } else {
                        layoutContentBottom.setVisibility(View.GONE);
                        faruiBtnVoice.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.farui_btn_gravity:// 传感器
                playVoice();
                // Turning the sensor off re-enables the right stick and recentres it, so any tilt
                // position left on it is cleared.
                if (mGSensor.isOpen()) {// 如果传感器已经开了
                    JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                    JoystickControlViewRight.reset();// 摇杆回中
                    mGSensor.onPause();
                    faruiBtnGravity.setSelected(false);
                } else {
                    // Turning the sensor on first ends track mode if it is on, otherwise ends
                    // voice mode, because these modes all drive the right stick.
                    boolean flag = (Boolean) faruiBtnPath.getTag();// 判断航线是否开启
                    if (flag) {// 如果航线已经开启，就关掉航线
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    } else {
                        boolean isRecognizeStart = (Boolean) faruiBtnVoice.getTag();
                        if (isRecognizeStart) {// 如果语音已经开启，就关掉语音
                            faruiBtnVoice.setSelected(false);
                            faruiBtnVoice.setTag(false);
                            JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                            JoystickControlViewRight.reset();
                            recognizerUtil.stopRecognize();
                            faruiRecognizeText.setVisibility(View.GONE);
                        }
                    }
                    // Touch on the right stick is disabled so that only the sensor moves it.
                    JoystickControlViewRight.setCanTouch(false);// 关闭摇杆
                    mGSensor.onResume();// 打开手势
                    faruiBtnGravity.setSelected(true);
                }
                break;
            case R.id.farui_btn_off:// 电源
                playVoice();
                // off is the previous state: true means power was on and is now being switched
                // off.
                boolean off = (Boolean) faruiBtnOff.getTag();
                if (off) {// 关闭电源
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
                    boolean isHeight = (Boolean) faruiBtnHeight.getTag();

                    if (isHeight) {
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                        layoutContentBottom.setVisibility(View.VISIBLE);
                    }
                }
                // controlRun sends frames only while the power is on. Stopping is skipped if it is
                // not currently sending.
                if (isOn) {
                    controlRun.start();
                    Log.d("test", "controlRun  start");
                } else {
                    if (controlRun.isSendControl()) {
                        controlRun.stop();
                        Log.d("test", "controlRun  stop");
                    }
                }
                // The tag is flipped last, so every branch above reads the state from before the
                // click.
                faruiBtnOff.setTag(!off);
                break;
            case R.id.farui_btn_more:// 更多
                playVoice();
                // Shows or hides the second row of fine-tuning controls.
                boolean more = (Boolean) faruiBtnMore.getTag();
                if (more) {
                    layoutContentSecond.setVisibility(View.INVISIBLE);
                } else {
                    layoutContentSecond.setVisibility(View.VISIBLE);
                }
                more = more ? false : true;
                faruiBtnMore.setTag(more);
                faruiBtnMore.setSelected(more);
                break;
            case R.id.farui_btn_light:// 灯光
                playVoice();
                boolean light = (Boolean) faruiBtnLight.getTag();
                light = light ? false : true;
                faruiBtnLight.setTag(light);
                faruiBtnLight.setSelected(light);
                // The light state is also handed to ControlUtil, where the next frame can pick it
                // up.
                ControlUtil.setLight(light);
                break;
            case R.id.farui_btn_path:// 航线
                // Track mode cannot be toggled while return-to-home or flip is on.
                if ((Boolean) faruiBtnFlyback.getTag()
                        || (Boolean) faruiBtnFlip.getTag()
                        ) {
                    return;
                }
                playVoice();
                boolean path = (Boolean) faruiBtnPath.getTag();
                path = path ? false : true;
                faruiBtnPath.setTag(path);
                faruiBtnPath.setSelected(path);
                isPath = path;
                // Entering track mode turns off the sensor or voice, then hides the right stick
                // and pitch trim and shows the track view. getAileValue and getElevValue read from
                // the track view in this mode.
                if (isPath) {
                    if (mGSensor.isOpen()) {
                        JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                        JoystickControlViewLeft.setCanTouch(true);
                        JoystickControlViewRight.reset();// 摇杆回中
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else {
                        boolean isRecognizeStart = (Boolean) faruiBtnVoice.getTag();
                        if (isRecognizeStart) {// 如果语音已经开启，就关掉语音
                            faruiBtnVoice.setSelected(false);
                            faruiBtnVoice.setTag(false);
                            JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                            JoystickControlViewRight.reset();
                            recognizerUtil.stopRecognize();
                            faruiRecognizeText.setVisibility(View.GONE);
                        }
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
                break;
            case R.id.farui_btn_fix:// 校准
                // Calibration needs a loaded link and both sticks released.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (JoystickControlViewLeft.isTouch || JoystickControlViewRight.isTouch) {
                    return;
                }
                playVoice();
                ControlUtil.setFlyCalibration();
                break;
            case R.id.farui_btn_nohead:// 无头
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                boolean nohead = (Boolean) faruiBtnNohead.getTag();
                nohead = nohead ? false : true;
                faruiBtnNohead.setSelected(nohead);
                faruiBtnNohead.setTag(nohead);
                ControlUtil.setFlyNoHead(nohead);
                break;
            case R.id.farui_btn_flyback:// 返航
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Return-to-home is refused while flip, track or voice mode is on.
                if ((Boolean) faruiBtnFlip.getTag()
                        || isPath
                        || (Boolean) faruiBtnVoice.getTag()) {
                    return;
                }
                // The left stick Y is read on a 0..100 scale. For example, 40 or below blocks the
                // toggle, while 41 allows it.
                int y = JoystickControlViewLeft.getYValue(0, 100);
                if (y <= 40)// 左摇杆Y值不大于40时，不能切换自动返航
                {
                    return;
                }
                playVoice();
                boolean flyBack = (Boolean) faruiBtnFlyback.getTag();
                flyBack = flyBack ? false : true;
                faruiBtnFlyback.setTag(flyBack);
                faruiBtnFlyback.setSelected(flyBack);
                ControlUtil.setFlyBack(flyBack);
                break;
            case R.id.farui_btn_flip:// 360度翻滚
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((Boolean) faruiBtnFlyback.getTag()
                        || isPath) {
                    return;
                }
                playVoice();
                boolean flip = (Boolean) faruiBtnFlip.getTag();
                flip = flip ? false : true;
                faruiBtnFlip.setTag(flip);
                faruiBtnFlip.setSelected(flip);
                // Flip mode sends the full stick range so a push can reach the flip thresholds.
                // Turning it off clears the roll flag and restores the speed chosen on the speed
                // button.
                if (flip) {
                    currentSpeed = 1f;
                } else {
                    ControlUtil.setFly360Roll(false);
                    int speed = (Integer) faruiBtnSpeed.getTag();
                    switch (speed) {
                        case 1:
                            currentSpeed = 0.3f;
                            break;
                        case 2:
                            currentSpeed = 0.6f;
                            break;
                        case 3:
                            currentSpeed = 1f;
                            break;
                    }
                }
                break;
            case R.id.farui_btn_voice:// 语音
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                boolean recognize = (Boolean) faruiBtnVoice.getTag();
                recognize = recognize ? false : true;
                faruiBtnVoice.setTag(recognize);
                faruiBtnVoice.setSelected(recognize);
                // Re-enables the voice button after 1000.
                faruiBtnVoice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVoice.setEnabled(true);
                    }
                }, 1000);
                // Starting voice first turns off the sensor, or track mode if the sensor is off.
                // The right stick then ignores touch and is driven only by recognized commands.
                if (recognize) {
                    if (mGSensor.isOpen()) {
                        JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else {
                        if (isPath) {
                            faruiBtnPath.setSelected(false);
                            faruiBtnPath.setTag(false);
                            isPath = false;
                            layoutContentJoyRight.setVisibility(View.VISIBLE);
                            layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                            faruiTrackView.setVisibility(View.INVISIBLE);
                            faruiTrackView.reset();
                        }
                    }
                    JoystickControlViewRight.setCanTouch(false);// 关闭摇杆
                    JoystickControlViewRight.reset();// 摇杆回中
                    recognizerUtil.startRecognize();
                    faruiRecognizeText.setVisibility(View.VISIBLE);
                    faruiRecognizeText.setText(R.string.ic_voice_tips);
                    // The spoken-command hint is shown for 5000 and then cleared, while the text
                    // view stays visible.
                    faruiRecognizeText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faruiRecognizeText.setText("");
                        }
                    }, 5000);
                } else {
                    JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                    JoystickControlViewRight.reset();
                    recognizerUtil.stopRecognize();
                    faruiRecognizeText.setVisibility(View.GONE);
                }
                break;
            case R.id.farui_btn_up:// 飞行器上升
                playVoice();
                ControlUtil.setFlyUp();
                break;
            case R.id.farui_btn_stop:// 停机
                playVoice();
                // Stop also clears no-head and flip, and restores the speed scale, before ending
                // return-to-home and sending the stop.
                if (faruiBtnNohead.isSelected()) {
                    ControlUtil.setFlyNoHead(false);
                    faruiBtnNohead.setSelected(false);
                    faruiBtnNohead.setTag(false);
                }
                if (faruiBtnFlip.isSelected()) {
                    ControlUtil.setFly360Roll(false);
                    faruiBtnFlip.setSelected(false);
                    faruiBtnFlip.setTag(false);
                    // The speed tag 1..3 indexes the table as 0..2. For example, tag 2 gives 0.6.
                    currentSpeed = new float[]{0.3f, 0.6f, 1f}[(Integer) faruiBtnSpeed.getTag() - 1];
                }
                ControlUtil.setFlyBack(false);
                ControlUtil.setFlyStop();
                break;
            case R.id.farui_btn_down:// 飞行器下降
                playVoice();
                ControlUtil.setFlyDown();
                break;
            case R.id.farui_btn_takePic:
            case R.id.farui_btn_takePic2:
            case R.id.farui_btn_takePic3:
                // All three capture buttons are disabled and then re-enabled after 1000, which
                // limits how fast snapshots can be taken.
                faruiBtnTakePic.postDelayed(new Runnable() {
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
                // Creates the snapshot directory if needed, before DeviceUtils saves into it.
                File file = new File(Const.getPhoneSnapshotPath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is the current time down to the second.
                String snapShotName = DateFormat.format(
                        "yyyy-MM-dd-HH-mm-ss",
                        System.currentTimeMillis()).toString();
                String foloderName = Const.getPhoneFolderName()
                        + "/" + Const.getPhoneSnapShotName();
                Log.d("test", "foloderName=" + foloderName);
                DeviceUtils.saveImg(foloderName, snapShotName);
                if (isRing) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);// 拍摄音效
                }
                break;

            case R.id.farui_btn_video:
            case R.id.farui_btn_video2:
            case R.id.farui_btn_video3:
                // The 1000 re-enable runs even when the missing-link check below returns early.
                faruiBtnVideo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVideo.setEnabled(true);
                    }
                }, 1000);
                playVoice();
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // faruiBtnVideo's selected state tells whether a recording is running. All three
                // buttons and timers are kept in step whichever one was pressed.
                if (!faruiBtnVideo.isSelected()) {
                    // 开始录像
                    // 不管那一个点了，三个都显示出来
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);

                    faruiTvRecTime2.setText("REC " + "00:00:00");
                    faruiTvRecTime3.setText("REC " + "00:00:00");
                    faruiTvRecTime.setText("REC " + "00:00:00");
                    // The timers show their elapsed time behind a REC prefix. The setText calls
                    // before this show 00:00:00 until the first tick.
                    faruiTvRecTime.setFormat("REC %s");
                    faruiTvRecTime2.setFormat("REC %s");
                    faruiTvRecTime3.setFormat("REC %s");
                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);


                    faruiTvRecTime.start();
                    faruiTvRecTime2.start();
                    faruiTvRecTime3.start();
                    String mp4FileName = DateFormat.format(
                            "yyyy-MM-dd-HH-mm-ss",
                            System.currentTimeMillis()).toString();

                    foloderName = Const.getPhoneFolderName()
                            + "/" + Const.getPhoneRecordName();
                    Log.d("test", "foloderName=" + foloderName);
                    DeviceUtils.startSaveMp4Video(foloderName, mp4FileName);
                    // isSaveVideo belongs to the parent class and tells it a recording is in
                    // progress.
                    isSaveVideo = true;
                } else {
                    // 停止录像
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);

                    faruiTvRecTime.stop();
                    faruiTvRecTime2.stop();
                    faruiTvRecTime3.stop();

                    DeviceUtils.stopSaveMp4Video();
                    isSaveVideo = false;
                }
                break;

            case R.id.farui_btn_rotate:
                playVoice();
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The rotate button is disabled for 1500 to stop rapid repeated toggles.
                faruiBtnRotate.setEnabled(false);
                faruiBtnRotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnRotate.setEnabled(true);
                    }
                }, 1500);
                // mRevState is inherited and toggles between 0 and 1 on each press. The new value
                // is sent to the device.
                mRevState = (byte) (mRevState == 0 ? 1 : 0);
                DeviceUtils.sendRev(mRevState);
                break;
            default:
                break;
        }
    }

    @Override
    public void snapSucc() {
        // Called after a snapshot has been saved successfully.
        Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * 重置360度模式下的参数
     */
    private void resetDefaultSpeed(int x, int y) {
        // Latches the pushed-out stick values for the frame builder, then ends the flip from a
        // worker thread. For example, x = 255, y = 128 are sent for 300, then 128/128.
        mX360 = x;
        mY360 = y;
        is360RollResetModeReseting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The values return to the centre before the flag is cleared on the UI thread, so
                // the frames sent in between carry a centred stick, not the live one.
                mX360 = 128;
                mY360 = 128;

                // The flip toggle is cleared, and the speed restored from the speed tag, on the UI
                // thread. Each flip therefore needs the button to be pressed again.
                faruiBtnFlip.post(new Runnable() {
                    @Override
                    public void run() {
                        //当摇杆回归后，要取消飞机的360翻滚状态
                        ControlUtil.setFly360Roll(false);
                        faruiBtnFlip.setSelected(false);
                        faruiBtnFlip.setTag(false);
                        is360RollResetModeReseting = false;
                        int speed = (Integer) faruiBtnSpeed.getTag();
                        switch (speed) {
                            case 1:
                                currentSpeed = 0.3f;
                                break;
                            case 2:
                                currentSpeed = 0.6f;
                                break;
                            case 3:
                                currentSpeed = 1f;
                                break;
                        }

                    }
                });
            }
        }).start();
    }


    /**
     * Snaps a 0..255 value to an extreme using the same thresholds as the right-stick listener:
     * 192 or more becomes 255, 63 or less becomes 0, and anything in between is unchanged.
     */
    private int maxFilter(int n) {
        double max = 255 * 0.75;
        double min = 255 * 0.25;
        if (n >= max) {
            n = 255;
        } else if (n <= min) {
            n = 0;
        }
        return n;
    }

    @Override
    public void loading() {
        // The link is reloading: feature buttons are blocked and the progress bar is shown. The
        // full-screen background appears only on the first load after onStart.
        super.loading();
        isLoadEnd = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            faruiBtnBackground.setVisibility(View.VISIBLE);
        }
        faruiProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadEnd() {
        // The link is ready: the gates on the feature buttons open and the startup background is
        // removed.
        super.loadEnd();
        faruiProgressbar.setVisibility(View.GONE);
        isLoadEnd = true;
        isFirstLoad = false;
        faruiBtnBackground.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        Log.d("test", "---start----onStop-------");
        super.onStop();
        // Stops sending and closes voice and sensor modes, handing the right stick back to touch.
        // The power tag itself is left as it is, and onStart resets it.
        isOn = false;
        if (controlRun != null) {
            controlRun.stop();
        }
        // Only the voice tag is cleared here. The selected state and text view are restored by
        // onStart on return.
        boolean isRecognizeMode = (Boolean) faruiBtnVoice.getTag();
        if (isRecognizeMode) {
            if (recognizerUtil != null) {
                recognizerUtil.stopRecognize();
                JoystickControlViewRight.setCanTouch(true);// 打开摇杆
                JoystickControlViewRight.reset();
            }
            faruiBtnVoice.setTag(false);
        }
        if (mGSensor != null && mGSensor.isOpen()) {
            mGSensor.onPause();
            JoystickControlViewRight.setCanTouch(true);// 打开摇杆
            JoystickControlViewRight.reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the command connection and releases the sensor and recognizer. isStopThread is
        // raised as well.
        CMDSendUtil.disconnect();
        if (mGSensor != null) {
            mGSensor.onDestory();
        }
        if (recognizerUtil != null) {
            recognizerUtil.exitRecognize();
        }
        isOn = false;
        isStopThread = true;
        Log.d("test", "MainActivity  onDestroy");
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2000 to leave. For example, a press at 0 shows the
        // toast, and a second press 1500 later calls finish. Other keys are not consumed.
        boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    exitTime = System.currentTimeMillis();
                    String msg = getString(R.string.press_back_again_to_exit);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                isConsumed = true;
            }
        }
        return isConsumed;
    }

    /*****************************
     * 声音播放
     ****************************/
    private void playVoice(int progress, Control control) {
        // Plays nothing when sounds are off or the trim sits at its MIN or MAX. At MID it plays
        // the balance sound, and anywhere else the tick.
        if (isRing) {
            if (progress != control.MAX && progress != control.MIN) {
                if (progress == control.MID) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_MIDDLE);// 平衡声音
                } else {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_DEFAULT);// 微调
                }
            }
        }
    }

    private void playVoice() {
        // Plain click sound, only when sounds are turned on.
        if (isRing) {
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);// 普通播放声音
        }
    }
    /**
     * Builds the frame supplier and the sending loop. setDurationTime(50) sets the period that
     * ControlRun uses between frames.
     */
    private void sendCommand() {

        mControlBean = new PlaneControlBean() {
            @Override
            public BufferOut getSendByte() {
                // Frame layout: a fixed first byte, roll, pitch, throttle, yaw,
                // ControlUtil.CONTROL_FLAG, an XOR check byte and a fixed last byte.
                BufferOut bufferOut = new BufferOut(8);
                int[] cmd = new int[8];
                cmd[0] = 0x66;
                // During a flip reset, roll and pitch come from the latched values, not from the
                // stick or track.
                if (is360RollResetModeReseting) {
                    cmd[1] = mX360;
                    cmd[2] = mY360;
                } else {
                    // Roll and pitch are clamped like yaw: a stick reading plus a trim can leave
                    // 0..255, and the (byte) cast below would keep only the low 8 bits.
                    cmd[1] = adjust(getAileValue());
                    cmd[2] = adjust(getElevValue());
                }
                // Throttle is the left stick Y on a 1..255 scale, with 1 and 2 sent as 0.
                cmd[3] = adjustTHR(JoystickControlViewLeft.getYValue(1, 255));
                // Yaw is the anti-shake stick value plus the yaw trim, clamped to 0..255.
                cmd[4] = adjust(antiShake() + sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
                // Read fresh for each frame, so any flags the ControlUtil setters store there go
                // out in the next frame.
                cmd[5] = ControlUtil.CONTROL_FLAG;
                // The check byte is the XOR of the five payload bytes, kept to 8 bits. For
                // example, 128 ^ 128 ^ 0 ^ 128 ^ 0 = 128.
                cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & (0x00ff);
                cmd[7] = 0x99;

                // All entries are 0..255 at this point, so the byte cast keeps each value's 8
                // bits.
                bufferOut.SetbyteToByteBuffer((byte) cmd[0]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[1]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[2]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[3]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[4]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[5]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[6]);
                bufferOut.SetbyteToByteBuffer((byte) cmd[7]);
                Log.d("test", "" + Arrays.toString(cmd));
                return bufferOut;
            }
        };

        controlRun = new ControlRun(new onControlBeanLinster() {
            @Override
            public PlaneControlBean getBean() {
                // Building a frame just to log it creates an extra buffer each time the bean is
                // fetched.
                Log.d("test", "bean = " + mControlBean.getSendByte().toString());
                return mControlBean;
            }
        });
        controlRun.setDurationTime(50);

    }


    /**
     * 获取俯仰值
     *
     * @return
     */
    private int getElevValue() {
        int value;
        // In track mode with a finger down, the track point is mapped to 0..255: a coordinate of
        // -1 gives 0, 0 gives 128 and 1 gives 255. Otherwise the stick range narrows with
        // currentSpeed, for example 89..166 at 0.3 or 51..204 at 0.6, and the pitch trim is added.
        // The caller clamps the result.
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float y = (point.y + 1f) / 2f;
            value = Math.round(y * 255f);
        } else {
            //增加滑动控制块灵敏度
            value = JoystickControlViewRight.getYValue(Math.round((127.5f - currentSpeed * 127.5f)), Math.round((currentSpeed * 127.5f + 127.5f)))
                    + sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;// 前后摇
        }
        return value;
    }

    /**
     * 油门值不大于2时置零
     *
     * @return
     */

    private int adjustTHR(int num) {
        // Throttle readings of 2 or below become 0, so a stick resting near the bottom sends
        // exactly zero.
        return num > 2 ? num : 0;

    }

    /**
     * 获取横滚值
     *
     * @return
     */
    private int getAileValue() {
        int value;
        // Same mapping as getElevValue on the X axis, with the left-right trim. For example, at
        // speed 1 the stick spans 0..255 before trim.
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();// 航线控制的X坐标
            float x = (point.x + 1f) / 2f;
            value = Math.round(x * 255f);
        } else {
            //增加滑动控制块灵敏度
            value = JoystickControlViewRight.getXValue(Math.round((127.5f - currentSpeed * 127.5f)), Math.round((currentSpeed * 127.5f + 127.5f)))
                    + sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;// 左右摇
        }
        return value;
    }

    /**
     * Clamps to 0..255. For example, 270 becomes 255 and -3 becomes 0.
     */
    private int adjust(int num) {
        if (num > 255)
            num = 255;
        if (num < 0)
            num = 0;
        return num;
    }

    /**
     * 获取方向值，摇杆中间区域防抖
     *
     * @return
     */
    private int antiShake() {
        // Reads the left stick on a wider scale and folds a central band into 128. With
        // sensitivity 0.2, max = 255 / 0.8 = 318.75, cast to 318 and bumped to the odd value 319.
        double sensitivity = 0.2;
        int max = (int) (255 / (1.0 - sensitivity));
        if ((max % 2) != 1) {
            max++;
        }
        // mid = 160 and d = (319 - 255) / 2 = 32, so the dead band is 128..192.
        int mid = max / 2 + 1;
        int d = (max - 255) / 2;
        int n = JoystickControlViewLeft.getXValue(0, max);
        // Inside the band the value becomes 128. Values 0..127 pass through unchanged.
        if (n >= mid - d && n <= mid + d) {
            n = 128;
        } else if (n > mid + d) {
            // Above the band, the value shifts down by 64, so 193..319 becomes 129..255 and the
            // output stays within 0..255.
            n = n - d * 2;
        }
        return n;
    }

}
