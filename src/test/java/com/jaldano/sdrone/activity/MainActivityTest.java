/*
 * Each test gets a freshly built MainActivity after the shared statics are reset. ShadowRtKit
 * records native calls as "name [args]" strings and flight frames as int arrays, while
 * ControlUtil.CONTROL_FLAG holds the mode bits the buttons set. Drone replies and native events
 * are injected through the RTNativeCallBack instance, and the main looper is then idled so the
 * screen's handlers run before the assertions. Flight frames are polled in real time with sleeps
 * rather than by idling.
 */
package com.jaldano.sdrone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.bravador.RTNativeCallBack;
import com.dash.Const;
import com.dormenix.ui.fileui.FileSDVideoActivity;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.testing.Drone;
import com.jaldano.sdrone.testing.ShadowRtKit;
import com.jaldano.sdrone.utils.ControlUtil;
import com.jaldano.sdrone.utils.RecognizerUtil;
import com.jaldano.sdrone.utils.SaveData;
import com.jaldano.sdrone.view.JoystickControlView;
import com.jaldano.sdrone.view.SeekBarControlView;
import com.jaldano.sdrone.view.path.TrackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import edu.cmu.pocketsphinx.Hypothesis;

/**
 * The RT flight screen, each job from its control to the drone stand-in's edge: the commands and
 * stream calls of the RT kit, the frames on the flight link, the files on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land",
        shadows = {ShadowRtKit.Cmd.class, ShadowRtKit.Live.class, ShadowRtKit.Uav.class, ShadowHypothesis.class})
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity screen;
    // Shared callback object through which the tests push socket messages and native events into
    // the screen.
    private final RTNativeCallBack drone = RTNativeCallBack.getInstance(null);

    @Before
    public void openTheScreen() {
        // Both are static and would otherwise carry over the previous test's calls, frames and
        // mode bits.
        ShadowRtKit.reset();
        ControlUtil.CONTROL_FLAG = 0;
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers a gravity sensor so that getDefaultSensor(TYPE_GRAVITY) in the gravity test
        // finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        // Must come before building, because creating the screen already issues the GetVideoStatus
        // request that the first test counts.
        Drone.serveCommandService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        screen = controller.get();
        idle();
    }

    @After
    public void closeTheScreen() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Delivers the JSON as a UTF-8 socket_msg_receive event, then idles so the reply is fully
    // handled before the caller asserts.
    private void reply(String json) {
        drone.onSocketCallBack("socket_msg_receive", json.getBytes(StandardCharsets.UTF_8));
        idle();
    }

    /** The drone answers the status request and the stream request, and the stream shows. */
    private void liveVideo() {
        // Follows the live-start sequence the first test checks: the status reply, then the stream
        // reply, then start_showlive, after which loading has ended.
        reply("{\"type\":\"getvideostatus_res\",\"resolution\":1,\"mirror\":0,\"flip\":0,\"fps\":25}");
        reply("{\"type\":\"streamvideo_res\",\"rtspname\":\"live\"}");
        drone.onJniCallBack("start_showlive", 0, null);
        idle();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The next frame on the flight link that passes, waiting up to 3 s. */
    private static int[] frame(Predicate<int[]> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            int size = ShadowRtKit.frames.size();
            if (size > 0 && wanted.test(ShadowRtKit.frames.get(size - 1))) {
                return ShadowRtKit.frames.get(size - 1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no such frame");
    }

    // Requires unsigned bytes in range, a 0x66 header, a 0x99 trailer, and byte 6 equal to the XOR
    // of bytes 1-5. For the rest frame that is 128^128^0^128^0x40 = 0xC0.
    private static boolean checksumHolds(int[] f) {
        return f.length == 8 && f[0] == 0x66 && f[7] == 0x99 && f[6] == (f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5])
                && f[1] >= 0 && f[1] <= 255 && f[2] >= 0 && f[2] <= 255 && f[5] >= 0 && f[5] <= 255;
    }

    @Test
    public void liveVideoStartsOnTheDronesRepliesEndsLoadingAndRetriesALostLink() {
        // Exactly one status request was made during creation, before any reply arrived.
        assertEquals(1, ShadowRtKit.calls("GetVideoStatus").size());
        liveVideo();

        assertEquals("StreamVideoWithMaks [, 1, -1, j7Wl6WI]", ShadowRtKit.calls("StreamVideoWithMaks").get(0));
        assertEquals("startReceive [1280, 1]", ShadowRtKit.calls("startReceive").get(0));
        assertEquals(View.GONE, view(R.id.farui_progressbar).getVisibility());
        assertEquals(View.GONE, view(R.id.farui_btn_background).getVisibility());
        assertTrue(screen.isLoadEnd);

        // A lost RTSP link must drop the socket and bring the progress bar back.
        drone.onJniCallBack("rtsp_disconnect", 0, null);
        idle();
        assertFalse(ShadowRtKit.calls("disConnectSocket").isEmpty());
        assertEquals(View.VISIBLE, view(R.id.farui_progressbar).getVisibility());
    }

    @Test
    public void framesCarryTheSticksAndFlagsAsUnsignedBytesWithTheirChecksum() throws Exception {
        liveVideo();
        // Frames are checked only after power is switched on.
        click(R.id.farui_btn_off);

        int[] rest = frame(f -> true);
        // The rest frame has both sticks at centre 128, byte 3 at 0, a flag byte of 0x40 and a
        // checksum of 0xC0.
        assertArrayEquals(new int[]{0x66, 128, 128, 0, 128, 0x40, 128 ^ 128 ^ 128 ^ 0x40, 0x99}, rest);

        // The right seek bar is set to 48, speed is clicked twice, the right stick is pushed to
        // its right edge and fix is pressed. Byte 1 must then reach 255 and the flag byte 0xC0,
        // which is the rest value 0x40 plus bit 0x80.
        JoystickControlView right = (JoystickControlView) view(R.id.JoystickControlViewRight);
        ((SeekBarControlView) view(R.id.sb_right_down)).setCurrentProgress(48);
        click(R.id.farui_btn_speed);
        click(R.id.farui_btn_speed);
        right.move(right.getWidth(), right.getCenterY());
        click(R.id.farui_btn_fix);

        int[] full = frame(f -> f[1] != 128);
        assertEquals(255, full[1]);
        assertEquals(0xC0, frame(f -> f[5] >= 0x80)[5]);
        assertTrue(checksumHolds(frame(f -> true)));
    }

    @Test
    public void modeButtonsSetTheirBitsAndEmergencyStopDisarmsWhatItClears() {
        liveVideo();
        // Take-off sets bit 0x01 and headless sets 0x10. Light clears 0x40, which is set at rest,
        // and flip is kept in the button's tag.
        click(R.id.farui_btn_up);
        assertEquals(1, ControlUtil.CONTROL_FLAG & 0x01);
        click(R.id.farui_btn_nohead);
        assertEquals(0x10, ControlUtil.CONTROL_FLAG & 0x10);
        click(R.id.farui_btn_light);
        assertEquals(0, ControlUtil.CONTROL_FLAG & 0x40);
        click(R.id.farui_btn_flip);
        assertTrue((boolean) view(R.id.farui_btn_flip).getTag());

        // Emergency stop sets 0x04, clears 0x08 and 0x10 (mask 0x18), and clears the flip and
        // headless tags. Headless can be armed again afterwards.
        click(R.id.farui_btn_stop);

        assertEquals(0x04, ControlUtil.CONTROL_FLAG & 0x04);
        assertEquals(0, ControlUtil.CONTROL_FLAG & 0x18);
        assertFalse((boolean) view(R.id.farui_btn_flip).getTag());
        assertFalse((boolean) view(R.id.farui_btn_nohead).getTag());
        click(R.id.farui_btn_nohead);
        assertEquals(0x10, ControlUtil.CONTROL_FLAG & 0x10);

        // One click takes the speed tag to 2.
        click(R.id.farui_btn_speed);
        assertEquals(2, view(R.id.farui_btn_speed).getTag());

        // Going through stop and restart must drop headless: the button ends unselected and bit
        // 0x10 is cleared.
        controller.pause().stop().restart().resume();
        idle();
        assertFalse(view(R.id.farui_btn_nohead).isSelected());
        assertEquals(0, ControlUtil.CONTROL_FLAG & 0x10);
    }

    @Test
    public void gravityTrackAndVoiceMoveTheRightStick() throws Exception {
        liveVideo();
        click(R.id.farui_btn_off);
        JoystickControlView right = (JoystickControlView) view(R.id.JoystickControlViewRight);

        // With gravity on, a reading of 10 along y alone must push the right stick's x to 255. The
        // second click turns gravity off before the path part.
        click(R.id.farui_btn_gravity);
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(new float[]{0, 10, 0}).build());
        assertEquals(255, right.getXValue(0, 255));
        click(R.id.farui_btn_gravity);

        click(R.id.farui_btn_path);
        TrackView track = (TrackView) view(R.id.farui_trackView);
        // The test calls surfaceCreated on each registered callback itself, so the track view acts
        // as if its surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(track).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(track.getHolder());
        }
        long t = SystemClock.uptimeMillis();
        // A stroke dragged off the left edge to x -10 must not start track movement.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 170, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -10, 170, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -10, 170, 0));
        assertFalse(track.isMove());
        // A straight upward stroke from y 170 to 20 in 10-pixel steps must drive byte 2 of a frame
        // to 255.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 170, 0));
        for (int y = 160; y >= 20; y -= 10) {
            track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
        assertEquals(255, frame(f -> f[2] == 255)[2]);
        click(R.id.farui_btn_path);

        click(R.id.farui_btn_voice);
        // The recognizer is reached by reflection and marked as listening, so onPartialResult acts
        // on the hypotheses given below.
        Field field = MainActivity.class.getDeclaredField("recognizerUtil");
        field.setAccessible(true);
        RecognizerUtil recognizer = (RecognizerUtil) field.get(screen);
        Field listening = RecognizerUtil.class.getDeclaredField("isListening");
        listening.setAccessible(true);
        listening.set(recognizer, true);
        recognizer.onPartialResult(new Hypothesis("TURNRIGHT", 0, 0));
        // TURNRIGHT puts the right stick at its width minus a sixth, within 1 pixel; a 300-pixel
        // view gives 250.
        assertEquals(right.getWidth() - right.getWidth() / 6, right.getPositionX(), 1);
        // The hypothesis grows as a partial result, and the newly added TAKEOFF must set bit 0x01
        // once the looper runs.
        recognizer.onPartialResult(new Hypothesis("TURNRIGHT TAKEOFF", 0, 0));
        idle();
        assertEquals(1, ControlUtil.CONTROL_FLAG & 0x01);
    }

    @Test
    public void photoGoesToTheCardOrTheFramesJpegOnThePhone() {
        // After live start, the right TextureView is given a SurfaceTexture so the phone photo has
        // a frame to save.
        liveVideo();
        ((TextureView) screen.TextureViewRight).setSurfaceTexture(new SurfaceTexture(0));
        File dir = new File(Const.PHONE_SNAPSHOT_PATH);

        click(R.id.farui_btn_takePic);
        long end = System.currentTimeMillis() + 3000;
        // Polls the folder in real time for up to 3 s until a file appears.
        while ((dir.list() == null || dir.list().length == 0) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertTrue(dir.list()[0].endsWith(".jpg"));
        assertEquals(screen.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());

        // Once the card is reported present, the second photo button sends TakePicture [1], and a
        // reply with status 67584 yields the success toast.
        drone.onJniCallBack("sdcard_state", 1, null);
        idle();
        click(R.id.farui_btn_takePic2);
        assertEquals("TakePicture [1]", ShadowRtKit.calls("TakePicture").get(0));
        reply("{\"type\":\"takepicture_res\",\"status\":67584}");
        assertEquals(screen.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingOnThePhoneRunsTheTimersAndOnTheCardReportsFailure() {
        liveVideo();
        click(R.id.farui_btn_video);
        String start = ShadowRtKit.calls("setGetFrameTag").get(0);
        // Phone recording starts with setGetFrameTag [1, path, 25], where the path lies in the
        // phone record folder and ends in .mp4.
        assertTrue(start, start.startsWith("setGetFrameTag [1, " + Const.PHONE_RECORD_PATH + "/") && start.endsWith(".mp4, 25]"));
        // 1875 saved frames at 25 per second make 75 seconds, shown as REC 00:01:15.
        screen.getSaveFrameCount(25 * 75);
        idle();
        assertEquals("REC 00:01:15", ((TextView) view(R.id.farui_tv_recTime)).getText().toString());
        click(R.id.farui_btn_video);
        // Stopping sends tag 0 with a null path.
        assertTrue(ShadowRtKit.calls("setGetFrameTag").get(1).startsWith("setGetFrameTag [0, null"));

        drone.onJniCallBack("sdcard_state", 1, null);
        idle();
        // With the card present, the video button asks the drone via SetRecordStatus [1]. A reply
        // with status 67088 yields the record_error toast and unselects the button.
        click(R.id.farui_btn_video);
        assertEquals("SetRecordStatus [1]", ShadowRtKit.calls("SetRecordStatus").get(0));
        reply("{\"type\":\"setrecordstatus_res\",\"status\":67088}");
        assertEquals(screen.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.farui_btn_video).isSelected());
    }

    @Test
    public void splitScreenRotateTrimsRightHandAndExit() throws Exception {
        liveVideo();
        // 3D sends setDrawView [2] and shows the split layout, and rotate sends setMirrorAndFlip
        // [1].
        click(R.id.farui_btn_3d);
        assertEquals("setDrawView [2]", ShadowRtKit.calls("setDrawView").get(0));
        assertEquals(View.VISIBLE, view(R.id.layout_content3d).getVisibility());

        click(R.id.farui_btn_rotate);
        assertEquals("setMirrorAndFlip [1]", ShadowRtKit.calls("setMirrorAndFlip").get(0));

        // The plus button is the third child of the right seek bar's parent.
        View plus = ((android.view.ViewGroup) view(R.id.sb_right_down).getParent()).getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // Holding the button repeats steps, so fake time is idled in 50 ms slices until the value
        // leaves 24 or 3 s of real time pass.
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long until = System.currentTimeMillis() + 3000;
        while (SaveData.getCsbhLR() == 24 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNotEquals(24, SaveData.getCsbhLR());
        // After a cancel the repeat must stop: the value read after 300 ms still holds 400 ms
        // later.
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(300);
        idle();
        int held = SaveData.getCsbhLR();
        Thread.sleep(400);
        idle();
        assertEquals(held, SaveData.getCsbhLR());

        view(R.id.farui_btn_exit).performClick();
        assertTrue(screen.isFinishing());

        // The right-hand setting must mirror the sticks, putting the left stick's layout to the
        // right of the right one's. The setting is restored afterwards for later screens.
        SaveData.setRightHand(true);
        ActivityController<MainActivity> rightHanded = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity other = rightHanded.get();
        assertTrue(other.findViewById(R.id.layout_content_joy_left).getX() > other.findViewById(R.id.layout_content_joy_right).getX());
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back press does not finish the screen, but the second one does.
        other.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertFalse(other.isFinishing());
        other.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(other.isFinishing());
        SaveData.setRightHand(false);
        rightHanded.pause().stop().destroy();
    }

    @Test
    public void galleryButtonOpensTheChooserAndBackLeavesOneFlightScreen() throws Exception {
        // Folder opens FileFromPickActivity. Its local photo choice leads to
        // FileMediaPickActivity, whose remote video choice opens FileSDVideoActivity.
        click(R.id.farui_btn_folder);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileFromPickActivity.class.getName(), chooser.getComponent().getClassName());

        FileFromPickActivity from = Robolectric.buildActivity(FileFromPickActivity.class, chooser).setup().get();
        from.findViewById(R.id.iv_local_photo).performClick();
        Intent card = shadowOf(from).getNextStartedActivity();
        FileMediaPickActivity media = Robolectric.buildActivity(FileMediaPickActivity.class, card).setup().get();
        media.findViewById(R.id.iv_remote_video).performClick();
        assertEquals(FileSDVideoActivity.class.getName(), shadowOf(media).getNextStartedActivity().getComponent().getClassName());

        // Back from the chooser starts MainActivity, and singleTask launch mode brings an existing
        // flight screen forward instead of stacking a second one.
        from.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        ActivityInfo info = screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void withHoldOffAtStartTheThrottleKeepsItsHeightAndTheRightStickSpringsBack() {
        JoystickControlView left = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewLeft);
        JoystickControlView right = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewRight);
        // After the helper pushes both sticks up and lets go, the throttle stays at 255 while the
        // right stick returns to its centre of 128.
        Drone.pushUpAndRelease(left, right);
        assertEquals(255, left.getYValue(0, 255));
        assertEquals(128, right.getYValue(0, 255));
    }
}
