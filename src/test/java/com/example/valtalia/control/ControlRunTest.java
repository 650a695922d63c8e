/*
 * Builds ControlRun around a supplier that always returns one PlaneControlBean, then reads what
 * reached the shadowed P2P library. ShadowP2ptransdk.sent holds one Object[] per send, with the
 * command number at index 0 and the payload bytes at index 1. Start and stop bracket the frames
 * with state sends under 0x4E36.
 */
package com.example.valtalia.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.valtalia.bean.PlaneControlBean;
import com.example.valtalia.network.DeviceUtils;
import com.jaldano.sdrone.testing.ShadowP2ptransdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The FH flight commands as they reach the P2P library: the state as a little-endian int, then the frame. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2ptransdk.class)
public class ControlRunTest {

    @Test
    public void startSendsStateOneThenTheFrameInWireOrder() {
        DeviceUtils.connectDevice("admin", "admin", "0", false, "");
        PlaneControlBean bean = new PlaneControlBean();
        bean.setData((byte) 0x10, (byte) 0x20, (byte) 0x30, (byte) 0x40);
        // Cleared after connecting, so the connection's own traffic is not among the entries
        // indexed below.
        ShadowP2ptransdk.sent.clear();

        ControlRun run = new ControlRun(() -> bean);
        run.start();
        shadowOf(Looper.getMainLooper()).idle();
        run.stop();

        assertEquals(0x4E36, ShadowP2ptransdk.sent.get(0)[0]);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, (byte[]) ShadowP2ptransdk.sent.get(0)[1]);
        assertEquals(0x4E70, ShadowP2ptransdk.sent.get(1)[0]);
        // The bean's four values 0x10, 0x20, 0x30, 0x40 reach the wire as 0x10, 0x20, 0x40, 0x30,
        // with the last two traded. They sit after the 0x66 header and are followed by a 0 byte,
        // the bean's check byte and the 0x99 trailer.
        assertArrayEquals(new byte[]{0x66, 0x10, 0x20, 0x40, 0x30, 0, bean.getCheckByte(), (byte) 0x99},
                (byte[]) ShadowP2ptransdk.sent.get(1)[1]);
        // Stop must end with state 0, written little-endian in four bytes.
        Object[] last = ShadowP2ptransdk.sent.get(ShadowP2ptransdk.sent.size() - 1);
        assertEquals(0x4E36, last[0]);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, (byte[]) last[1]);
    }

    @Test
    public void startingAgainKeepsOneLoop() {
        DeviceUtils.connectDevice("admin", "admin", "0", false, "");
        PlaneControlBean bean = new PlaneControlBean();
        ShadowP2ptransdk.sent.clear();

        ControlRun run = new ControlRun(() -> bean);
        run.setDurationTime(10);
        run.start();
        run.start();
        // At a 10 ms period, 95 ms of looper time yields ten frames from one loop. A second loop
        // left by the repeated start would double that count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95));
        run.stop();

        assertEquals(10, ShadowP2ptransdk.sentWith(0x4E70).size());
    }
}
