/*
 * Checks ControlUtil's static flag byte. Three mode setters together give 0x70, a fly-up pulse
 * adds 0x01, and calibration replaces that pulse with 0x80. After the pulse window only the modes
 * remain.
 */
package com.jaldano.sdrone.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flag byte's bits: modes hold, commands pulse for a second, and a new pulse ends the last. */
@RunWith(RobolectricTestRunner.class)
public class ControlUtilTest {

    @Test
    public void modesHoldTheirBitsAndCommandsPulseForOneSecond() throws Exception {
        // The flag is static and outlives other tests, so it is cleared first.
        ControlUtil.CONTROL_FLAG = 0;
        ControlUtil.setLight(true);
        ControlUtil.setFlyNoHead(true);
        ControlUtil.setFlyBack(true);
        assertEquals(0x70, ControlUtil.CONTROL_FLAG & 0xFF);

        ControlUtil.setFlyUp();
        assertEquals(0x71, ControlUtil.CONTROL_FLAG & 0xFF);
        ControlUtil.setFlyCalibration();
        assertEquals(0xF0, ControlUtil.CONTROL_FLAG & 0xFF);
        Thread.sleep(2000);
        assertEquals(0x70, ControlUtil.CONTROL_FLAG & 0xFF);

        ControlUtil.setFlyBack(false);
        ControlUtil.setFlyNoHead(false);
        // Light alone stays at 0x40, so the two cleared modes were 0x30 together.
        assertEquals(0x40, ControlUtil.CONTROL_FLAG & 0xFF);
    }
}
