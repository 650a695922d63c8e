/*
 * Runs a remote-control screen on top of the inherited live-video activity. It inflates a control
 * overlay, binds its buttons, and turns joystick, trim-bar and tilt input into command frames. A
 * background thread started in onCreate builds an 8-value frame about every 50 ms from the two
 * joysticks, three trim bars and ControlUtil.CONTROL_FLAG, and passes it to CMDSendUtil. It does
 * so only while isOn and isLoadEnd are true and isStopSend is false. Mode state is kept in view
 * tags (Boolean, or Integer for speed) that onStart resets and onClick toggles; gravity, voice and
 * path input each cancel the other two when switched on. Presenter callbacks keep three
 * chronometers and three video buttons in step for recording and photo results.
 */
package com.jaldano.sdrone.activity;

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
import com.bravador.RTDeviceCmd;
import com.dormenix.other.SystemUtils;
import com.dormenix.ui.LivePlayActivity;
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

/**
 * presenter, layoutLiveMain, btnTakePic, btnSplitScreen and the loading/recording callbacks are
 * inherited from LivePlayActivity. Every button bound in setViewId registers this activity as its
 * click listener, so each click reaches onClick.
 */
public class MainActivity extends LivePlayActivity {


    /**
     * Fraction of the right stick's range that is sent. getAileValue and getElevValue map the
     * stick to round(127.5 ± 127.5 × currentSpeed), so 0.3 gives 89..166 and 1.0 gives 0..255. It
     * must stay in step with the speed tag (1 → 0.3, 2 → 0.6, 3 → 1) except while flip mode forces
     * 1.0.
     */
    private float currentSpeed = 0.3f;
    /**
     * Values substituted for the right stick in frame slots 1 and 2 while
     * is360RollResetModeReseting is set; 128 is the centre. They are written on the UI thread and
     * by the worker in resetDefaultSpeed, and read by the sender thread.
     */
    private int mX360 = 128, mY360 = 128;

    /**
     * View references filled by setViewId. Controls ending in 2 and 3 share cases with their
     * unsuffixed twin in onClick, and the recording callbacks set all three timers and all three
     * video highlights together, so a new state change needs to touch all three.
     */
    ProgressBar faruiProgressbar;
    TextView faruiRecognizeText;
    Chronometer faruiTvRecTime;
    Chronometer faruiTvRecTime2;
    Chronometer faruiTvRecTime3;
    ImageView faruiBtnFolder;
    ImageView faruiBtnPath;
    RelativeLayout layoutContent;
    LinearLayout layoutContentBottom;
    ImageView faruiBtnExit;
    ImageView faruiBtnHeight;
    ImageView faruiBtnSpeed;
    ImageView faruiBtnGravity;
    ImageView faruiBtnVideo;
    ImageView faruiBtnMore;
    ImageView faruiBtnOff;
    ImageView faruiBtnFlyback;
    ImageView faruiBtnFlip;
    SeekBarControlView sbRightUp;
    ImageView faruiBtnStop;
    ImageView faruiBtnUp;
    ImageView faruiBtnTakePic;
    ImageView faruiBtnVoice;
    ImageView faruiBtnDown;
    ImageView faruiBtnRotate;
    ImageView faruiBtnLight;
    TrackView faruiTrackView;
    ImageView faruiBtnFix;
    JoystickControlView JoystickControlViewRight;
    ImageView faruiBtnTakePic2;
    ImageView faruiBtnTakePic3;
    ImageView faruiBtnVideo2;
    ImageView faruiBtnVideo3;
    ImageView faruiBtnFolder2;
    ImageView faruiBtn3d2;
    ImageView faruiBtnFolder3;
    ImageView faruiBtn3d3;
    SeekBarControlView sbRightDown;
    SeekBarControlView sbLeftDown;
    /**
     * Loaded from SaveData in onCreate. When true, the post-layout step in onCreate swaps the X
     * positions of the two joystick containers and uses the other offset for the vertical trim
     * bar.
     */
    private boolean isRightHand;
    JoystickControlView JoystickControlViewLeft;
    RelativeLayout layoutContent3d;
    RelativeLayout layoutContentControl;
    LinearLayout layoutContentJoyLeft;
    LinearLayout layoutContentSeekbarRight;
    LinearLayout layoutContentJoyRight;
    LinearLayout layoutContentSeekbarRightUp;
    LinearLayout layoutContentSecond;
    LinearLayout layoutContentCentent;
    LinearLayout layoutContent3dBg;
    LinearLayout layoutContentTop;

    /**
     * Overlay images; of these, only faruiBtnBackground is shown and hidden in this class, by
     * loading() and loadEnd().
     */
    ImageView faruiBtnBackground2;
    ImageView faruiBtnBackground3;
    ImageView faruiBtnBackground;
    ImageView faruiBtn3d;
    ImageView faruiBtnNohead;
    /**
     * Mirrors the path button's tag and is read by the sender thread through getAileValue and
     * getElevValue, so every place that changes the tag also updates this field.
     */
    private boolean isPath;
    /**
     * When true, every trim step in OnTouchClickListener.click writes the bar's shifted progress
     * back to SaveData.
     */
    private boolean isAutoSave;
    /**
     * Gates every sound played from this class: button dings, trim tones and the photo shutter
     * sound.
     */
    private boolean isRing;

    private RecognizerUtil recognizerUtil;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast rather than finish.
     */
    double exitTime;

    /**
     * Tilt input steers the right joystick by moving its knob, so the frame picks up tilt through
     * the same getXValue/getYValue reads as touch input.
     */
    private GSensor mGSensor = new GSensor() {

        @Override
        public void onOrientation(int valueBeforeAndAfter, int valueLeftAndRight) {
            float kV = valueBeforeAndAfter;
            float kH = valueLeftAndRight;

            // Readings from 118 to 138 snap to the exact centre 127.5, a 21-step dead band, so
            // small tilts leave the knob centred.
            if (valueBeforeAndAfter <= 138 && valueBeforeAndAfter >= 118) {
                kV = 127.5f;
            }
            if (valueLeftAndRight <= 138 && valueLeftAndRight >= 118) {
                kH = 127.5f;
            }

            // Maps the reading onto the view's pixels with Y inverted, so a larger kV moves the
            // knob toward the top. For a 300-pixel-wide view, kH of 255 gives x = 300, 127.5 gives
            // 150 and 0 gives 0.
            float x = (JoystickControlViewRight.getWidth() * kH) / 255;
            float y = JoystickControlViewRight.getHeight() - ((JoystickControlViewRight.getHeight() * kV) / 255);

            JoystickControlViewRight.move(x, y);
        }

        @Override
        public void onAcceleration(float defX, float defY, float defZ) {

        }
    };

    /**
     * Looks up every control in the activity's hierarchy, so it must run after the inflated
     * overlay has been added to layoutLiveMain. Buttons register the activity as click listener;
     * layouts, chronometers and background images get none.
     */
    private void setViewId() {
        this.faruiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
        this.faruiTvRecTime2 = (Chronometer) findViewById(R.id.farui_tv_recTime2);
        this.faruiTvRecTime3 = (Chronometer) findViewById(R.id.farui_tv_recTime3);
        this.faruiProgressbar = (ProgressBar) findViewById(R.id.farui_progressbar);
        this.faruiRecognizeText = (TextView) findViewById(R.id.farui_recognizeText);
        this.faruiBtnTakePic2 = (ImageView) findViewById(R.id.farui_btn_takePic2);
        this.faruiBtnTakePic2.setOnClickListener(this);
        this.faruiBtnVideo2 = (ImageView) findViewById(R.id.farui_btn_video2);
        this.faruiBtnVideo2.setOnClickListener(this);
        this.faruiBtnFolder2 = (ImageView) findViewById(R.id.farui_btn_folder2);
        this.faruiBtnFolder2.setOnClickListener(this);
        this.faruiBtn3d2 = (ImageView) findViewById(R.id.farui_btn_3d2);
        this.faruiBtn3d2.setOnClickListener(this);
        this.faruiBtnTakePic3 = (ImageView) findViewById(R.id.farui_btn_takePic3);
        this.faruiBtnTakePic3.setOnClickListener(this);
        this.faruiBtnVideo3 = (ImageView) findViewById(R.id.farui_btn_video3);
        this.faruiBtnVideo3.setOnClickListener(this);
        this.faruiBtnFolder3 = (ImageView) findViewById(R.id.farui_btn_folder3);
        this.faruiBtnFolder3.setOnClickListener(this);
        this.faruiBtn3d3 = (ImageView) findViewById(R.id.farui_btn_3d3);
        this.faruiBtn3d3.setOnClickListener(this);
        this.faruiBtnBackground2 = (ImageView) findViewById(R.id.farui_btn_background2);
        this.faruiBtnBackground3 = (ImageView) findViewById(R.id.farui_btn_background3);
        this.faruiBtnBackground = (ImageView) findViewById(R.id.farui_btn_background);
        layoutContent3d = (RelativeLayout) findViewById(R.id.layout_content3d);
        layoutContentControl = (RelativeLayout) findViewById(R.id.layout_content_control);
        layoutContentBottom = (LinearLayout) findViewById(R.id.layout_content_bottom);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        faruiTrackView = (TrackView) findViewById(R.id.farui_trackView);
        JoystickControlViewLeft = (JoystickControlView) findViewById(R.id.JoystickControlViewLeft);
        JoystickControlViewRight = (JoystickControlView) findViewById(R.id.JoystickControlViewRight);
        sbLeftDown = (SeekBarControlView) findViewById(R.id.sb_left_down);
        sbRightDown = (SeekBarControlView) findViewById(R.id.sb_right_down);
        sbRightUp = (SeekBarControlView) findViewById(R.id.sb_right_up);
        layoutContentJoyLeft = (LinearLayout) findViewById(R.id.layout_content_joy_left);
        layoutContentSeekbarRight = (LinearLayout) findViewById(R.id.layout_content_seekbar_right);
        layoutContentJoyRight = (LinearLayout) findViewById(R.id.layout_content_joy_right);
        layoutContentSeekbarRightUp = (LinearLayout) findViewById(R.id.layout_content_seekbar_right_up);
        layoutContentSecond = (LinearLayout) findViewById(R.id.layout_content_second);
        layoutContentCentent = (LinearLayout) findViewById(R.id.layout_content_centent);
        layoutContent3dBg = (LinearLayout) findViewById(R.id.layout_content3d_bg);
        layoutContentTop = (LinearLayout) findViewById(R.id.layout_content_top);

        faruiBtnExit = (ImageView) findViewById(R.id.farui_btn_exit);
        faruiBtnExit.setOnClickListener(this);
        faruiBtnTakePic = (ImageView) findViewById(R.id.farui_btn_takePic);
        faruiBtnTakePic.setOnClickListener(this);
        faruiBtnVideo = (ImageView) findViewById(R.id.farui_btn_video);
        faruiBtnVideo.setOnClickListener(this);
        faruiBtnFolder = (ImageView) findViewById(R.id.farui_btn_folder);
        faruiBtnFolder.setOnClickListener(this);
        faruiBtnHeight = (ImageView) findViewById(R.id.farui_btn_height);
        faruiBtnHeight.setOnClickListener(this);
        faruiBtnSpeed = (ImageView) findViewById(R.id.farui_btn_speed);
        faruiBtnSpeed.setOnClickListener(this);
        faruiBtnGravity = (ImageView) findViewById(R.id.farui_btn_gravity);
        faruiBtnGravity.setOnClickListener(this);
        faruiBtnOff = (ImageView) findViewById(R.id.farui_btn_off);
        faruiBtnOff.setOnClickListener(this);
        faruiBtnMore = (ImageView) findViewById(R.id.farui_btn_more);
        faruiBtnMore.setOnClickListener(this);
        faruiBtnLight = (ImageView) findViewById(R.id.farui_btn_light);
        faruiBtnLight.setOnClickListener(this);
        faruiBtn3d = (ImageView) findViewById(R.id.farui_btn_3d);
        faruiBtn3d.setOnClickListener(this);
        faruiBtnPath = (ImageView) findViewById(R.id.farui_btn_path);
        faruiBtnPath.setOnClickListener(this);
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's layout attributes are not applied and addView
        // gives it default layout parameters.
        View controlView = getLayoutInflater().inflate(R.layout.activity_main, null);

        hideUI();
        layoutLiveMain.addView(controlView);

        // Must follow addView; before that, findViewById would not reach the overlay's views.
        setViewId();
        // These preferences are read only here, so changes made elsewhere apply to this screen
        // when the activity is next created.
        isAutoSave = SaveData.getAutoSave();
        isRightHand = SaveData.getRightHand();
        isRing = SaveData.getRing();

        Const.setCustomerID("0x48545F014600");
        Const.setFileFolder("HTS_UFO");

        JoystickControlViewLeft.setDirection(false);

        // Any left-stick movement cancels fly-back. The Boolean cast relies on the tag set in
        // onStart, which runs before the user can touch the stick.
        JoystickControlViewLeft.setOnMoveChangeListener(
                new JoystickControlView.OnMoveChangeListener() {
                    @Override
                    public void onMoveChange(float positionX, float positionY) {
                        if ((boolean) faruiBtnFlyback.getTag()) {
                            faruiBtnFlyback.setSelected(false);
                            faruiBtnFlyback.setTag(false);
                            ControlUtil.setFlyBack(false);
                        }
                    }
                }
        );
        JoystickControlViewRight.setOnMoveChangeListener(
                new JoystickControlView.OnMoveChangeListener() {
                    @Override
                    public void onMoveChange(float positionX, float positionY) {
                        // Both axes are read on a fixed 0..255 scale, independent of currentSpeed,
                        // so the thresholds below do not depend on the speed level.
                        int xValue = JoystickControlViewRight.getXValue(0, 255);
                        int yValue = JoystickControlViewRight.getYValue(0, 255);

                        // Thresholds 191.25 and 63.75: integer values of 192 or more, or 63 or
                        // less, count as a far deflection on that axis.
                        double maxMove50 = 255 * 0.75;
                        double minMove50 = 255 * 0.25;

                        if (xValue >= maxMove50 || yValue >= maxMove50 || xValue <= minMove50 || yValue <= minMove50) {
                            // With flip mode armed, a far deflection snaps each axis to 0 or 255
                            // (middle values pass through). resetDefaultSpeed then holds them in
                            // the frame for about 300 ms, and the roll flag is raised. Example: x
                            // = 200, y = 128 sends 255 and 128.
                            if ((boolean) faruiBtnFlip.getTag()) {
                                xValue = maxFilter(xValue);
                                yValue = maxFilter(yValue);
                                resetDefaultSpeed(xValue, yValue);
                                ControlUtil.setFly360Roll(true);
                            }
                        }

                        // Only a far forward or back deflection cancels fly-back; sideways
                        // movement leaves it on. maxFilter may have snapped y already, but that
                        // never moves it across a threshold.
                        if ((boolean) faruiBtnFlyback.getTag() && (yValue >= maxMove50 || yValue <= minMove50)) {
                            faruiBtnFlyback.setSelected(false);
                            faruiBtnFlyback.setTag(false);
                            ControlUtil.setFlyBack(false);
                        }

                    }
                }
        );
        // One-shot listener: it removes itself on the first layout pass, so setSpeedLevel runs
        // once, after the track view has been sized. The branch exists because
        // removeOnGlobalLayoutListener is only available from API 16.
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

        // flyTo, flyUp and flyDown each produce a short pulse: they move the right stick or press
        // a button, then reset after 700 ms, and the sender thread reads the stick during that
        // window.
        recognizerUtil = new RecognizerUtil(getApplicationContext());
        recognizerUtil.setCommandListener(new CommandListener() {
            @Override
            public void flyTo(int direction, String message) {
                // The knob is recentred first, so each command starts from a known point. The
                // offset is a sixth of the width. For a 600-pixel view, left moves x to 100 and
                // right to 500. Front and back keep the knob's current x and move y to 100 or 500,
                // also measured from the width.
                JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
                int width = JoystickControlViewRight.getWidth() / 6;
                switch (direction) {
                    case CommandListener.left:
                        JoystickControlViewRight.move(width, JoystickControlViewRight.getCenterY());
                        break;
                    case CommandListener.right:
                        JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - width, JoystickControlViewRight.getCenterY());
                        break;
                    case CommandListener.front:
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), width);
                        break;
                    case CommandListener.back:
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - width);
                        break;

                }
                // Returns the knob to centre after 700 ms, ending the pulse.
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 700);
            }

            @Override
            public void flyUp(String message) {
                Log.d("test", "----------flyUp----------");
                // performClick runs the up case of onClick, which plays the ding and calls
                // ControlUtil.setFlyUp. The selected state only highlights the button until the
                // delayed reset.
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
            public void flyDown(String message) {
                Log.d("test", "----------flyDown----------");
                // Same pattern as flyUp, going through the down case of onClick.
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
            public void onMessage(String message) {

            }
        });
        // Posted so it runs after layout, when the trim container has real width and height. The
        // −90 rotation stands the bar upright. Its X comes from the span widthPixels minus half
        // its height: a 0.835 fraction of that span in the left-handed case, a 0.165-based offset
        // subtracted from its width in the right-handed case. Example for a 1920-pixel screen and
        // a 100-pixel-high container: left-handed X is (1920 − 50) × 0.835 = 1561.
        sbRightUp.post(new Runnable() {
            @Override
            public void run() {
                layoutContentSeekbarRightUp.setRotation(-90);
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                if (isRightHand) {
                    // Example: widthPixels 1920 with a container 400 wide and 100 high gives (1920
                    // − 50) × 0.165 + 50 = 358.55, truncated to 358. crosswidth is then 42 and the
                    // container is placed at X = −42.
                    int crosswidth = layoutContentSeekbarRightUp.getWidth() - (int) ((widthPixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.165f + layoutContentSeekbarRightUp.getHeight() / 2);
                    layoutContentSeekbarRightUp.setX(-crosswidth);
                    // Swaps the two joystick containers' X positions, putting each stick where the
                    // other was laid out.
                    float tempX = layoutContentJoyLeft.getX();
                    layoutContentJoyLeft.setX(layoutContentJoyRight.getX());
                    layoutContentJoyRight.setX(tempX);
                } else {
                    layoutContentSeekbarRightUp.setX((int) ((widthPixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.835));
                }
            }
        });

        // Bars run from zero to MAX − MIN, so progress is the trim shifted up by MIN; saved
        // progress is restored in that same shifted form.
        sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
        sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
        sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
        sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
        sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
        sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());

        // Binds the step-down and step-up views beside each bar for press-and-hold stepping.
        bindCsbhEvent(sbRightDown);
        bindCsbhEvent(sbRightUp);
        bindCsbhEvent(sbLeftDown);

        SoundPlayUtils.init(getApplication());

        // The gravity button later starts and stops the sensor through onResume and onPause.
        mGSensor.initSensor(this);

        // Starts the single sender thread for this activity instance; it stops only after
        // onDestroy sets isStopThread.
        sendCommand();
        Log.d("test", toString() + "     task id = " + getTaskId());
    }

    @Override
    protected void onStart() {
        // Set before super.onStart, so the next loading() call after each start shows the
        // background image again.
        isFirstLoad = true;
        super.onStart();
        // Every mode returns to its default here, including on return from the file picker:
        // control off, speed level 1, light on, and flip, height, no-head, path, fly-back, voice,
        // 3D and video cleared. onClick casts these tags, so they must be set before any click can
        // arrive.
        layoutContent.setVisibility(View.VISIBLE);
        layoutContent3d.setVisibility(View.INVISIBLE);
        JoystickControlViewLeft.setDefaultPosition(2);
        layoutContentBottom.setVisibility(View.GONE);
        faruiBtnVoice.setVisibility(View.INVISIBLE);
        faruiBtnFlip.setVisibility(View.INVISIBLE);
        layoutContentControl.setVisibility(View.INVISIBLE);
        faruiTvRecTime.setVisibility(View.GONE);
        layoutContentSecond.setVisibility(View.INVISIBLE);

        faruiBtnGravity.setTag(false);
        faruiBtnGravity.setSelected(false);
        faruiBtnOff.setTag(false);//控制关闭
        faruiBtnOff.setImageResource(R.mipmap.btn_off);
        // Keeps the sender thread from transmitting until the off/on button is pressed.
        isOn = false;


        // The speed tag is an Integer from 1 to 3; the speed, stop and flip cases and
        // resetDefaultSpeed map it to 0.3, 0.6 or 1.
        faruiBtnSpeed.setTag(1);//飞行速度
        faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
        currentSpeed = 0.3f;
        faruiBtnFlip.setTag(false);//360翻转
        faruiBtnFlip.setSelected(false);
        faruiBtnHeight.setTag(false);//定高
        faruiBtnHeight.setSelected(false);
        // setCanReset follows the height tag; the height button changes both together.
        JoystickControlViewLeft.setCanReset(false);
        faruiBtnNohead.setTag(false);//无头
        faruiBtnNohead.setSelected(false);
        ControlUtil.setFlyNoHead(false);
        faruiBtnPath.setTag(false);//路线模式
        faruiBtnPath.setSelected(false);
        isPath = false;
        layoutContentJoyRight.setVisibility(View.VISIBLE);
        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
        faruiTrackView.setVisibility(View.INVISIBLE);
        faruiTrackView.reset();

        faruiBtnMore.setTag(false);
        faruiBtnMore.setSelected(false);
        // The light starts on: tag, highlight and ControlUtil flag are set together, so they agree
        // from the first click.
        faruiBtnLight.setTag(true);
        ControlUtil.setLight(true);
        faruiBtnLight.setSelected(true);
        faruiBtnFlyback.setTag(false);
        faruiBtnFlyback.setSelected(false);
        ControlUtil.setFlyBack(false);
        faruiBtnVoice.setTag(false);
        faruiBtnVoice.setSelected(false);
        faruiBtn3d.setTag(false);
        faruiBtn3d.setSelected(false);
        faruiBtnVideo.setTag(false);
        faruiBtnVideo.setSelected(false);
        faruiBtnVideo2.setSelected(false);
        faruiBtnVideo3.setSelected(false);
    }

    /**
     * The bar's parent must hold at least three children: index 0 steps down (tag 1) and index 2
     * steps up (tag 2). click reads these Integer tags to choose the direction. With fewer
     * children, getChildAt returns null and setTag fails.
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

    @Override
    public void onClick(View view) {
        // The base class handles each click first, before the cases below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.farui_btn_exit:
                playVoice();
                //退出
                finish();
                break;
            case R.id.farui_btn_video:
            case R.id.farui_btn_video2:
            case R.id.farui_btn_video3://录像
                faruiBtnVideo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVideo.setEnabled(true);
                    }
                }, 1000);
                playVoice();
                presenter.setIsRetryAndStopRec(false);
                // A returned 1 shows the REC labels and highlights all three video buttons, 0
                // hides them, and any other value leaves the UI unchanged.
                int status = presenter.videoRecord();
                if (status == 1) {
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");
                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);
                } else if (status == 0) {
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.farui_btn_folder:
            case R.id.farui_btn_folder2:
            case R.id.farui_btn_folder3://文件夹
                // Ignored while either joystick is being touched; the extra tells the picker which
                // screen opened it.
                if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
                    playVoice();
                    Intent intentPhoto = new Intent(MainActivity.this, FileFromPickActivity.class);
                    intentPhoto.putExtra("activityName", "rt");
                    startActivity(intentPhoto);
                }
                break;
            case R.id.farui_btn_takePic:
            case R.id.farui_btn_takePic2:
            case R.id.farui_btn_takePic3://拍照
                // All three photo buttons are disabled together for one second to absorb repeated
                // taps; the capture itself goes through the base class's btnTakePic. Without an SD
                // card the success toast appears at once.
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
                btnTakePic.performClick();
                if (!presenter.isHaveSDCard()) {
                    Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
                }
                if (isRing) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                }
                break;
            case R.id.farui_btn_height://定高
                playVoice();
                // Height mode also decides whether the bottom bar and voice button are visible,
                // but only while control is on. When control is off they stay hidden until the off
                // button shows them.
                boolean isHeight = (boolean) faruiBtnHeight.getTag();
                if (!isHeight) {
                    isHeight = true;
                } else {
                    isHeight = false;
                }
                faruiBtnHeight.setTag(isHeight);
                faruiBtnHeight.setSelected(isHeight);
                JoystickControlViewLeft.setCanReset(isHeight);
                if ((boolean) faruiBtnOff.getTag()) {
                    if (isHeight) {
                        layoutContentBottom.setVisibility(View.VISIBLE);
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                    } else {
                        layoutContentBottom.setVisibility(View.GONE);
                        faruiBtnVoice.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.farui_btn_gravity:
                playVoice();
                // The sensor's own isOpen state, not a tag, decides the direction. Turning it on
                // first cancels path mode or, failing that, voice mode, then blocks touch on the
                // right stick so only tilt moves it.
                if (!mGSensor.isOpen()) {
                    if ((boolean) faruiBtnPath.getTag()) {
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    } else if ((boolean) faruiBtnVoice.getTag()) {
                        faruiBtnVoice.setSelected(false);
                        faruiBtnVoice.setTag(false);
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        recognizerUtil.stopRecognize();
                        faruiRecognizeText.setVisibility(View.GONE);
                    }

                    JoystickControlViewRight.setCanTouch(false);
                    mGSensor.onResume();
                    faruiBtnGravity.setSelected(true);
                } else {
                    // Turning it off recentres the knob, so no tilt deflection stays in the frame.
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    mGSensor.onPause();
                    faruiBtnGravity.setSelected(false);
                }
                break;
            case R.id.farui_btn_speed://飞行速度
                // Cycles 1 → 2 → 3 → 1: a tag of 3 becomes 4, which wraps to 1.
                int speed = (int) faruiBtnSpeed.getTag();
                if (++speed >= 4) {
                    speed = 1;
                }
                faruiBtnSpeed.setTag(speed);
                playVoice();
                switch (speed) {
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
            case R.id.farui_btn_stop:
                playVoice();
                // Emergency stop clears no-head, flip and fly-back state and their highlights
                // before setFlyStop is sent.
                if (faruiBtnNohead.isSelected()) {
                    ControlUtil.setFlyNoHead(false);
                    faruiBtnNohead.setSelected(false);
                    faruiBtnNohead.setTag(false);
                }
                if (faruiBtnFlip.isSelected()) {
                    ControlUtil.setFly360Roll(false);
                    faruiBtnFlip.setSelected(false);
                    faruiBtnFlip.setTag(false);
                    // Restores the speed from the tag: tag 2 indexes element 1, giving 0.6.
                    currentSpeed = new float[]{0.3f, 0.6f, 1f}[(int) faruiBtnSpeed.getTag() - 1];
                }
                ControlUtil.setFlyBack(false);
                faruiBtnFlyback.setSelected(false);
                faruiBtnFlyback.setTag(false);
                ControlUtil.setFlyStop();//急停
                break;
            case R.id.farui_btn_off://控制关闭
                playVoice();
                // isOn is what lets the sender thread transmit; turning it off also hides the
                // control panel, bottom bar, flip and voice buttons.
                boolean statue = (boolean) faruiBtnOff.getTag();
                if (statue) {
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
                    // isHeight and statue are declared in earlier cases. All cases of a switch
                    // share one scope, so later cases assign them instead of redeclaring them. The
                    // bottom bar reappears only if height mode was already on.
                    isHeight = (boolean) faruiBtnHeight.getTag();
                    if (isHeight) {
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                        layoutContentBottom.setVisibility(View.VISIBLE);
                    }
                }
                faruiBtnOff.setTag(!statue);
                break;
            case R.id.farui_btn_more://更多
                playVoice();
                // Shows or hides the second button row and mirrors the state in the tag and
                // highlight.
                statue = (boolean) faruiBtnMore.getTag();
                if (statue) {
                    layoutContentSecond.setVisibility(View.INVISIBLE);
                } else {
                    layoutContentSecond.setVisibility(View.VISIBLE);
                }
                faruiBtnMore.setTag(!statue);
                faruiBtnMore.setSelected(!statue);
                break;
            case R.id.farui_btn_up:
                playVoice();
                ControlUtil.setFlyUp();
                break;
            case R.id.farui_btn_down:
                playVoice();
                ControlUtil.setFlyDown();
                break;
            case R.id.farui_btn_light://灯
                playVoice();
                // Flips the light state and sends it straight to ControlUtil.
                statue = (boolean) faruiBtnLight.getTag();
                if (!statue) {
                    statue = true;
                } else {
                    statue = false;
                }
                faruiBtnLight.setTag(statue);
                faruiBtnLight.setSelected(statue);
                ControlUtil.setLight(statue);
                break;
            case R.id.farui_btn_fix:
                // Without a connection the method returns early, so no sound plays and no state
                // changes.
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Calibration is ignored while either joystick is being touched.
                if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
                    playVoice();
                    ControlUtil.setFlyCalibration();//校准
                }
                break;
            case R.id.farui_btn_nohead://无头
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                // The no-head toggle goes straight to ControlUtil; emergency stop and onStart also
                // clear it.
                boolean isNoHead = (boolean) faruiBtnNohead.getTag();
                if (!isNoHead) {
                    isNoHead = true;
                } else {
                    isNoHead = false;
                }
                faruiBtnNohead.setSelected(isNoHead);
                faruiBtnNohead.setTag(isNoHead);
                ControlUtil.setFlyNoHead(isNoHead);
                break;
            case R.id.farui_btn_flyback://一键返航
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fly-back only toggles when flip, path and voice modes are all off and the left
                // stick's vertical value, read on 0..100, is above 40. Otherwise the tap does
                // nothing and plays no sound.
                if (!(boolean) faruiBtnFlip.getTag()) {
                    if (!this.isPath) {
                        if (!(boolean) faruiBtnVoice.getTag()) {
                            if (JoystickControlViewLeft.getYValue(0, 100) > 40) {
                                playVoice();
                                statue = (boolean) faruiBtnFlyback.getTag();
                                if (!statue) {
                                    statue = true;
                                } else {
                                    statue = false;
                                }
                                faruiBtnFlyback.setTag(statue);
                                faruiBtnFlyback.setSelected(statue);
                                ControlUtil.setFlyBack(statue);
                            }
                        }
                    }
                }
                break;
            case R.id.farui_btn_path:
                // Path mode is blocked while fly-back or flip is on. The local isPath shadows the
                // field, so the field is copied explicitly for the sender thread.
                if (!(boolean) faruiBtnFlyback.getTag()) {
                    if (!(boolean) faruiBtnFlip.getTag()) {
                        playVoice();
                        boolean isPath = (boolean) faruiBtnPath.getTag();
                        if (!isPath) {
                            isPath = true;
                        } else {
                            isPath = false;
                        }
                        faruiBtnPath.setTag(isPath);
                        faruiBtnPath.setSelected(isPath);
                        this.isPath = isPath;
                        if (isPath) {
                            // Entering path mode cancels gravity (re-enabling touch on both
                            // sticks) or, failing that, voice. It then swaps the right stick and
                            // its trim bar for the track view.
                            if (mGSensor.isOpen()) {
                                JoystickControlViewRight.setCanTouch(true);
                                JoystickControlViewLeft.setCanTouch(true);
                                JoystickControlViewRight.reset();
                                mGSensor.onPause();
                                faruiBtnGravity.setSelected(false);
                            } else if ((boolean) faruiBtnVoice.getTag()) {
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
                            // Leaving path mode restores the stick and trim bar and clears the
                            // track view.
                            layoutContentJoyRight.setVisibility(View.VISIBLE);
                            layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                            faruiTrackView.setVisibility(View.INVISIBLE);
                            faruiTrackView.reset();
                        }
                    }
                }
                break;
            case R.id.farui_btn_rotate:
                // The ding plays before the connection check, so it sounds even when the toast
                // then reports no device.
                playVoice();
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled for 1.5 s around the image rotation request to absorb repeated taps.
                faruiBtnRotate.setEnabled(false);
                faruiBtnRotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnRotate.setEnabled(true);
                    }
                }, 1500);
                presenter.rotationImage();
                break;
            case R.id.farui_btn_voice:
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                playVoice();
                // Turning voice on cancels gravity or path mode, blocks touch on the right stick
                // and starts recognition. Recognised commands then move the stick through the
                // listener set in onCreate.
                statue = (boolean) faruiBtnVoice.getTag();
                if (!statue) {
                    statue = true;
                } else {
                    statue = false;
                }
                faruiBtnVoice.setTag(statue);
                faruiBtnVoice.setSelected(statue);
                faruiBtnVoice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVoice.setEnabled(true);
                    }
                }, 1000);
                if (statue) {
                    if (mGSensor.isOpen()) {
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else {
                        if (this.isPath) {
                            faruiBtnPath.setSelected(false);
                            faruiBtnPath.setTag(false);
                            this.isPath = false;
                            layoutContentJoyRight.setVisibility(View.VISIBLE);
                            layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                            faruiTrackView.setVisibility(View.INVISIBLE);
                            faruiTrackView.reset();
                        }
                    }
                    JoystickControlViewRight.setCanTouch(false);
                    JoystickControlViewRight.reset();
                    recognizerUtil.startRecognize();
                    faruiRecognizeText.setVisibility(View.VISIBLE);
                    faruiRecognizeText.setText(R.string.ic_voice_tips);
                    // Only the text is cleared after 5 s; the view stays visible until voice mode
                    // is turned off.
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
                break;
            case R.id.farui_btn_3d:
            case R.id.farui_btn_3d2:
            case R.id.farui_btn_3d3:
                playVoice();
                // One tag on faruiBtn3d holds the state for all three 3D buttons, and
                // btnSplitScreen.performClick toggles the base class's split view in step.
                statue = (boolean) faruiBtn3d.getTag();
                if (!statue) {
                    statue = true;
                } else {
                    statue = false;
                }
                faruiBtn3d.setTag(statue);
                faruiBtn3d.setSelected(statue);
                faruiBtn3d2.setSelected(statue);
                faruiBtn3d3.setSelected(statue);
                btnSplitScreen.performClick();
                if (statue) {
                    layoutContent3d.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    // The 3D background overlay is hidden only if loading has already ended;
                    // otherwise it stays visible.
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
            case R.id.farui_btn_flip: //360翻转
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Flip mode is blocked during fly-back and path mode. Arming it only widens the
                // right stick to full range; the roll itself is triggered by a far deflection in
                // the right-stick listener.
                if (!(boolean) faruiBtnFlyback.getTag()) {
                    if (!this.isPath) {
                        playVoice();
                        boolean isOpen = (boolean) faruiBtnFlip.getTag();
                        if (!isOpen) {
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }
                        faruiBtnFlip.setTag(isOpen);
                        faruiBtnFlip.setSelected(isOpen);
                        if (isOpen) {
                            currentSpeed = 1.0f;

                        } else {
                            // Disarming clears the roll flag and restores the speed for the
                            // current speed level.
                            ControlUtil.setFly360Roll(false);
                            int checkSpeed = (int) faruiBtnSpeed.getTag();
                            switch (checkSpeed) {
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
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * While true, the sender thread sends mX360/mY360 instead of the right stick; it is cleared on
     * the UI thread when the hold ends.
     */
    boolean is360RollResetModeReseting = false;

    /**
     * Holds the snapped values in the frame for about 300 ms, then sends centre (128) until the
     * posted step disarms flip, clears the flag and restores the speed for the current level. Each
     * far-deflection move event while the flip tag is still true starts another such thread.
     */
    private void resetDefaultSpeed(int nowX, int nowY) {
        mX360 = nowX;
        mY360 = nowY;
        is360RollResetModeReseting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mX360 = 128;
                mY360 = 128;

                faruiBtnFlip.post(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                        faruiBtnFlip.setSelected(false);
                        faruiBtnFlip.setTag(false);
                        is360RollResetModeReseting = false;
                        int checkSpeed = (int) faruiBtnSpeed.getTag();
                        switch (checkSpeed) {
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
     * Values of 192 and above become 255, values of 63 and below become 0, and values in between
     * return unchanged: 200 gives 255 and 70 gives 70.
     */
    private int maxFilter(int value) {
        double maxMove50 = 255 * 0.75;
        double minMove50 = 255 * 0.25;
        if (value >= maxMove50) {
            value = 255;
        } else if (value <= minMove50) {
            value = 0;
        }
        return value;
    }

    /**
     * isLoadEnd gates the sender thread and the 3D background. isFirstLoad makes the background
     * image appear on the first loading() after each onStart.
     */
    boolean isLoadEnd = false;
    boolean isFirstLoad = true;

    @Override
    public void loading() {
        // Frame sending stops until loadEnd runs, and the progress bar is shown meanwhile.
        super.loading();
        isLoadEnd = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            faruiBtnBackground.setVisibility(View.VISIBLE);
        }
        faruiProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadEnd(boolean isSuccess) {
        // isLoadEnd becomes true even when loading failed, so sending resumes either way; only a
        // successful load hides the background image.
        super.loadEnd(isSuccess);
        faruiProgressbar.setVisibility(View.GONE);
        isLoadEnd = true;
        isFirstLoad = false;
        if (isSuccess) {
            faruiBtnBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTakePicStateCallBack(boolean state) {
        // Shows one toast per reported photo result.
        if (state) {
            Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    //记录状态
    @Override
    public void isSDCardRecordCallBack(boolean isRecordOn) {
        // The start branch acts only when the main timer is hidden, so repeated callbacks do not
        // restart the count. The main timer's base is reset to now, and all three timers use a "TF
        // %s" format.
        if (isRecordOn) {
            if (faruiTvRecTime.getVisibility() == View.GONE || faruiTvRecTime.getVisibility() == View.INVISIBLE) {
                faruiTvRecTime.setVisibility(View.VISIBLE);
                faruiTvRecTime2.setVisibility(View.VISIBLE);
                faruiTvRecTime3.setVisibility(View.VISIBLE);
                faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                faruiTvRecTime.setText("TF 00:00");
                faruiTvRecTime.setFormat("TF %s");
                faruiTvRecTime2.setText("TF 00:00");
                faruiTvRecTime2.setFormat("TF %s");
                faruiTvRecTime3.setText("TF 00:00");
                faruiTvRecTime3.setFormat("TF %s");

                faruiTvRecTime2.start();
                faruiTvRecTime3.start();
                faruiTvRecTime.start();
                faruiBtnVideo.setSelected(true);
                faruiBtnVideo2.setSelected(true);
                faruiBtnVideo3.setSelected(true);
            }
        } else {
            // Stopping hides and halts all three timers and clears all three video highlights.
            faruiBtnVideo.setSelected(false);
            faruiTvRecTime.setVisibility(View.GONE);
            faruiTvRecTime.stop();
            faruiTvRecTime2.setVisibility(View.INVISIBLE);
            faruiTvRecTime2.stop();
            faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
            faruiTvRecTime3.setVisibility(View.INVISIBLE);
            faruiTvRecTime3.stop();
            faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());
            faruiBtnVideo.setSelected(false);
            faruiBtnVideo2.setSelected(false);
            faruiBtnVideo3.setSelected(false);
        }
    }

    //录像状态
    @Override
    public void setRecordStateCallBack(boolean isSuccess, boolean status) {
        // Uses the same visibility guard as the SD-card callback. On the stop branch, isSuccess
        // chooses between the success and error toasts.
        if (status) {
            if (faruiTvRecTime.getVisibility() == View.GONE || faruiTvRecTime.getVisibility() == View.INVISIBLE) {
                faruiTvRecTime.setVisibility(View.VISIBLE);
                faruiTvRecTime2.setVisibility(View.VISIBLE);
                faruiTvRecTime3.setVisibility(View.VISIBLE);
                faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                faruiTvRecTime.setText("TF 00:00");
                faruiTvRecTime.setFormat("TF %s");
                faruiTvRecTime2.setText("TF 00:00");
                faruiTvRecTime2.setFormat("TF %s");
                faruiTvRecTime3.setText("TF 00:00");
                faruiTvRecTime3.setFormat("TF %s");

                faruiTvRecTime2.start();
                faruiTvRecTime3.start();
                faruiTvRecTime.start();
                faruiBtnVideo.setSelected(true);
                faruiBtnVideo2.setSelected(true);
                faruiBtnVideo3.setSelected(true);
                Toast.makeText(this, "record start", Toast.LENGTH_SHORT).show();
            }

        } else {
            faruiTvRecTime.setVisibility(View.INVISIBLE);
            faruiTvRecTime.stop();
            faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
            faruiTvRecTime2.setVisibility(View.INVISIBLE);
            faruiTvRecTime2.stop();
            faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
            faruiTvRecTime3.setVisibility(View.INVISIBLE);
            faruiTvRecTime3.stop();
            faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());
            faruiBtnVideo.setSelected(false);
            faruiBtnVideo2.setSelected(false);
            faruiBtnVideo3.setSelected(false);
            if (isSuccess) {
                Toast.makeText(this, "record success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStop() {
        Log.d("test", "---start----onStop-------");
        // While recording without an SD card, videoRecord is called once more before the base
        // onStop runs.
        if (presenter.isRecordOn() && !presenter.isHaveSDCard()) {
            presenter.videoRecord();
        }

        super.onStop();
        // Sending pauses, voice and gravity input stop, and the right stick is handed back to
        // touch; onStart later resets the remaining tags.
        isOn = false;
        if ((boolean) faruiBtnVoice.getTag()) {
            if (recognizerUtil != null) {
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the command channel and releases the sensor and recogniser. isStopThread
        // ends the sender loop within one 50 ms pass.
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
        // Back needs two presses within 2 s to finish: a press at 10 000 ms shows the toast, and
        // one at 11 500 ms finishes. The back event is always consumed; other keys return false
        // without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {// 监听按键
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;// 拦截事件
        }
        return false;
    }

    // send
    boolean isStopSend;
    /**
     * isStopThread ends the sender loop, isOn follows the control switch, and reconnectCount paces
     * reconnection attempts while disconnected.
     */
    boolean isStopThread;
    boolean isOn;
    int reconnectCount = 0;

    /**
     * Each pass sleeps 50 ms, so at most about 20 frames per second, and builds a frame only when
     * control is on, loading has ended and isStopSend is false.
     */
    private void sendCommand() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // One array is reused for every frame, so CMDSendUtil.send receives the same
                // object each time.
                int[] cmd = new int[8];
                while (!isStopThread) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    if (!isStopSend && isOn && isLoadEnd) {
                        if (!CMDSendUtil.isConnected()) {
                            // While disconnected, a connection attempt is made on every 200th
                            // pass, about every 10 s, and no frame is built. The first pass tries
                            // at once because the count starts at 0.
                            if (reconnectCount % 200 == 0) {
                                boolean connect = CMDSendUtil.connect();
                                System.out.println("重连:" + connect);
                            } else if (reconnectCount % 10000 == 0) {
                                System.gc();
                            }
                            reconnectCount++;
                            continue;
                        }

                        // Frame layout: header 0x66, right-stick X and Y, left-stick vertical,
                        // left-stick horizontal with turn trim, the low byte of CONTROL_FLAG, the
                        // checksum and the trailer 0x99. With 128, 128, 0, 128 and 0 in slots 1 to
                        // 5, the checksum is 128.
                        cmd[0] = 0x66;

                        if (is360RollResetModeReseting) {
                            cmd[1] = mX360;
                            cmd[2] = mY360;
                        } else {
                            cmd[1] = adjust(getAileValue());
                            cmd[2] = adjust(getElevValue());
                        }
                        // The left vertical value is read on 1..255; adjustTHR sends values up to
                        // 2 as 0.
                        cmd[3] = adjustTHR(JoystickControlViewLeft.getYValue(1, 255));
                        // antiShake's dead-zoned value plus the signed turn trim, clamped to
                        // 0..255.
                        cmd[4] = adjust(antiShake() + sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
                        cmd[5] = ControlUtil.CONTROL_FLAG & 0xFF;
                        // XOR checksum over the payload bytes
                        cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xff;
                        cmd[7] = 0x99;
                        CMDSendUtil.send(cmd);
                    }
                }
            }
        }).start();
    }

    /**
     * The lowest values 0 to 2 become exactly 0; higher values pass through unchanged.
     */
    private int adjustTHR(int num) {
        return num <= 2 ? 0 : num;
    }

    private int getElevValue() {
        int elevYValue;
        // In path mode with an active touch, the track point replaces the stick. (y + 1) / 2 maps
        // −1..1 to 0..1, so y = 0 gives round(127.5) = 128. No trim is added on this branch.
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float y = (point.y + 1) / 2;
            elevYValue = Math.round(255 * y);
        } else {
            // At speed 0.6 the stick maps to 51..204, since 127.5 × 0.6 = 76.5 on each side of
            // 127.5.
            elevYValue = JoystickControlViewRight.getYValue(Math.round(127.5f - (127.5f * currentSpeed)), Math.round(127.5f + (127.5f * currentSpeed)));
            // Trim is stored as progress 0..(MAX-MIN), so adding MIN turns it back into a signed
            // offset. The sum can leave 0..255; the frame clamps it.
            elevYValue += sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
        return elevYValue;
    }

    private int getAileValue() {
        int aileXValue;
        // Mirrors getElevValue for the horizontal axis, using the left/right trim bar.
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float x = (point.x + 1) / 2;
            aileXValue = Math.round(255 * x);
        } else {
            aileXValue = JoystickControlViewRight.getXValue(Math.round(127.5f - (127.5f * currentSpeed)), Math.round(127.5f + (127.5f * currentSpeed)));
            aileXValue += sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
        }
        return aileXValue;
    }

    /**
     * Clamps to 0..255: 270 becomes 255 and −5 becomes 0.
     */
    private int adjust(int num) {
        num = num > 255 ? 255 : num;
        num = num < 0 ? 0 : num;
        return num;
    }

    // Dead zone around the centre of the left stick's horizontal axis
    private int antiShake() {
        // With 0.2, maxValue = (int)(255 / 0.8) = 318, bumped to odd 319; middleValue = 160 and
        // floatValue = 32. Readings 128..192 on the 0..319 scale become 128. Readings above 192
        // drop by 64 (319 → 255), and readings below 128 pass through, giving 0..255 with a flat
        // centre.
        double shakePercent = 0.2;

        int maxValue = (int) (255 / (1 - shakePercent));
        if (maxValue % 2 != 1) {
            maxValue += 1;
        }
        int middleValue = maxValue / 2 + 1;
        int floatValue = (maxValue - 255) / 2;

        int num = JoystickControlViewLeft.getXValue(0, maxValue);
        if (num >= middleValue - floatValue && num <= middleValue + floatValue) {
            num = 128;
        } else if (num > middleValue + floatValue) {
            num -= floatValue * 2;
        }

        return num;
    }

    /**
     * Press-and-hold stepping: a down event starts a thread that posts one step every 100 ms until
     * up or cancel clears touch. The first step comes after 100 ms, not on the press itself.
     * Returning true consumes every event on the button view.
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

        /**
         * Each down event starts its own thread. The loop reads touch, which the UI thread clears,
         * and click always runs on the UI thread via post.
         */
        public void onAutoTouch(final View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (touch) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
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
         * Tag 1 steps down but not below 0; tag 2 steps up but not past the bar's max. The sound
         * and save still run at a limit. playVoice receives progress plus MIN, while SaveData
         * receives the shifted progress.
         */
        private void click(View v) {
            int cp = csbh.getCurrentProgress();
            switch ((int) v.getTag()) {
                case 1:
                    if (cp > 0) {
                        csbh.setCurrentProgress(cp - 1);
                    }
                    break;
                case 2:
                    if (cp < csbh.getMax()) {
                        csbh.setCurrentProgress(cp + 1);
                    }
                    break;
            }
            // The bar's identity picks which Control range is used for the tone and which SaveData
            // key stores the value.
            if (csbh == sbRightDown) {
                int progress = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
                System.out.println("左右方向微调:" + progress);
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

    /**
     * Plays no sound at either end of the trim range, the middle tone at MID and the default tone
     * elsewhere, and only when isRing is on. Holding a step button at a limit is therefore silent.
     */
    private void playVoice(int progress, Control control) {
        if (isRing) {
            if (progress != control.MAX) {
                if (progress != control.MIN) {
                    if (progress == control.MID) {
                        SoundPlayUtils.play(SoundPlayUtils.SOUND_MIDDLE);
                    } else {
                        SoundPlayUtils.play(SoundPlayUtils.SOUND_DEFAULT);
                    }
                }
            }
        }
    }

    /**
     * Plain button ding, played only when isRing is on.
     */
    private void playVoice() {
        if (isRing) {
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }

    @Override
    public void getSaveFrameCount(int saveFrameCount) {
        super.getSaveFrameCount(saveFrameCount);
        // Whole seconds from the frame count: 250 frames at 25 fps give 10. A zero fps would throw
        // ArithmeticException from the integer division. The labels are set through runOnUiThread,
        // so the caller may be on any thread.
        int sec = saveFrameCount / presenter.getFps();
        final String time = "REC " + SystemUtils.getTimerByPts(sec);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faruiTvRecTime.setText(time);
                faruiTvRecTime2.setText(time);
                faruiTvRecTime3.setText(time);
            }
        });

    }

    @Override
    public void rvsDataCallBack(byte[] data, int port) {
        // The payload is decoded with the platform default charset and compared as a whole string.
        // SNAP_OK and REC_OK act only when there is no SD card, saving a photo to the phone or
        // changing phone-side recording; any other message is shown as a toast.
        String type = new String(data);
        if (type.equals("SNAP_OK")) {
            if (!presenter.isHaveSDCard()) {
                if (isRing) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                }
                boolean rec = presenter.tokePicToPhone();
                if (rec) {
                    Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
                } else {
                    if (!rec) {
                        Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (type.equals("REC_OK")) {
            if (!presenter.isHaveSDCard()) {
                playVoice();
                // Uses the same status handling as the video buttons in onClick.
                int status = presenter.videoRecord();
                if (status == 1) {
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");
                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);
                } else if (status == 0) {
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Toast.makeText(this, type, Toast.LENGTH_SHORT).show();
        }
    }

}
