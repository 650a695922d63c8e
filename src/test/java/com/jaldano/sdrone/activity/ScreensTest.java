/*
 * Checks that every activity declared in the app's manifest opens under Robolectric without
 * finishing itself, and that Home's buttons start the expected screens. The first test binds the
 * command service first, then builds each activity by reflection from its manifest name with one
 * shared set of extras, runs its posted work and destroys it before the next. The second test
 * changes the Wi-Fi connection's address three times, expecting Home's start button to pick a
 * different flight screen for each address, then checks the settings and help buttons.
 */
package com.jaldano.sdrone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jaldano.sdrone.R;

import com.jaldano.sdrone.testing.Drone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/** Every screen of the manifest opens; Home's buttons open theirs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityInTheManifestOpens() throws Exception {
        // Screens that bind the RT command service reach a running service instead of a missing
        // one.
        Drone.serveCommandService();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.jaldano.sdrone", PackageManager.GET_ACTIVITIES).activities;
        // The declared activity count is pinned at 29, so adding or removing an activity in the
        // manifest fails here before any screen opens.
        assertEquals(29, activities.length);
        for (ActivityInfo info : activities) {
            // Every screen gets the same extras, so those that read a local flag or a file path
            // find values instead of nothing.
            Intent intent = new Intent().setClassName("com.jaldano.sdrone", info.name)
                    .putExtra("isLocal", true).putExtra("filename", "/sd/a.avi").putExtra("recpath", "/sd/a.avi");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            // setup drives create, start and resume, so a crash in any of them fails the loop on
            // that screen.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // Running the main looper's queued work catches a screen that calls finish from a
            // posted task, not only from onCreate.
            shadowOf(Looper.getMainLooper()).idle();
            // The class name is the failure message, naming the screen that closed itself.
            assertFalse(info.name, screen.get().isFinishing());
            // Each screen is destroyed before the next is built, so none outlives its turn.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void homeButtonsOpenTheFlightScreenByTheWifiAddressThenSettingsAndHelp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each row pairs a Wi-Fi address with the class Home must start when that address is
        // current.
        String[][] rule = {{"10.0.0.5", MainActivity.class.getName()},
                {"172.16.10.100", MainFHActivity.class.getName()},
                {"192.168.1.100", com.jaldano.sdrone.activity.fpv.MainFPVActivity.class.getName()}};
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        for (String[] addressAndScreen : rule) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(addressAndScreen[0]));
            // The shadow's connection info is replaced each round, so Home reads the new address
            // on the next click.
            shadowOf(wifi).setConnectionInfo(info);

            home.findViewById(R.id.farui_btn_start).performClick();
            // Advances the paused main looper's clock by 600 ms, so work Home posts with a delay
            // up to that runs before the started screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // getNextStartedActivity removes the intent it returns, so each round sees only its
            // own launch.
            assertEquals(addressAndScreen[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // No idling here: the settings and help screens are expected to start at once on click.
        home.findViewById(R.id.farui_btn_set).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.farui_btn_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
