package com.dormenix.other;

import android.app.Activity;

import com.android.VideoCodec.RecordFrameObj;
import com.android.VideoCodec.RecordUtil;

import java.util.Arrays;

/**
 * Saves the H.264 frames the live stream hands over while the phone records (RTNativeCallBack's
 * video listener) through RecordUtil's frame queue, into Const.PHONE_RECORD_PATH.
 */
public class VideoSaveUtils {

    private final RecordUtil recordUtil;

    public VideoSaveUtils(Activity activity) {
        recordUtil = new RecordUtil(activity);
        recordUtil.setActivity(activity);
    }

    public void startSave(byte[] data, int timeStamp, int len) {
        // Recording starts with the first frame handed over.
        if (!recordUtil.getRecordStatus()) {
            recordUtil.StartRecord();
        }
        // Only the first len bytes are copied, so the queued frame shares no array with data.
        byte[] frame = Arrays.copyOf(data, len);
        recordUtil.putDataInQueue(new RecordFrameObj(frame, timeStamp, isKeyFrame(frame)));
    }

    public void stopSave() {
        recordUtil.stopRecord();
    }

    /** An Annex-B frame whose first NAL unit is an IDR slice or a sequence parameter set. */
    static boolean isKeyFrame(byte[] frame) {
        // Only the third byte is checked to tell a 3-byte start code from a 4-byte one. For
        // example, 00 00 01 65 gives start 3 and type 0x65 & 0x1F = 5.
        int start = frame.length > 3 && frame[2] == 1 ? 3 : 4;
        // A frame of only a start code counts as no key frame.
        if (frame.length <= start) {
            return false;
        }
        int type = frame[start] & 0x1F;
        return type == 5 || type == 7;
    }
}
