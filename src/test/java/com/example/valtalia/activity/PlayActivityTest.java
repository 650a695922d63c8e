/*
 * Drives PlayActivity through Robolectric with the P2P library shadowed, so each send the screen
 * makes is recorded in ShadowP2ptransdk.sent with its command number and payload, and can be
 * counted afterwards.
 */
package com.example.valtalia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.example.valtalia.R;
import com.jaldano.sdrone.testing.ShadowP2ptransdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The FH kit's own screen: its number fields and its control loop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2ptransdk.class)
public class PlayActivityTest {

    @Test
    public void aClearedFieldCountsAsZeroAndLeavingEndsTheControlLoop() {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity screen = controller.get();
        EditText power = screen.findViewById(R.id.accelerator);
        // An emptied field is read as 0, so one press of the add button leaves it at 1.
        power.setText("");
        screen.findViewById(R.id.power_add).performClick();
        assertEquals("1", power.getText().toString());

        screen.findViewById(R.id.show_control).performClick();
        controller.pause().stop().destroy();
        // Clearing after destroy keeps only the sends made once the screen is gone. The 3 s of
        // looper time then gives any loop still running the chance to post frames, and none may
        // appear under 0x4E70.
        ShadowP2ptransdk.sent.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ShadowP2ptransdk.sentWith(0x4E70).size());
    }
}
