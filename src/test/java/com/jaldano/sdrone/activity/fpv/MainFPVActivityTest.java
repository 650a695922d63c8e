package com.jaldano.sdrone.activity.fpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.dash.Const;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.testing.Drone;
import com.jaldano.sdrone.activity.FileFromPickActivity;
import com.jaldano.sdrone.activity.fpv.gosky.activities.PreviewActivity;
import com.jaldano.sdrone.activity.fpv.gosky.application.Constants;
import com.jaldano.sdrone.activity.fpv.gosky.widget.media.GoskyVideoView;
import com.jaldano.sdrone.utils.ControlUtil;
import com.jaldano.sdrone.view.JoystickControlView;
import com.jaldano.sdrone.view.SeekBarControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

/**
 * The FPV flight screen on PreviewActivity, its preferences pointed at this machine: the frames
 * received on 127.0.0.1, the photo file, the record callbacks and the screen's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MainFPVActivityTest {

    /**
     * Port 0 lets the system pick a free port, which the preferences then carry to the screen.
     */
    private DatagramSocket module;
    private ActivityController<MainFPVActivity> controller;
    private MainFPVActivity screen;

    @Before
    public void openTheScreen() throws Exception {
        // The static flag survives from earlier tests, so it is cleared before the screen reads
        // it.
        ControlUtil.CONTROL_FLAG = 0;
        module = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // A missing frame makes receive throw after 3 s instead of blocking the test.
        module.setSoTimeout(3000);
        // commit writes synchronously, so the screen's onCreate already reads this address, port
        // and RTSP URL.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, 0).edit()
                .putString(PreviewActivity.PREF_SERVER_ADDRESS, "127.0.0.1")
                .putInt(PreviewActivity.PREF_SERVER_PORT, module.getLocalPort())
                .putString(PreviewActivity.PREF_RTSP_ADDRESS, "rtsp://127.0.0.1:" + module.getLocalPort() + "/webcam")
                .commit();
        controller = Robolectric.buildActivity(MainFPVActivity.class).setup();
        screen = controller.get();
        idle();
    }

    @After
    public void closeTheScreen() {
        // The screen is destroyed before the socket closes, so it stops sending first.
        controller.pause().stop().destroy();
        module.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private GoskyVideoView videoView() {
        return (GoskyVideoView) screen.findViewById(R.id.gosky_video_view);
    }

    /** The stream plays: Android's player reports it prepared. */
    private void playing() {
        // The shadow returns the listener the screen set on its video view; calling it with a new
        // MediaPlayer plays the prepared event.
        MediaPlayer.OnPreparedListener prepared = shadowOf(videoView()).getOnPreparedListener();
        prepared.onPrepared(new MediaPlayer());
        idle();
    }

    private byte[] nextFrame() throws Exception {
        // Frames longer than 64 bytes would be cut; copyOf trims the result to the bytes actually
        // received, for example 8 for a control frame.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        module.receive(packet);
        return java.util.Arrays.copyOf(packet.getData(), packet.getLength());
    }

    @Test
    public void theStreamFromThePreferencesPlaysAndEndsLoading() {
        assertEquals("rtsp://127.0.0.1:" + module.getLocalPort() + "/webcam", shadowOf(videoView()).getVideoURIString());
        // Before the prepared event the progress bar is still showing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.farui_progressbar).getVisibility());

        playing();

        assertTrue(screen.isLoadEnd);
        assertEquals(View.GONE, screen.findViewById(R.id.farui_progressbar).getVisibility());
    }

    @Test
    public void framesReachTheModulesAddressAsClampedUnsignedBytes() throws Exception {
        playing();
        click(R.id.farui_btn_off);
        // After the off button the frame is 0x66, centre values 128, 128, 0, 128, flags 0x40, then
        // the checksum 0x80^0x80^0x00^0x80^0x40 = 0xC0 and the closing 0x99.
        assertArrayEquals(new byte[]{0x66, (byte) 128, (byte) 128, 0, (byte) 128, 0x40, (byte) 0xC0, (byte) 0x99}, nextFrame());

        JoystickControlView right = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewRight);
        ((SeekBarControlView) screen.findViewById(R.id.sb_right_up)).setCurrentProgress(48);
        click(R.id.farui_btn_speed);
        click(R.id.farui_btn_speed);
        right.move(right.getCenterX(), 0);
        click(R.id.farui_btn_down);
        byte[] frame = nextFrame();
        // Frames keep coming, so up to 10 more are read until byte 2 reaches 255, the top of an
        // unsigned byte.
        for (int i = 0; i < 10 && frame[2] != (byte) 255; i++) {
            frame = nextFrame();
        }
        assertEquals((byte) 255, frame[2]);
        assertEquals(0x42, frame[5]);
        // The XOR checksum rule is checked on this later frame too.
        assertEquals(frame[1] ^ frame[2] ^ frame[3] ^ frame[4] ^ frame[5], frame[6]);
    }

    @Test
    public void photoSavesWhatTheViewShowsAndScansIt() throws Exception {
        playing();
        click(R.id.farui_btn_takePic);

        // Exactly one file is expected in the snapshot folder, and it must end in .jpg.
        File[] photos = new File(Const.PHONE_SNAPSHOT_PATH).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertEquals(screen.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
        // The newest broadcast asks the media scanner to scan that photo's path.
        Intent scan = lastBroadcast();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(photos[0].getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void recordingSavesWhatTheViewShowsAsMotionJpegAndScansEachFileJustRecorded() throws Exception {
        playing();
        click(R.id.farui_btn_video);
        assertTrue(screen.findViewById(R.id.farui_btn_video).isSelected());
        // 350 ms of clock between start and stop lets the recorder write several frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        click(R.id.farui_btn_video);
        assertFalse(screen.findViewById(R.id.farui_btn_video).isSelected());

        File[] videos = new File(Const.PHONE_RECORD_PATH).listFiles();
        assertEquals(1, videos.length);
        // Little-endian, as the RIFF format stores its sizes.
        ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(videos[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(avi.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals("AVI ", new String(avi.array(), 8, 4, StandardCharsets.US_ASCII));
        // The RIFF size field holds the file length minus its 8-byte header.
        assertEquals(avi.capacity() - 8, avi.getInt(4));
        // Offset 48 is the AVI main header's total-frames field, so at least 3 frames must be
        // counted.
        assertTrue(avi.getInt(48) >= 3);
        // Offset 224 holds the first frame's chunk id, 00dc, followed by its size, which must be
        // positive.
        assertEquals("00dc", new String(avi.array(), 224, 4, StandardCharsets.US_ASCII));
        assertTrue(avi.getInt(228) > 0);
        assertEquals(videos[0].getPath(), lastBroadcast().getData().getPath());

        String next = Const.PHONE_RECORD_PATH + "/b.avi";
        // A progress callback then a record-end callback for another path must bring a scan
        // broadcast for that path.
        screen.videoRecordCallBack(0, next);
        screen.videoRecordCallBack(GoskyVideoView.RESULT_RECORD_END, next);
        idle();
        assertEquals(next, lastBroadcast().getData().getPath());
    }

    private static Intent lastBroadcast() {
        // Broadcasts are listed in send order, so the last entry is the newest.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void returnHomeTogglesItsBitOnlyWithTheThrottleUp() throws Exception {
        playing();
        click(R.id.farui_btn_flyback);
        // With the throttle low, the return-home button does not select.
        assertFalse(screen.findViewById(R.id.farui_btn_flyback).isSelected());

        JoystickControlView left = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewLeft);
        // Pushing the left stick to its top raises the throttle, after which the button toggles
        // bit 0x20 of CONTROL_FLAG on and off.
        left.move(left.getCenterX(), 0);
        click(R.id.farui_btn_flyback);
        assertTrue(screen.findViewById(R.id.farui_btn_flyback).isSelected());
        assertEquals(0x20, ControlUtil.CONTROL_FLAG & 0x20);
        click(R.id.farui_btn_flyback);
        assertEquals(0, ControlUtil.CONTROL_FLAG & 0x20);
    }

    @Test
    public void rotateReachesTheModuleAsTheRotateVideoBit() throws Exception {
        playing();
        click(R.id.farui_btn_off);
        click(R.id.farui_btn_rotate);
        byte[] frame = nextFrame();
        // Up to 10 more frames are read until the rotate bit 0x20 appears in byte 5.
        for (int i = 0; i < 10 && (frame[5] & 0x20) == 0; i++) {
            frame = nextFrame();
        }
        assertEquals(0x20, frame[5] & 0x20);
    }

    @Test
    public void framesGoOnAfterASendFails() throws Exception {
        playing();
        // 70000 bytes is more than one UDP datagram can carry, so this send fails; frames must
        // still arrive after three send intervals.
        screen.sendFlyControllerData(new byte[70000]);
        Thread.sleep(Constants.SEND_COMMAND_INTERVAL * 3);
        click(R.id.farui_btn_off);
        assertEquals(0x66, nextFrame()[0]);
    }

    @Test
    public void stopDisarmsHeadlessAndFlipAndComingBackSendsHeadlessOff() {
        playing();
        // Arms headless and flip, stops, then leaves and returns, expecting headless shown and
        // sent as off.
        Drone.stopThenComeBack(controller);
    }

    @Test
    public void withHoldOffAtStartTheThrottleKeepsItsHeightAndTheRightStickSpringsBack() {
        // Runs without playing, with the screen as it starts.
        JoystickControlView left = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewLeft);
        JoystickControlView right = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewRight);
        Drone.pushUpAndRelease(left, right);
        // After release the left stick keeps its top value, 255 on a 0 to 255 scale, while the
        // right returns to the centre, 128.
        assertEquals(255, left.getYValue(0, 255));
        assertEquals(128, right.getYValue(0, 255));
    }

    @Test
    public void splitScreenGalleryAndExit() {
        playing();
        // Split screen turns the video view's VR mode on and shows the 3D layout.
        click(R.id.farui_btn_3d);
        assertTrue(videoView().isVrMode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_content3d).getVisibility());

        click(R.id.farui_btn_folder2);
        // The folder button starts the file picker screen.
        assertEquals(FileFromPickActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        click(R.id.farui_btn_exit);
        assertTrue(screen.isFinishing());
    }
}
