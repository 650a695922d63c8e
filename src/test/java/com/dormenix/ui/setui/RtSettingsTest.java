/*
 * Drives the app's settings screens, the file menu and the UAV demo under Robolectric, and checks
 * each one against the calls the shadowed kit recorded. Each test opens screens through open,
 * which keeps their controllers so closeScreens can tear them down, and which idles the main
 * looper so work posted during setup has already run. Drone replies go in through reply, which
 * hands JSON to the native callback singleton. Outgoing commands are read back with last as
 * strings such as "Name [args]". Before each test the recorded calls are cleared, the stored IP is
 * set to the loopback address and the command service is started.
 */
package com.dormenix.ui.setui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bravador.RTNativeCallBack;
import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.ui.UAVDemoActivity;
import com.dormenix.ui.fileui.FilePhoneImageActivity;
import com.dormenix.ui.fileui.FilePhoneVideoActivity;
import com.dormenix.ui.fileui.FileSDImageActivity;
import com.dormenix.ui.fileui.FileSDVideoActivity;
import com.dormenix.ui.fileui.FileTypeActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The RT kit's settings screens, each job from its control to the drone stand-in's edge: the
 * command sent, the reply shown, the preference stored, the file sent to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRtKit.Cmd.class, ShadowRtKit.Uav.class})
public class RtSettingsTest {

    // Controllers of every screen opened through open, in opening order, so that closeScreens can
    // pause, stop and destroy each one after the test.
    private final List<ActivityController<?>> opened = new ArrayList<>();

    // Runs before each test: it clears what ShadowRtKit recorded, so last only sees this test's
    // calls, and it stores the loopback IP before the command service starts.
    @Before
    public void pointAtThisMachine() {
        // Without this reset, last could return a call left over from an earlier test and make an
        // assertion pass or fail for the wrong reason.
        ShadowRtKit.reset();
        SharedPreferenceUtils.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
        Drone.serveCommandService();
    }

    // Tears down every opened screen, including screens opened mid-test such as the second screen
    // in the mode test.
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    // Builds the activity and runs setup, which takes it through create, start and resume. It
    // records the controller for teardown and drains the main looper before returning the
    // instance.
    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        // The idle lets commands posted during startup, such as the first Get request, reach
        // ShadowRtKit before the test reads last.
        idle();
        return controller.get();
    }

    // Runs every task that is due on the paused main looper without moving the clock forward, so
    // delayed tasks stay pending.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Past the second after which the settings screens listen to their controls. */
    private static void listening() {
        // Moves the main looper clock forward 1100 ms and runs what falls due. Control changes
        // made before this point are expected to send nothing, so tests call it before they toggle
        // switches or spinners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    // Delivers a drone reply as if it arrived on the socket. The JSON is encoded as UTF-8 bytes
    // and passed to the callback singleton under "socket_msg_receive". The idle then runs whatever
    // the screens post in response, so their text is updated before the assertions.
    private static void reply(String json) {
        RTNativeCallBack.getInstance(null).onSocketCallBack("socket_msg_receive", json.getBytes(StandardCharsets.UTF_8));
        idle();
    }

    // Takes the class name of the next screen that Drone reports as started from the given
    // activity.
    private static String started(Activity activity) {
        return Drone.nextScreen(activity).getComponent().getClassName();
    }

    // Returns the newest recorded call for a command name, such as "SetWDR [1]", or null when that
    // command was never sent. Tests check for null to prove that a command did not go out.
    private static String last(String name) {
        List<String> calls = ShadowRtKit.calls(name);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    // Each hub button is clicked in turn and checked against the screen it starts. The two arrays
    // are paired by index, so they must keep the same order and length.
    @Test
    public void theHubAndTheFileMenuOpenTheirScreens() {
        SettingActivity hub = open(SettingActivity.class);
        int[] buttons = {R.id.setting_sdcard, R.id.setting_record, R.id.setting_image, R.id.setting_device,
                R.id.setting_icon, R.id.setting_about};
        Class<?>[] screens = {SettingMemoryActivity.class, SettingRecordActivity.class, SettingImageActivity.class,
                SettingDeviceActivity.class, SettingAppActivity.class, SettingAboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(hub));
        }

        // The file menu's launches are read from the application shadow instead of through
        // Drone.nextScreen.
        FileTypeActivity files = open(FileTypeActivity.class);
        int[] fileButtons = {R.id.btn_remoteVideo, R.id.btn_remotePic, R.id.btn_photoVideo, R.id.btn_photoPic};
        Class<?>[] galleries = {FileSDVideoActivity.class, FileSDImageActivity.class, FilePhoneVideoActivity.class,
                FilePhoneImageActivity.class};
        for (int i = 0; i < fileButtons.length; i++) {
            files.findViewById(fileButtons[i]).performClick();
            assertEquals(galleries[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getComponent().getClassName());
        }

        // The about screen is expected to show version "1.0".
        SettingAboutActivity about = open(SettingAboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void memoryShowsTheSpaceAndFormatsAfterAsking() {
        // Opening the memory screen sends GetSDSpace by itself. The reply with totalspace 32 is
        // expected to show as "32.0 GB", and the remaining-space field as "8.2 GB".
        SettingMemoryActivity memory = open(SettingMemoryActivity.class);
        assertEquals("GetSDSpace []", last("GetSDSpace"));
        reply("{\"type\":\"getsdspace_res\",\"errorcode\":0,\"sdspace\":25,\"sdspace_decimals\":0.5,\"totalspace\":32}");
        assertEquals("32.0 GB", ((TextView) memory.findViewById(R.id.tv_space)).getText().toString());
        assertEquals("8.2 GB", ((TextView) memory.findViewById(R.id.tv_shengyu)).getText().toString());

        // Formatting needs the confirmation dialog. SetSDFormat is only checked after the positive
        // button is clicked and the looper has run.
        memory.findViewById(R.id.btn_format).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("SetSDFormat []", last("SetSDFormat"));
    }

    @Test
    public void recordSettingsShowTheCapabilityAndSendEachChange() {
        // The record screen asks GetRecordStatus on open. With capability 63 the reply fills the
        // mode spinner with six entries, shows resolution 1 at 30 fps as "1280x720 30fps", and
        // turns the record switch on for recstatus 1.
        SettingRecordActivity record = open(SettingRecordActivity.class);
        assertEquals("GetRecordStatus []", last("GetRecordStatus"));
        reply("{\"type\":\"getrecordstatus_res\",\"capability\":63,\"length\":3,\"recstatus\":1,\"loop\":0,"
                + "\"resolution\":1,\"fps\":30,\"bitrate\":3000}");
        Spinner modes = record.findViewById(R.id.mode_spinner);
        assertEquals(6, modes.getAdapter().getCount());
        assertEquals("1280x720 30fps", ((TextView) record.findViewById(R.id.record_mode)).getText().toString());
        assertTrue(((Switch) record.findViewById(R.id.record_switch)).isChecked());
        // Changes made from here on go past the listening delay, so each one is expected to send
        // its own Set command.
        listening();

        ((Switch) record.findViewById(R.id.record_switch)).setChecked(false);
        ((Switch) record.findViewById(R.id.loop_switch)).setChecked(true);
        ((Spinner) record.findViewById(R.id.length_spinner)).setSelection(3);
        // Choosing the sixth mode is expected to send bitrate 6000, fps 30 and mode 2. The mode
        // label only changes to 1920x1080 after the drone confirms with setrecordparameters_res.
        modes.setSelection(5);
        idle();
        assertEquals("SetRecordStatus [0]", last("SetRecordStatus"));
        assertEquals("SetLoopRecordStatus [1]", last("SetLoopRecordStatus"));
        // Length position 3 is expected to go out as the value 10, not as the index.
        assertEquals("SetRecordLength [10]", last("SetRecordLength"));
        assertEquals("SetRecordParameters [6000, 30, 2]", last("SetRecordParameters"));
        reply("{\"type\":\"setrecordparameters_res\",\"status\":73216}");
        assertEquals("1920x1080 30fps", ((TextView) record.findViewById(R.id.record_mode)).getText().toString());
    }

    @Test
    public void imageSettingsShowTheStateAndThePreviewModesWithout1080p() {
        // The image screen sends GetVideoStatus on open. Its mode spinner holds four entries for
        // the same capability 63 that gave the record screen six, because the 1080p modes are left
        // out.
        SettingImageActivity image = open(SettingImageActivity.class);
        assertEquals("GetVideoStatus []", last("GetVideoStatus"));
        reply("{\"type\":\"getvideostatus_res\",\"wdr\":0,\"mirror\":1,\"flip\":0,\"capability\":63,"
                + "\"resolution\":1,\"fps\":30,\"bitrate\":3000}");
        assertEquals(4, ((Spinner) image.findViewById(R.id.mode_set_spinner)).getAdapter().getCount());
        assertTrue(((Switch) image.findViewById(R.id.mirror_switch)).isChecked());
        listening();

        ((Switch) image.findViewById(R.id.wdr_switch)).setChecked(true);
        ((Switch) image.findViewById(R.id.flip_switch)).setChecked(true);
        // Both switch changes are checked right away with no idle in between, so these commands
        // are expected to be sent synchronously from the switch listeners.
        assertEquals("SetWDR [1]", last("SetWDR"));
        assertEquals("SetFLIP [1]", last("SetFLIP"));
        // The WDR status text only turns to the "yes" string after setwdr_res arrives.
        reply("{\"type\":\"setwdr_res\",\"status\":66048}");
        assertEquals(image.getString(R.string.status_yes), ((TextView) image.findViewById(R.id.wdr_status)).getText().toString());
    }

    @Test
    public void withOnlySomeModesOfferedTheChosenPlaceIsTheModeSent() {
        // With capability 42 the spinner lists fewer modes. Position 1 is expected to be "1280x720
        // 30fps", and choosing it must send mode 1 with bitrate 3000, so the position is mapped to
        // the mode rather than sent as is.
        SettingRecordActivity record = open(SettingRecordActivity.class);
        reply("{\"type\":\"getrecordstatus_res\",\"capability\":42,\"length\":3,\"recstatus\":1,\"loop\":0,"
                + "\"resolution\":0,\"fps\":30,\"bitrate\":1500}");
        listening();
        Spinner modes = record.findViewById(R.id.mode_spinner);
        assertEquals("1280x720 30fps", modes.getAdapter().getItem(1));
        modes.setSelection(1);
        idle();
        assertEquals("SetRecordParameters [3000, 30, 1]", last("SetRecordParameters"));

        // On the image screen, capability 10 with resolution 1 is expected to select position 1
        // and show the same mode in the label.
        SettingImageActivity image = open(SettingImageActivity.class);
        reply("{\"type\":\"getvideostatus_res\",\"wdr\":0,\"mirror\":0,\"flip\":0,\"capability\":10,"
                + "\"resolution\":1,\"fps\":30,\"bitrate\":3000}");
        Spinner preview = image.findViewById(R.id.mode_set_spinner);
        assertEquals(1, preview.getSelectedItemPosition());
        assertEquals("1280x720 30fps", preview.getSelectedItem());
        assertEquals("1280x720 30fps", ((TextView) image.findViewById(R.id.record_mode)).getText().toString());
    }

    @Test
    public void deviceSettingsWifiOsdFirmwareResetAndTime() throws Exception {
        // The device screen shows the firmware version from getdeviceparameter_res. After
        // listening, picking spinner position 0 is expected to send a power frequency of 50.
        SettingDeviceActivity device = open(SettingDeviceActivity.class);
        assertEquals("GetDeviceParameter []", last("GetDeviceParameter"));
        reply("{\"type\":\"getdeviceparameter_res\",\"powerfrequency\":60,\"iqversion\":\"iq1\",\"fwversion\":\"fw2\"}");
        assertEquals("fw2", ((TextView) device.findViewById(R.id.txt_fw_version)).getText().toString());
        listening();

        ((Spinner) device.findViewById(R.id.power_frquency_spinner)).setSelection(0);
        idle();
        assertEquals("SetPowerFrequency [50]", last("SetPowerFrequency"));

        device.findViewById(R.id.set_wifi_layout).performClick();
        assertEquals(SettingWifiActivity.class.getName(), started(device));

        // The sync-time command carries arguments, but only its prefix is checked.
        device.findViewById(R.id.layout_syncTime).performClick();
        assertTrue(last("SyncTime").startsWith("SyncTime ["));
        // A reset only goes out after the confirmation dialog's positive button is clicked.
        device.findViewById(R.id.layout_reset).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("NvramResetToDefault []", last("NvramResetToDefault"));

        // The OSD: its state, then a text sent as a font file over the drone's port.
        device.findViewById(R.id.set_osd_layout).performClick();
        reply("{\"type\":\"getosdstatus_res\",\"status\":0,\"osd\":1,\"osdname\":\"UFO\"}");
        Fragment dialog = ((AppCompatActivity) device).getSupportFragmentManager().findFragmentByTag("osdDialog");
        assertEquals("UFO", ((EditText) dialog.getView().findViewById(R.id.osd_text)).getText().toString());
        ((Switch) dialog.getView().findViewById(R.id.osd_switch)).setChecked(false);
        // Turning the switch off after the dialog has been filled is expected to send SetOSDOnOff
        // 0 at once.
        assertEquals("SetOSDOnOff [0]", last("SetOSDOnOff"));
        ((EditText) dialog.getView().findViewById(R.id.osd_text)).setText("AB");
        // Sending "AB" is expected to put the bytes 65 and 66 into SendFontFile. It is awaited
        // with Drone.until because the call may come from another thread.
        dialog.getView().findViewById(R.id.osd_send).performClick();
        Drone.until(() -> last("SendFontFile") != null);
        assertTrue(last("SendFontFile"), last("SendFontFile").startsWith("SendFontFile [[65, 66], "));
        // The drone names a port in sendfontfile_res, and the app pushes both font files to it.
        // The expected size is the two 16 and 48 pixel font files plus 14 bytes per font, for
        // example 28 bytes plus the file lengths.
        DroneFilePort fontPort = new DroneFilePort(new byte[0]);
        reply("{\"type\":\"sendfontfile_res\",\"status\":70656,\"port\":" + fontPort.port() + "}");
        fontPort.join(5000);
        // Each of the 16 and 48 pixel fonts goes as a count byte, a 9-byte header, its length, its file.
        long fonts = new File(Const.font16_path).length() + new File(Const.font48_path).length();
        assertEquals(2 * (1 + 9 + 4) + fonts, fontPort.received.size());
        // Offset 14 plus the 16-pixel font length plus 1 is the first header byte after the second
        // font's count byte.
        assertEquals(0x30, fontPort.received.toByteArray()[(int) (1 + 9 + 4 + new File(Const.font16_path).length() + 1)]);

        // The firmware in the phone's firmware folder goes over the port the drone names.
        byte[] firmware = new byte[5000];
        // A 5000-byte file in the phone firmware folder is expected to be announced with SendFWBin
        // 5000 and then streamed whole to the port in sendfwbin_res. The progress dialog is closed
        // by the time that reply has been handled.
        new File(Const.PHONE_FIRMWARE_PATH).mkdirs();
        Files.write(new File(Const.PHONE_FIRMWARE_PATH, "fw.bin").toPath(), firmware);
        device.findViewById(R.id.upgrade_layout).performClick();
        assertEquals("SendFWBin [5000]", last("SendFWBin"));
        DroneFilePort fwPort = new DroneFilePort(new byte[0]);
        reply("{\"type\":\"sendfwbin_res\",\"status\":74752,\"port\":" + fwPort.port() + "}");
        assertFalse(device.progressDialog.isShowing());
        fwPort.join(5000);
        assertEquals(firmware.length, fwPort.received.size());
        // upgradeFW is awaited last, after the full file has reached the port.
        Drone.until(() -> last("upgradeFW") != null);
    }

    @Test
    public void theOsdDialogOpenedAgainShowsTheDronesNewValuesAndSendsNothingByItself() {
        // The same fragment instance is kept from the first opening, so the second reply is read
        // from it. Text typed before dismissing is replaced by "SKY", and the switch is turned
        // off.
        SettingDeviceActivity device = open(SettingDeviceActivity.class);
        device.findViewById(R.id.set_osd_layout).performClick();
        reply("{\"type\":\"getosdstatus_res\",\"status\":0,\"osd\":1,\"osdname\":\"UFO\"}");
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((AppCompatActivity) device).getSupportFragmentManager().findFragmentByTag("osdDialog");
        ((EditText) dialog.getView().findViewById(R.id.osd_text)).setText("typed");
        dialog.dismiss();
        idle();

        device.findViewById(R.id.set_osd_layout).performClick();
        reply("{\"type\":\"getosdstatus_res\",\"status\":0,\"osd\":0,\"osdname\":\"SKY\"}");
        assertEquals("SKY", ((EditText) dialog.getView().findViewById(R.id.osd_text)).getText().toString());
        assertFalse(((Switch) dialog.getView().findViewById(R.id.osd_switch)).isChecked());
        // Filling the switch from a reply must not count as a user change, so no SetOSDOnOff is
        // recorded even though the switch went from on to off.
        assertEquals(null, last("SetOSDOnOff"));
    }

    @Test
    public void wifiSettingsShowAndSendTheDronesNetwork() {
        // The wifi screen also uses GetDeviceParameter. Saving sends the channel, the SSID that is
        // still shown and the new password, in that order, and the success toast only appears
        // after setwifiparameters_res.
        SettingWifiActivity wifi = open(SettingWifiActivity.class);
        assertEquals("GetDeviceParameter []", last("GetDeviceParameter"));
        reply("{\"type\":\"getdeviceparameter_res\",\"wifichannel\":6,\"ssid\":\"drone\",\"pwd\":\"12345678\"}");
        assertEquals("drone", ((EditText) wifi.findViewById(R.id.et_ssid)).getText().toString());

        ((EditText) wifi.findViewById(R.id.et_channel)).setText("11");
        ((EditText) wifi.findViewById(R.id.et_pwd)).setText("secret99");
        wifi.findViewById(R.id.btn_save).performClick();
        assertEquals("SetWiFiParameters [11, drone, secret99]", last("SetWiFiParameters"));
        reply("{\"type\":\"setwifiparameters_res\",\"status\":75776}");
        assertEquals(wifi.getString(R.string.setting_command_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSettingsAreStoredAndTheIpReachesTheSockets() throws Exception {
        // The IP typed on the app screen is taken when the checkbox is clicked, which updates both
        // Const.ip and the stored preference.
        SettingAppActivity app = open(SettingAppActivity.class);
        listening();

        ((EditText) app.findViewById(R.id.et_ip)).setText("127.0.0.2");
        app.findViewById(R.id.checkbox).performClick();
        assertEquals("127.0.0.2", Const.ip);
        assertEquals("127.0.0.2", SharedPreferenceUtils.getIP(app));
        // Starting the command service again is expected to connect the socket to the newly stored
        // IP.
        Drone.serveCommandService();
        assertEquals("connectSocket [127.0.0.2]", last("connectSocket"));

        ((Spinner) app.findViewById(R.id.record_length_spinner)).setSelection(3);
        ((Spinner) app.findViewById(R.id.countinus_pic_count_spinner)).setSelection(2);
        ((EditText) app.findViewById(R.id.et_cacheFrameNum)).setText("7");
        // The spinner and cache values are stored by the save button. The radio buttons and
        // switches below are stored by their own listeners, and the idle lets those run before the
        // preferences are read.
        app.findViewById(R.id.btn_save).performClick();
        ((RadioButton) app.findViewById(R.id.rb_udp)).setChecked(true);
        ((RadioButton) app.findViewById(R.id.rb_ipcamLine)).setChecked(true);
        ((Switch) app.findViewById(R.id.iv_dropswitch)).setChecked(true);
        ((Switch) app.findViewById(R.id.iv_audiowitch)).setChecked(true);
        ((Switch) app.findViewById(R.id.iv_rvsSwitch)).setChecked(true);
        idle();
        // Position 3 of the length spinner is stored as 10 and position 2 of the picture count as
        // 3. Choosing UDP is expected to store socket model 0, and the line radio stores command
        // line type 2 and sends it to the kit.
        assertEquals(10, SharedPreferenceUtils.getRecordLength(app));
        assertEquals(3, SharedPreferenceUtils.getTakePicCount(app));
        assertEquals(7, SharedPreferenceUtils.getCacheFrame(app));
        assertEquals(0, SharedPreferenceUtils.getSocketModel(app));
        assertEquals(2, SharedPreferenceUtils.getCmdLineType(app));
        assertEquals("setCmdLineType [2]", last("setCmdLineType"));
        assertTrue(SharedPreferenceUtils.getDropflagStatus(app));
        assertTrue(SharedPreferenceUtils.getEnableAudio(app) && SharedPreferenceUtils.getAudioOpenState(app));
        assertTrue(SharedPreferenceUtils.getRvsRecevieState(app));

        ((RadioButton) app.findViewById(R.id.rvs_uart)).setChecked(true);
        // The UART choice is only expected to send RVSTSwitchIoArUart 1 after the clock moves 600
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("RVSTSwitchIoArUart [1]", last("RVSTSwitchIoArUart"));

        new File(Const.PHONE_PIC_THUMBNAIL_PATH).mkdirs();
        Files.write(new File(Const.PHONE_PIC_THUMBNAIL_PATH, "t.jpg").toPath(), new byte[1]);
        // Clearing the cache is expected to delete the phone thumbnail folder itself, not just the
        // file inside it.
        app.findViewById(R.id.tv_cacle).performClick();
        assertFalse(new File(Const.PHONE_PIC_THUMBNAIL_PATH).exists());
        // Puts the stored IP back to the loopback address after the test changed it.
        SharedPreferenceUtils.setIP(app, "127.0.0.1");
    }

    @Test
    public void theUavDemoConnectsSendsItsFrameAndStops() throws Exception {
        // With an empty port the connect click does nothing visible, and the button stays enabled.
        // With port 9000 it sends RVSTConnect with the typed IP and port.
        UAVDemoActivity demo = open(UAVDemoActivity.class);
        ((EditText) demo.findViewById(R.id.tv_ip)).setText("127.0.0.1");
        ((EditText) demo.findViewById(R.id.tv_port)).setText("");
        demo.findViewById(R.id.btn_conn).performClick();
        assertTrue(demo.findViewById(R.id.btn_conn).isEnabled());
        ((EditText) demo.findViewById(R.id.tv_port)).setText("9000");
        ((EditText) demo.findViewById(R.id.et_space)).setText("");

        demo.findViewById(R.id.btn_conn).performClick();
        assertEquals("RVSTConnect [127.0.0.1, 9000]", last("RVSTConnect"));
        // With an empty interval the send click leaves the button enabled. With 20, frames start
        // going out, and they are awaited because they come from another thread.
        demo.findViewById(R.id.btn_send).performClick();
        assertTrue(demo.findViewById(R.id.btn_send).isEnabled());
        ((EditText) demo.findViewById(R.id.et_space)).setText("20");
        demo.findViewById(R.id.btn_send).performClick();
        Drone.until(() -> !ShadowRtKit.frames.isEmpty());
        // Each frame is 11 values, and its first and last values are checked against 0xCC and
        // 0x33.
        int[] frame = ShadowRtKit.frames.get(0);
        assertEquals(11, frame.length);
        assertEquals(0xCC, frame[0]);
        assertEquals(0x33, frame[10]);
        // After stop the send button is enabled again, and disconnect sends RVSTDisConnect with no
        // arguments.
        demo.findViewById(R.id.btn_stop).performClick();
        assertTrue(((Button) demo.findViewById(R.id.btn_send)).isEnabled());
        demo.findViewById(R.id.btn_disConn).performClick();
        assertEquals("RVSTDisConnect []", last("RVSTDisConnect"));
    }
}
