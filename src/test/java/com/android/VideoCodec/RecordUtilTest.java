/*
 * Mounts external storage with only a few free blocks, starts a recording with RecordUtil, and
 * passes once the recorder reports that it is no longer recording.
 */
package com.android.VideoCodec;

import android.app.Activity;
import android.os.Environment;

import com.jaldano.sdrone.testing.Drone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The phone recorder's start when the phone is short of space. */
@RunWith(RobolectricTestRunner.class)
public class RecordUtilTest {

    @Test
    public void aRecordingRefusedForSpaceEnds() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are the block count, then free and available blocks, so only 10 of 1000
        // blocks are free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        RecordUtil recorder = new RecordUtil(Robolectric.buildActivity(Activity.class).setup().get());

        recorder.StartRecord();
        Drone.until(() -> !recorder.getRecordStatus());
    }
}
