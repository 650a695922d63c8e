/*
 * Turns one received packet at a time into a frame by copying its payload behind a 00 00 00 01
 * start code in a single reused buffer. pushData fills the shared Frame and sets hasFrame;
 * takeFrame hands that Frame out once and clears the flag. Because the same buffer and Frame are
 * reused, a frame must be consumed before the next pushData overwrites it.
 */
package com.example.valtalia.other;

import android.util.Log;

public class FrameAssembler {

    private static final String TAG = FrameAssembler.class.getSimpleName();

    private byte[] buffer = new byte[FrameQueue.MAX_BUFFER_SIZE];
    private Frame frame = new Frame();
    boolean hasFrame = false;

    public FrameAssembler() {
        // The start code is written only here. pushData copies from offset 4 onward, so it never
        // overwrites these bytes.
        buffer[0] = 0;
        buffer[1] = 0;
        buffer[2] = 0;
        buffer[3] = 1;
    }

    long lastTimestamp;
    long lastClock;



    /**
     * Returns the assembled frame once, or null if none is pending
     *
     * @return frame
     */
    public Frame takeFrame() {
        if (hasFrame) {
            hasFrame = false;
            return frame;
        }
        return null;
    }


    private static int payloadOffset = RtpPacketUtil.PAYLOAD_OFFSET;

    /**
     * 添加数据进组装器
     * @param original pkt data, including rtp header
     * @param packetLength pkt length
     */
    public int pushData(byte[] original, int packetLength) {

        if (original == null || packetLength < payloadOffset || packetLength > original.length
                || packetLength - payloadOffset > buffer.length - 4) {
            log("------>drop packet, len = " + packetLength);
            return 0;
        }

        FrameType type = RtpPacketUtil.getFrameType(original);
        byte frameFlags = RtpPacketUtil.getFrameFlags(original);
        int rtpPayloadType = RtpPacketUtil.getRtpPayloadType(original);


        if(type == FrameType.TYPE_IDR){
            log("------>get idr, len = " + packetLength);
        }

        //拷贝数据
        System.arraycopy(original, payloadOffset, buffer, 4, packetLength - payloadOffset);

        // The length is the payload plus the start code. For example, a 119-byte packet leaves 100
        // payload bytes after the 19-byte header, giving a length of 104.
        frame.setBufferRef(buffer, packetLength - payloadOffset + 4);

        frame.setType(type);
        frame.setSeqNum(rtpPayloadType);
        frame.setNaluCount(frameFlags);

        hasFrame = true;

        //返回长度
        return frame.getLength();
    }


    private void log(Object object){
        Log.d(TAG, "" + object);
    }
}
