/*
 * Feeds RTNativeCallBack socket_msg_receive messages, as the native side does, and checks what
 * reaches the presenter views that Recorder captures. One case sends a JSON reply and expects the
 * Wi-Fi parameters callback. The other sends a length-prefixed text list split over two messages.
 * It expects the list file to be written, and the video list to hold a.avi and b.mp4 but not
 * list.txt.
 */
package com.bravador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dash.Const;
import com.dormenix.other.RTDeviceCmdUtils;
import com.dormenix.presenter.FileSDVideoPresenter;
import com.dormenix.presenter.SettingWifiPresenter;
import com.dormenix.presenter.inter.FileSDVideoView;
import com.dormenix.presenter.inter.SettingWifiView;
import com.jaldano.sdrone.testing.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The drone's replies, as the native side hands them to RTNativeCallBack, reaching the presenters. */
@RunWith(RobolectricTestRunner.class)
public class RTNativeCallBackTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RTNativeCallBack nativeSide = RTNativeCallBack.getInstance(activity);
    private final Recorder recorder = new Recorder();

    @Test
    public void aJsonReplyReachesThePresenterThatAsked() {
        SettingWifiPresenter presenter = new SettingWifiPresenter(recorder.view(SettingWifiView.class, activity));

        nativeSide.onSocketCallBack("socket_msg_receive",
                "{\"type\":\"getdeviceparameter_res\",\"wifichannel\":6,\"ssid\":\"drone\",\"pwd\":\"12345678\"}"
                        .getBytes(StandardCharsets.UTF_8));
        // The calls are checked only after dettach, so the reply must already have reached the
        // view by then.
        presenter.dettach();

        assertEquals(Arrays.asList("getWifiParamsCallBack[6, drone, 12345678]"), recorder.calls);
    }

    @Test
    public void aBinaryListInChunksBecomesTheCardsVideoList() {
        FileSDVideoPresenter presenter = new FileSDVideoPresenter(recorder.view(FileSDVideoView.class, activity));
        presenter.setRtDeviceCmdUtils(new RTDeviceCmdUtils());
        byte[] text = "a.avi,1\nlist.txt,2\nb.mp4,3\n".getBytes(StandardCharsets.UTF_8);
        byte[] first = new byte[4 + 10];
        // The length goes in the fourth byte of the four-byte prefix, and the 27-byte text fits in
        // that one byte.
        first[3] = (byte) text.length;
        // Only the first 10 text bytes travel with the prefix. The other 17 follow in a second
        // message, so the callback must join chunks until the stated length has arrived.
        System.arraycopy(text, 0, first, 4, 10);

        nativeSide.onSocketCallBack("socket_msg_receive", first);
        nativeSide.onSocketCallBack("socket_msg_receive", Arrays.copyOfRange(text, 10, text.length));
        presenter.dettach();

        assertTrue(new File(Const.file_list_path).exists());
        assertEquals(Arrays.asList("getVideoListCallBack[[a.avi, b.mp4]]"), recorder.calls);
    }
}
