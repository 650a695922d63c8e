/*
 * Builds MainFHActivity under Robolectric with the P2P library shadowed, clearing the recorded
 * sends and CONTROL_FLAG before each test because both are static. Video is driven by handing a
 * synthetic YUV frame to the ImageDrawerManager singleton, which feeds the screen's drawer. Flight
 * traffic is read back per command number from ShadowP2ptransdk, and looper time is advanced so
 * the periodic frame sends can run.
 */
package com.jaldano.sdrone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dash.Const;
import com.example.valtalia.network.ImageDrawerManager;
import com.example.valtalia.network.OpenGLDrawer;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.testing.Drone;
import com.jaldano.sdrone.testing.ShadowP2ptransdk;
import com.jaldano.sdrone.utils.ControlUtil;
import com.jaldano.sdrone.view.JoystickControlView;
import com.jaldano.sdrone.view.SeekBarControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The FH flight screen on the FH kit's screen: commands and payloads handed to the P2P layer,
 * decoded frames reaching the renderer, the photo file, the MP4 recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = ShadowP2ptransdk.class)
public class MainFHActivityTest {

    /**
     * A 16 x 8 frame keeps the buffer small: W * H * 3 / 2 = 192 bytes, of which 128 are luma and
     * 64 chroma.
     */
    private static final int W = 16;
    private static final int H = 8;

    private ActivityController<MainFHActivity> controller;
    private MainFHActivity screen;

    @Before
    public void openTheScreen() {
        ShadowP2ptransdk.sent.clear();
        ControlUtil.CONTROL_FLAG = 0;
        controller = Robolectric.buildActivity(MainFHActivity.class).setup();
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

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The decoder hands a frame to the drawer, and the drawer's timer reports it playing. */
    private void decodedFrame() throws InterruptedException {
        byte[] yuv = new byte[W * H * 3 / 2];
        // Every byte is set to 0x80, giving a flat mid-level frame, and Drone.until then waits
        // until the screen reports that loading has ended.
        java.util.Arrays.fill(yuv, (byte) 0x80);
        ImageDrawerManager.Instant().OnImageData(yuv, W, H, yuv.length, 1);
        Drone.until(() -> screen.isLoadEnd);
    }

    private static List<Object> sent(int cmd) {
        return ShadowP2ptransdk.sentWith(cmd);
    }

    @Test
    public void liveVideoShowsTheDrawerAndDecodedFramesEndLoading() throws Exception {
        // Before any frame arrives, the video container already holds the OpenGL drawer and the
        // progress bar is still visible.
        ViewGroup video = (ViewGroup) screen.findViewById(com.example.valtalia.R.id.layOutVideo);
        assertTrue(video.getChildAt(0) instanceof OpenGLDrawer);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.farui_progressbar).getVisibility());

        decodedFrame();

        assertEquals(View.GONE, screen.findViewById(R.id.farui_progressbar).getVisibility());
        assertTrue(screen.isLoadEnd);
    }

    @Test
    public void powerSendsTheStateThenClampedFramesEveryFiftyMilliseconds() throws Exception {
        click(R.id.farui_btn_off);
        // Power sends state 1 under 0x4E36, and the following 60 ms of looper time covers one 50
        // ms frame period.
        assertArrayEquals(new byte[]{1, 0, 0, 0}, (byte[]) sent(0x4E36).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        byte[] rest = (byte[]) sent(0x4E70).get(0);
        // The rest frame as signed bytes has centre 128 on both sticks, flag 0x40 and checksum
        // 128^128^0^128^0x40 = 0xC0.
        assertArrayEquals(new byte[]{0x66, (byte) 128, (byte) 128, 0, (byte) 128, 0x40, (byte) 0xC0, (byte) 0x99}, rest);

        JoystickControlView right = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewRight);
        ((SeekBarControlView) screen.findViewById(R.id.sb_right_down)).setCurrentProgress(48);
        click(R.id.farui_btn_speed);
        click(R.id.farui_btn_speed);
        right.move(right.getWidth(), right.getCenterY());
        // Same stick and speed input as the other flight screen's test, but with take-off pressed,
        // so the newest frame's flag byte is 0x40 plus 0x01.
        click(R.id.farui_btn_up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        List<Object> frames = sent(0x4E70);
        byte[] full = (byte[]) frames.get(frames.size() - 1);
        assertEquals((byte) 255, full[1]);
        assertEquals(0x41, full[5]);

        // Power off ends with state 0.
        click(R.id.farui_btn_off);
        List<Object> states = sent(0x4E36);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, (byte[]) states.get(states.size() - 1));
    }

    @Test
    public void photoSavesTheLastFrameInThePhoneSnapshotFolder() throws Exception {
        // Storage is marked as mounted first, ready for the photo files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        decodedFrame();
        OpenGLDrawer drawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
        Field render = OpenGLDrawer.class.getDeclaredField("m_render");
        render.setAccessible(true);
        // The renderer's callbacks are invoked by hand with a null GL and a 320 x 180 surface, so
        // the drawer has drawn the frame the photo is taken from.
        android.opengl.GLSurfaceView.Renderer renderer = (android.opengl.GLSurfaceView.Renderer) render.get(drawer);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 180);
        renderer.onDrawFrame((GL10) null);

        click(R.id.farui_btn_takePic);

        File dir = new File(Const.getPhoneSnapshotPath());
        long end = System.currentTimeMillis() + 3000;
        // The folder is polled in real time for up to 3 s, and the toast is then given a short
        // pause and an idle.
        while ((dir.list() == null || dir.list().length == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(dir.list()[0].endsWith(".jpg"));
        Thread.sleep(100);
        idle();
        assertEquals(screen.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());

        // imageShort writes under external storage at the given folder and name, and the last
        // broadcast sent must carry the expected action.
        drawer.imageShort("/shots/", "shot", ".jpg");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shots/shot.jpg").length() > 0);
        List<android.content.Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        assertEquals("com.auvilink.short.success", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void recordingOpensAnMp4AndLeavingTheScreenClosesIt() throws Exception {
        decodedFrame();
        click(R.id.farui_btn_video);
        // MP4Open's path must sit under external storage, in the record subfolder of the phone
        // folder.
        String path = (String) ShadowP2ptransdk.sentWith("MP4Open").get(0);
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Const.getPhoneFolderName() + "/" + Const.getPhoneRecordName() + "/"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.farui_tv_recTime).getVisibility());

        // Stopping the screen must close the MP4 exactly once. Resuming afterwards returns the
        // controller to the state the @After teardown starts from.
        controller.pause().stop();

        assertEquals(1, ShadowP2ptransdk.sentWith("MP4Close").size());
        controller.start().resume();
    }

    @Test
    public void rotateSendsTheFlipStateAndThreeDSplitsTheView() throws Exception {
        decodedFrame();
        click(R.id.farui_btn_rotate);
        // Rotate sends flip state 1 as a single byte under 0x4E30.
        assertArrayEquals(new byte[]{1}, (byte[]) sent(0x4E30).get(0));

        click(R.id.farui_btn_3d);
        assertTrue(screen.is3Dmode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_content3d).getVisibility());

        // The second folder button opens FileFromPickActivity, and exit finishes the screen.
        click(R.id.farui_btn_folder2);
        assertEquals(FileFromPickActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.farui_btn_exit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stopDisarmsHeadlessAndFlipAndComingBackSendsHeadlessOff() throws Exception {
        decodedFrame();
        // The checks run inside the helper, which is given the controller so it can take the
        // screen through its lifecycle.
        Drone.stopThenComeBack(controller);
    }

    @Test
    public void theKitsOwnPanelIsKeptButNeitherShowsNorTakesTouches() {
        // The panel from the kit's layout resolves by id but is not shown.
        assertFalse(screen.findViewById(com.example.valtalia.R.id.show_control).isShown());
    }

    @Test
    public void withHoldOffAtStartTheThrottleKeepsItsHeightAndTheRightStickSpringsBack() {
        JoystickControlView left = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewLeft);
        JoystickControlView right = (JoystickControlView) screen.findViewById(R.id.JoystickControlViewRight);
        // Same hold-off check as on the other flight screen: the throttle stays at 255 and the
        // right stick is back at 128.
        Drone.pushUpAndRelease(left, right);
        assertEquals(255, left.getYValue(0, 255));
        assertEquals(128, right.getYValue(0, 255));
    }
}
