/*
 * Opens SettingActivity with the RT kit's command class shadowed and checks that its switches
 * write SaveData, that reset writes fixed trim values, and that the SD card's space and formatting
 * go through kit commands and socket replies. open clears the shadow's recorded calls, binds the
 * command service and builds the screen with the FH extra; reply feeds a JSON message into the
 * native callback singleton as a received socket message and idles so the screen's handler runs.
 * Every test must call open first, since close in @After uses the controller it sets.
 */
package com.jaldano.sdrone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bravador.RTNativeCallBack;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.testing.Drone;
import com.jaldano.sdrone.testing.ShadowRtKit;
import com.jaldano.sdrone.utils.SaveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The app's settings: switches the flight screens read, the trims' reset, the drone's card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRtKit.Cmd.class)
public class SettingActivityTest {

    private ActivityController<SettingActivity> controller;
    private SettingActivity screen;

    /**
     * fh goes in as the FH extra; true selects the path on which the card is neither queried nor
     * formatted.
     */
    private void open(boolean fh) {
        // Clears the recorded command calls, so the counts the tests assert start at zero for this
        // screen.
        ShadowRtKit.reset();
        Drone.serveCommandService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("FH", fh);
        controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        screen = controller.get();
        idle();
    }

    @After
    public void close() {
        // Destroys whatever screen open built last, including the one reopened in the 720p test.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void reply(String json) {
        // Delivers the JSON's UTF-8 bytes under socket_msg_receive, the way a drone reply reaches
        // the screen.
        RTNativeCallBack.getInstance(null).onSocketCallBack("socket_msg_receive", json.getBytes(StandardCharsets.UTF_8));
        idle();
    }

    @Test
    public void switchesAreStoredAndResetPutsTheTrimsInTheMiddle() {
        open(false);
        boolean ring = SaveData.getRing();
        boolean rightHand = SaveData.getRightHand();
        // Starting values away from the reset ones, so the later asserts prove that reset wrote
        // them.
        SaveData.setCsbhLR(3);
        SaveData.setCsbhUD(40);
        SaveData.setCsbhSP(90);

        click(R.id.ll_ring);
        click(R.id.ll_right_hand);
        click(R.id.ll_reset);

        assertEquals(!ring, SaveData.getRing());
        assertEquals(!rightHand, SaveData.getRightHand());
        // Reset writes 24 to the left-right and up-down trims and 48 to the speed trim.
        assertEquals(24, SaveData.getCsbhLR());
        assertEquals(24, SaveData.getCsbhUD());
        assertEquals(48, SaveData.getCsbhSP());
        assertEquals(screen.getString(R.string.reset_to_default_succcess), ShadowToast.getTextOfLatestToast());

        boolean autoSave = SaveData.getAutoSave();
        click(R.id.ll_save);
        assertEquals(!autoSave, SaveData.getAutoSave());
        // Clicking save, ring and right hand a second time leaves those stored switches as they
        // were read at the start.
        click(R.id.ll_save);
        click(R.id.ll_ring);
        click(R.id.ll_right_hand);
    }

    @Test
    public void theSevenTwentyPSwitchIsStoredAndShownOnReopening() {
        open(false);
        boolean view720p = SaveData.getView720p();
        click(R.id.ll_720p);
        assertEquals(!view720p, SaveData.getView720p());

        // Closing and reopening makes the new screen read the stored 720p value back into its
        // switch.
        close();
        open(false);
        assertEquals(!view720p, ((android.widget.Switch) screen.findViewById(R.id.swc_720p)).isChecked());
        // Toggles back, so the stored value ends as it began.
        click(R.id.ll_720p);
    }

    @Test
    public void theCardsSpaceComesFromTheDroneAndFormattingAsksFirst() {
        open(false);
        // Opening the screen sends exactly one card-space query.
        assertEquals(1, ShadowRtKit.calls("GetSDSpace").size());
        // A reply with errorcode 0 and space figures fills the card info text; the asserted string
        // is what the screen shows for sdspace 25 and totalspace 32.
        reply("{\"type\":\"getsdspace_res\",\"errorcode\":0,\"sdspace\":25,\"totalspace\":32}");
        assertEquals("8.00 GB/32.00 GB", ((TextView) screen.findViewById(R.id.tv_tfInfo)).getText().toString());

        // A later query, as on a reconnection, is sent again.
        RTNativeCallBack.getInstance(null).onSocketCallBack("socket_connect_success", null);
        // A connect-success callback triggers a second GetSDSpace, bringing the count to 2.
        idle();
        assertEquals(2, ShadowRtKit.calls("GetSDSpace").size());
        // A non-zero errorcode makes the screen toast its insert-card message instead of showing
        // sizes.
        reply("{\"type\":\"getsdspace_res\",\"errorcode\":3,\"sdspace\":0,\"totalspace\":0}");
        assertEquals(screen.getString(R.string.please_input_sdcard), ShadowToast.getTextOfLatestToast());

        // Format only opens a confirmation dialog; SetSDFormat is sent once its positive button is
        // clicked.
        click(R.id.tf_format);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ShadowRtKit.calls("SetSDFormat").size());
        // The format reply toasts success and queries the space again, which makes the third
        // GetSDSpace.
        reply("{\"type\":\"setsdformat_res\",\"status\":66816}");
        assertEquals(screen.getString(R.string.format_success), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowRtKit.calls("GetSDSpace").size());
    }

    @Test
    public void onTheFhCameraTheCardIsNeitherAskedNorFormatted() {
        // With the FH extra true, neither a space query at opening nor a format command on click
        // is sent, and the click toasts format_fail.
        open(true);
        click(R.id.tf_format);

        assertTrue(ShadowRtKit.calls("GetSDSpace").isEmpty());
        assertTrue(ShadowRtKit.calls("SetSDFormat").isEmpty());
        assertEquals(screen.getString(R.string.format_fail), ShadowToast.getTextOfLatestToast());
    }
}
