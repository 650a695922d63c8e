/*
 * Drives the gallery screens under Robolectric. ShadowRtKit captures the native commands, the
 * drone's JSON and binary replies go in through RTNativeCallBack, and DroneFilePort serves file
 * contents on 127.0.0.1. open keeps each controller, so closeScreens can tear every screen down.
 * Each reply is followed by idling the main looper, so posted UI work runs before the assertions.
 * Drone.until polls for work done on other threads, such as socket transfers. Card tests cover
 * listing, thumbnails, deleting, saving and playing; phone tests read files written into the phone
 * folders.
 */
package com.dormenix.ui.fileui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.bravador.RTNativeCallBack;
import com.bravador.RTSPClient2;
import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.jaldano.sdrone.testing.Drone;
import com.jaldano.sdrone.testing.DroneFilePort;
import com.jaldano.sdrone.testing.ShadowRtKit;
import com.rt_ufo_together.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of the drone's card and the phone. The drone's replies come through RTNativeCallBack
 * and its file ports are served on 127.0.0.1, where the IP setting points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRtKit.Cmd.class, ShadowRtKit.Sd.class, GalleryTest.ShadowRTSPClient2.class})
public class GalleryTest {

    /** Test side: the Sonix RTSP library: the stream it is asked for, 90 s at 30 fps, and the seeks. */
    @Implements(RTSPClient2.class)
    public static class ShadowRTSPClient2 {
        /**
         * CopyOnWriteArrayList lets calls be added from any thread while the test reads them.
         */
        static final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        protected int setupLive(String url) {
            calls.add("setupLive " + url);
            return 0;
        }

        @Implementation
        protected int getRtspVideoLength() {
            // 90 s gives the card player a seek bar maximum of 90 and a total time shown as
            // /00:01:30.
            return 90;
        }

        @Implementation
        protected static int getFramerate() {
            return 30;
        }

        @Implementation
        protected void rtspSeek(double from, double to) {
            // Only the whole seconds of the start are kept, so a seek to 30 is recorded as
            // rtspSeek 30.
            calls.add("rtspSeek " + (int) from);
        }
    }

    // The callback object through which every reply in these tests is fed.
    private final RTNativeCallBack drone = RTNativeCallBack.getInstance(null);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void pointAtThisMachine() {
        ShadowRtKit.reset();
        ShadowRtKit.line = 1;
        SharedPreferenceUtils.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
        // The command service is served after the IP points here, so screens opened later reach
        // it.
        Drone.serveCommandService();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Each opened screen is paused, stopped and destroyed in that order, so no screen
            // outlives its test.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        // Idling runs what setup posted to the main looper, such as the first list request the
        // tests count.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void reply(String json) {
        drone.onSocketCallBack("socket_msg_receive", json.getBytes(StandardCharsets.UTF_8));
        // Idling runs the UI work the reply posted, so the test can check its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static int count(String name) {
        return ShadowRtKit.calls(name).size();
    }

    /** The grid comes to rest showing its first rows, as after a user's scroll. */
    private static void gridRests(GridView grid) throws Exception {
        // The grid's scroll listener is private to AbsListView, so reflection fetches it. Calling
        // onScroll with every item visible, then SCROLL_STATE_IDLE, is the sequence after which
        // the screens load thumbnails.
        java.lang.reflect.Field field = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        android.widget.AbsListView.OnScrollListener listener = (android.widget.AbsListView.OnScrollListener) field.get(grid);
        int count = grid.getAdapter().getCount();
        listener.onScroll(grid, 0, count, count);
        listener.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void tapItem(GridView grid, int position, int button) {
        // performItemClick opens the item's choice dialog. The chosen button is then clicked, and
        // the looper is idled so the action's posted work runs.
        grid.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardVideosListThumbnailsDeleteAndDownload() throws Exception {
        FileSDVideoActivity screen = open(FileSDVideoActivity.class);
        // Opening the screen asks the drone for its video list exactly once.
        assertEquals(1, count("GetVideoList"));
        GridView grid = screen.findViewById(R.id.gridView);

        // The binary list: its length, then a line per file.
        byte[] list = bytes("/sd/a.avi,1\n/sd/b.mp4,2\n");
        // The framed list carries its length first, so this one callback holds the whole list.
        drone.onSocketCallBack("socket_msg_receive", DroneFilePort.framed(list, list.length));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());

        // The thumbnail request goes out from another thread, so the test waits for it.
        Drone.until(() -> count("DownloadFile") == 1);
        // The request names a.avi's .jpg, and its last argument is the tag that the reply below
        // echoes.
        assertEquals("DownloadFile [/sd/a.jpg, 0, 4, 4]", ShadowRtKit.calls("DownloadFile").get(0));
        DroneFilePort thumbnail = new DroneFilePort(DroneFilePort.framed(bytes("jpg"), 3));
        // The reply carries the port DroneFilePort serves. The screen fetches the thumbnail there
        // and then sends DownloadFileFinish.
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":4,\"port\":" + thumbnail.port() + "}");
        Drone.until(() -> ShadowRtKit.calls("DownloadFileFinish").contains("DownloadFileFinish [/sd/a.jpg, 0, 4]"));
        // Thumbnails are saved in PHONE_RECORD_THUMBNAIL_PATH under the card file's name.
        assertTrue(new File(Const.PHONE_RECORD_THUMBNAIL_PATH, "a.jpg").exists());

        // The .mp4's thumbnail is its .jpg.
        reply("{\"type\":\"downloadfilefinish_res\",\"status\":0,\"tag\":4}");
        // The next thumbnail is requested only after the finish reply for the first, so the count
        // reaches 2 only now.
        Drone.until(() -> count("DownloadFile") == 2);
        assertEquals("DownloadFile [/sd/b.jpg, 0, 4, 4]", ShadowRtKit.calls("DownloadFile").get(1));

        // The neutral button deletes the item, and the delete names the card path.
        tapItem(grid, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("DeleteFile [/sd/a.avi, 0]", ShadowRtKit.calls("DeleteFile").get(0));
        // A delete reply makes the screen ask for the list again, which brings GetVideoList to 2.
        reply("{\"type\":\"deletefile_res\",\"status\":69888}");
        assertEquals(2, count("GetVideoList"));

        // A video download asked for while a thumbnail is on its way waits for the thumbnail's end.
        tapItem(grid, 1, DialogInterface.BUTTON_NEGATIVE);
        DroneFilePort mp4Thumbnail = new DroneFilePort(DroneFilePort.framed(bytes("jpg"), 3));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":4,\"port\":" + mp4Thumbnail.port() + "}");
        Drone.until(() -> ShadowRtKit.calls("DownloadFileFinish").contains("DownloadFileFinish [/sd/b.jpg, 0, 4]"));
        // The video request has not gone out yet: DownloadFile stays at 2 while the thumbnail's
        // finish reply is still pending.
        assertEquals(2, count("DownloadFile"));
        reply("{\"type\":\"downloadfilefinish_res\",\"status\":0,\"tag\":4}");
        // Only after that finish reply is the .mp4 itself requested, with tag 3.
        Drone.until(() -> ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/b.mp4, 0, 0, 3]"));
        // 100000 zero bytes, so the saved file's length shows that the whole transfer arrived.
        byte[] video = new byte[100000];
        DroneFilePort download = new DroneFilePort(DroneFilePort.framed(video, video.length));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":3,\"port\":" + download.port() + "}");
        Drone.until(() -> ShadowRtKit.calls("DownloadFileFinish").contains("DownloadFileFinish [/sd/b.mp4, 0, 3]"));
        assertEquals(video.length, new File(Const.PHONE_RECORD_PATH, "b.mp4").length());
        // After the download the screen shows a dialog whose negative button opens the phone's
        // video list.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FilePhoneVideoActivity.class.getName(), Drone.nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void cardPhotosIndexThumbnailsSaveAndDelete() throws Exception {
        FileSDImageActivity screen = open(FileSDImageActivity.class);
        // The photo screen asks for an index file rather than a video list.
        assertEquals(1, count("GetIndexFile"));
        GridView grid = screen.findViewById(R.id.gridView);

        byte[] index = bytes("/sd/p1.jpg,1\n/sd/p2.jpg,2\n");
        DroneFilePort indexPort = new DroneFilePort(DroneFilePort.framed(index, index.length));
        // The index is fetched from the given port and kept at pic_file_index_path, as the byte
        // comparison checks.
        reply("{\"type\":\"getindexfile_res\",\"status\":69120,\"sdisfull\":0,\"port\":" + indexPort.port() + ",\"seed\":1}");
        Drone.until(() -> grid.getAdapter().getCount() == 2);
        assertArrayEquals(index, Files.readAllBytes(new File(Const.pic_file_index_path).toPath()));

        Drone.until(() -> count("DownloadFile") == 1);
        // Photo thumbnails are requested with the photo's own path, unlike videos, and with tag 3.
        assertEquals("DownloadFile [/sd/p1.jpg, 0, 2, 3]", ShadowRtKit.calls("DownloadFile").get(0));
        DroneFilePort thumbnail = new DroneFilePort(DroneFilePort.framed(bytes("thumb"), 5));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":3,\"port\":" + thumbnail.port() + "}");
        Drone.until(() -> ShadowRtKit.calls("DownloadFileFinish").contains("DownloadFileFinish [/sd/p1.jpg, 2, 3]"));
        assertTrue(new File(Const.PHONE_PIC_THUMBNAIL_PATH, "p1.jpg").exists());
        // The finish reply ends the thumbnail transfer before the save below.
        reply("{\"type\":\"downloadfilefinish_res\",\"status\":0,\"tag\":3}");

        // Saving a photo whose thumbnail is here copies it.
        tapItem(grid, 0, DialogInterface.BUTTON_NEGATIVE);
        // No new DownloadFile is needed: the saved file holds the thumbnail's bytes.
        assertEquals("thumb", new String(Files.readAllBytes(new File(Const.PHONE_SNAPSHOT_PATH, "p1.jpg").toPath()), StandardCharsets.UTF_8));
        assertEquals(screen.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());

        tapItem(grid, 1, DialogInterface.BUTTON_NEUTRAL);
        // Deleting names the photo's path, and the reply brings a second GetIndexFile.
        assertEquals("DeleteFile [/sd/p2.jpg, 2]", ShadowRtKit.calls("DeleteFile").get(0));
        reply("{\"type\":\"deletefile_res\",\"status\":69888}");
        assertEquals(2, count("GetIndexFile"));
    }

    // The timeout bounds the polling waits in case a transfer never finishes.
    @Test(timeout = 60000)
    public void jsonListsLoadThumbnailsAtRestAndASaveWaitsForTheOneUnderWay() throws Exception {
        FileSDVideoActivity videos = open(FileSDVideoActivity.class);
        // A JSON list gives items with a recpath rather than a framed binary list.
        reply("{\"type\":\"getvideolist_res\",\"status\":0,\"items\":[{\"recpath\":\"/sd/v.avi\"}]}");
        // With a JSON list the thumbnails load only once the grid rests, so gridRests plays that
        // scroll.
        gridRests((GridView) videos.findViewById(R.id.gridView));
        Drone.until(() -> ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/v.jpg, 0, 4, 4]"));

        FileSDImageActivity screen = open(FileSDImageActivity.class);
        reply("{\"type\":\"getindexfile_res\",\"status\":69120,\"items\":[{\"recpath\":\"/sd/q.jpg\"}]}");
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        gridRests(grid);
        Drone.until(() -> ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/q.jpg, 0, 2, 3]"));

        // A save while that thumbnail is under way waits for it, off the UI thread.
        tapItem(grid, 0, DialogInterface.BUTTON_NEGATIVE);
        // The finish reply for tag 3 ends the thumbnail transfer, and only then does the save
        // request go out with tag 2.
        reply("{\"type\":\"downloadfilefinish_res\",\"status\":0,\"tag\":3}");
        Drone.until(() -> ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/q.jpg, 0, 2, 2]"));
        DroneFilePort photo = new DroneFilePort(DroneFilePort.framed(bytes("photo"), 5));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":2,\"port\":" + photo.port() + "}");
        // The save is done when the 5 bytes of photo have landed in PHONE_SNAPSHOT_PATH.
        Drone.until(() -> new File(Const.PHONE_SNAPSHOT_PATH, "q.jpg").length() == 5);
        assertEquals(screen.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIndexSayingTheCardIsMissingIsShownOnTheUiThread() throws Exception {
        open(FileSDImageActivity.class);
        // An index whose only line is error_sdcard_not_exist must be read as a missing card.
        byte[] index = bytes("error_sdcard_not_exist\n");
        DroneFilePort indexPort = new DroneFilePort(DroneFilePort.framed(index, index.length));
        reply("{\"type\":\"getindexfile_res\",\"status\":69120,\"sdisfull\":0,\"port\":" + indexPort.port() + ",\"seed\":1}");
        // The index arrives over a socket, so the test polls until the card-missing text is the
        // latest toast.
        Drone.until(() -> RuntimeEnvironment.getApplication().getString(R.string.please_input_sdcard)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCardVideoPlaysThroughTheRtspClientWithItsLengthAndSeek() throws Exception {
        FileSDVideoActivity list = open(FileSDVideoActivity.class);
        reply("{\"type\":\"getvideolist_res\",\"status\":0,\"items\":[{\"recpath\":\"/sd/v.avi\"}]}");
        // The positive button plays the video and leads to the RTSP player screen.
        tapItem((GridView) list.findViewById(R.id.gridView), 0, DialogInterface.BUTTON_POSITIVE);
        android.content.Intent play = Drone.nextScreen(list);
        assertEquals(FileSDVideoPlayActivity_Sonix.class.getName(), play.getComponent().getClassName());

        ActivityController<FileSDVideoPlayActivity_Sonix> player = Robolectric.buildActivity(FileSDVideoPlayActivity_Sonix.class, play).setup();
        opened.add(player);
        shadowOf(Looper.getMainLooper()).idle();
        // The player asks the drone to stream the file, and the streamvideo reply names the
        // stream.
        assertTrue(ShadowRtKit.calls("StreamVideoWithMaks").contains("StreamVideoWithMaks [/sd/v.avi, 0, 0, null]"));
        reply("{\"type\":\"streamvideo_res\",\"status\":70144,\"rtspname\":\"v.avi\"}");
        android.widget.SeekBar seek = player.get().findViewById(R.id.seekBar);
        Drone.until(() -> seek.getMax() == 90);
        // The RTSP URL joins the saved IP with the rtspname from the reply.
        assertEquals("setupLive rtsp://127.0.0.1/v.avi", ShadowRTSPClient2.calls.get(0));
        // The 90 s length shows as /00:01:30 and sets the seek bar's maximum.
        assertEquals("/00:01:30", ((android.widget.TextView) player.get().findViewById(R.id.total_time)).getText().toString());

        // The native side hands over the stream's key frames, a second's worth and more: it plays.
        for (int i = 0; i < 100; i++) {
            // 100 frames stamped i/30 s cover more than three seconds at 30 fps, after which the
            // progress bar must be gone.
            RTSPClient2.show(new byte[]{0, 0, 0, 1, 103, 66, 0, 30, 1, 2, 3, 4, 5, 6, 7, 8}, i / 30.0);
        }
        Drone.until(() -> player.get().findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);

        seek.setProgress(30);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Ending a touch at 30 sends the client a seek to 30 s, from another thread, so the test
        // waits for it.
        Drone.until(() -> ShadowRTSPClient2.calls.contains("rtspSeek 30"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // onLoading puts the player back into loading, so the next frames must hide the progress
        // bar again.
        player.get().onLoading();
        // The key frames from the new place end the loading and play.
        for (int i = 0; i < 100; i++) {
            // The time stamps start at 30 s, the seek target.
            RTSPClient2.show(new byte[]{0, 0, 0, 1, 103, 66, 0, 30, 1, 2, 3, 4, 5, 6, 7, 8}, 30 + i / 30.0);
        }
        Drone.until(() -> player.get().findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        player.pause().stop();
        assertTrue(ShadowRtKit.calls("StreamVideoFinish").contains("StreamVideoFinish [/sd/v.avi, null]"));
        // Stopping the player ends the drone's stream. The screen is then started and resumed
        // again, so closeScreens can pause, stop and destroy it in order.
        player.start().resume();
    }

    @Test
    public void phoneFoldersListTheirFilesAndAnEmptyOneNothing() throws Exception {
        // Both folders are emptied first, since files left by other tests would change the counts.
        for (String folder : new String[]{Const.PHONE_RECORD_PATH, Const.PHONE_SNAPSHOT_PATH}) {
            new File(folder).mkdirs();
            for (File old : new File(folder).listFiles()) {
                old.delete();
            }
        }
        Files.write(new File(Const.PHONE_RECORD_PATH, "r.mp4").toPath(), new byte[1]);

        FilePhoneVideoActivity videos = open(FilePhoneVideoActivity.class);
        GridView videoGrid = videos.findViewById(R.id.gridView);
        Drone.until(() -> videoGrid.getAdapter().getCount() == 1);
        // The phone grid's items are absolute file paths.
        assertEquals(new File(Const.PHONE_RECORD_PATH, "r.mp4").getAbsolutePath(), videoGrid.getAdapter().getItem(0));

        FilePhoneImageActivity photos = open(FilePhoneImageActivity.class);
        // An empty folder gives nothing to wait for, so the test sleeps and then idles before
        // checking for 0 items.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());

        // Back on each phone screen finishes it.
        photos.onBackPressed();
        assertTrue(photos.isFinishing());
        videos.onBackPressed();
        assertTrue(videos.isFinishing());
    }

    @Test
    public void aCompleteBinaryVideoListEndsTheWaitWithNoTimeout() {
        FileSDVideoActivity screen = open(FileSDVideoActivity.class);
        byte[] list = bytes("/sd/a.avi,1\n");
        drone.onSocketCallBack("socket_msg_receive", DroneFilePort.framed(list, list.length));
        // Idling 14 s of looper time runs any delayed timeout. A complete list must have cancelled
        // it, so the overtime toast must not show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNotEquals(screen.getString(R.string.overtime), ShadowToast.getTextOfLatestToast());
    }

    /** A picture file of width by height pixels, written with the JVM's own encoder. */
    private static byte[] photo(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // An all-black PNG of the given size; only its width is checked later.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int shownWidth(android.widget.ImageView view) {
        android.graphics.drawable.Drawable shown = view.getDrawable();
        // -1 while no bitmap is shown, so a wait on a width keeps polling.
        return shown instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth() : -1;
    }

    @Test
    public void aPhonePhotoShowsFromItsOwnFile() throws Exception {
        new File(Const.PHONE_SNAPSHOT_PATH).mkdirs();
        Files.write(new File(Const.PHONE_SNAPSHOT_PATH, "own.png").toPath(), photo(7, 5));
        FilePhoneImageActivity screen = open(FilePhoneImageActivity.class);
        GridView grid = screen.findViewById(R.id.gridView);
        Drone.until(() -> grid.getAdapter().getCount() > 0);
        int position = 0;
        // Other tests may leave files in this folder, so the grid is searched for own.png.
        while (!((String) grid.getAdapter().getItem(position)).endsWith("own.png")) {
            position++;
        }
        // getView binds a fresh row whose image loads later, hence the wait for a width of 7.
        android.widget.ImageView image = grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageView);
        Drone.until(() -> shownWidth(image) == 7);
    }

    @Test
    public void aPhoneVideoPlaysWithItsLengthSeekAndEnd() throws Exception {
        new File(Const.PHONE_RECORD_PATH).mkdirs();
        File video = new File(Const.PHONE_RECORD_PATH, "play.mp4");
        Files.write(video.toPath(), new byte[1]);
        FilePhoneVideoActivity list = open(FilePhoneVideoActivity.class);
        GridView grid = list.findViewById(R.id.gridView);
        Drone.until(() -> grid.getAdapter().getCount() > 0);
        int position = 0;
        while (!video.getAbsolutePath().equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        grid.performItemClick(null, position, position);
        android.content.Intent play = Drone.nextScreen(list);
        assertEquals(FilePhoneVideoPlayActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<FilePhoneVideoPlayActivity> player = Robolectric.buildActivity(FilePhoneVideoPlayActivity.class, play).setup();
        opened.add(player);
        // The player opens the local file through openWithPath as soon as it is set up.
        assertEquals("openWithPath [" + video.getAbsolutePath() + "]", ShadowRtKit.calls("openWithPath").get(0));
        // The info callback brings 90 s, shown as 00:01:30 after the looper idles. start_showlive
        // then hides the progress bar.
        drone.onVideoInfoCallBack(17, 90);
        drone.onJniCallBack("start_showlive", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01:30", ((android.widget.TextView) player.get().findViewById(R.id.tv_totalTime)).getText().toString());
        assertEquals(android.view.View.GONE, player.get().findViewById(R.id.progressBar).getVisibility());

        android.widget.SeekBar seek = player.get().findViewById(R.id.sb_video);
        seek.setProgress(30);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // The seek goes straight to the native SeekTo with the bar's value in seconds.
        assertEquals("SeekTo [30]", ShadowRtKit.calls("SeekTo").get(0));
        // This info callback must close the player, which the isFinishing check confirms.
        drone.onVideoInfoCallBack(19, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aCardPhotoComesToThePhoneAndShows() throws Exception {
        // This list is not added to opened, because it is destroyed by hand once the viewer's
        // intent is taken.
        ActivityController<FileSDImageActivity> list = Robolectric.buildActivity(FileSDImageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        reply("{\"type\":\"getindexfile_res\",\"status\":69120,\"items\":[{\"recpath\":\"/sd/view.png\"}]}");
        tapItem((GridView) list.get().findViewById(R.id.gridView), 0, DialogInterface.BUTTON_POSITIVE);
        android.content.Intent show = Drone.nextScreen(list.get());
        list.pause().stop().destroy();
        assertEquals(FileSDImageShowActivity.class.getName(), show.getComponent().getClassName());

        ActivityController<FileSDImageShowActivity> viewer = Robolectric.buildActivity(FileSDImageShowActivity.class, show).setup();
        opened.add(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer downloads the card photo itself with tag 3, the tag the reply below echoes.
        assertTrue(ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/view.png, 0, 2, 3]"));
        byte[] picture = photo(9, 4);
        DroneFilePort port = new DroneFilePort(DroneFilePort.framed(picture, picture.length));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":3,\"port\":" + port.port() + "}");
        android.widget.ImageView image = viewer.get().findViewById(R.id.imageView);
        // A width of 9 shows only once the downloaded PNG has been decoded and shown.
        Drone.until(() -> shownWidth(image) == 9);
        assertTrue(ShadowRtKit.calls("DownloadFileFinish").contains("DownloadFileFinish [/sd/view.png, 2, 3]"));
    }

    @Test(timeout = 60000)
    public void aSecondDownloadKeepsTheFilesOwnExtensionUnderAFreeName() throws Exception {
        new File(Const.PHONE_SNAPSHOT_PATH).mkdirs();
        // A file already named twice.jpeg makes the save pick a free name.
        Files.write(new File(Const.PHONE_SNAPSHOT_PATH, "twice.jpeg").toPath(), new byte[1]);
        ActivityController<FileSDImageActivity> photos = Robolectric.buildActivity(FileSDImageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        reply("{\"type\":\"getindexfile_res\",\"status\":69120,\"items\":[{\"recpath\":\"/sd/twice.jpeg\"}]}");
        tapItem((GridView) photos.get().findViewById(R.id.gridView), 0, DialogInterface.BUTTON_NEGATIVE);
        Drone.until(() -> ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/twice.jpeg, 0, 2, 2]"));
        DroneFilePort photo = new DroneFilePort(DroneFilePort.framed(bytes("photo"), 5));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":2,\"port\":" + photo.port() + "}");
        Drone.until(() -> photos.get().getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        // A saved photo gets a space before the counter and keeps its .jpeg extension.
        assertEquals(5, new File(Const.PHONE_SNAPSHOT_PATH, "twice (1).jpeg").length());
        photos.pause().stop().destroy();

        new File(Const.PHONE_RECORD_PATH).mkdirs();
        Files.write(new File(Const.PHONE_RECORD_PATH, "twice.mp4").toPath(), new byte[1]);
        FileSDVideoActivity videos = open(FileSDVideoActivity.class);
        reply("{\"type\":\"getvideolist_res\",\"status\":0,\"items\":[{\"recpath\":\"/sd/twice.mp4\"}]}");
        tapItem((GridView) videos.findViewById(R.id.gridView), 0, DialogInterface.BUTTON_NEGATIVE);
        Drone.until(() -> ShadowRtKit.calls("DownloadFile").contains("DownloadFile [/sd/twice.mp4, 0, 0, 3]"));
        DroneFilePort video = new DroneFilePort(DroneFilePort.framed(bytes("video"), 5));
        reply("{\"type\":\"downloadfile_res\",\"status\":69376,\"tag\":3,\"port\":" + video.port() + "}");
        Drone.until(() -> ShadowRtKit.calls("DownloadFileFinish").contains("DownloadFileFinish [/sd/twice.mp4, 0, 3]"));
        // A saved video gets the counter with no space, and the existing 1-byte file is left as it
        // was.
        assertEquals(5, new File(Const.PHONE_RECORD_PATH, "twice(1).mp4").length());
        assertEquals(1, new File(Const.PHONE_RECORD_PATH, "twice.mp4").length());
    }
}
