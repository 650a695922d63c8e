/*
 * Rebuilds one H.264 NAL unit from its fragment packets into a single buffer that begins with a 00
 * 00 00 01 start code. addPacket takes each fragment in arrival order. A start fragment rewinds
 * the write position and writes a rebuilt NAL header; later fragments append their payload, which
 * follows a 21-byte packet header. After the end fragment, getFrame checks that the number of
 * fragments received equals the span between the first and last packet values. If it does,
 * getFrame returns the shared Frame, which points at the internal buffer.
 */
package com.example.valtalia.other;

import android.util.Log;

public class H264Assembler {
    private static final String TAG = H264Assembler.class.getSimpleName();

    /**
     * Reused for every frame. Bytes 0 to 3 hold the start code set in the constructor and are
     * never overwritten, because writing always begins at index 4.
     */
    private byte[] frameBuffer = new byte[FrameQueue.MAX_BUFFER_SIZE];
    private int writePos = 4;
    private long firstSeq = 0;
    private long lastSeq = 0;
    private long fragCount = 0;

    private Frame frame;

    private int headerSize = 21;
    private int payloadLen = 0;
    long lastIdrMillis;
    long idrMillis;

    public H264Assembler() {
        frameBuffer[0] = (byte) 0x00;
        frameBuffer[1] = (byte) 0x00;
        frameBuffer[2] = (byte) 0x00;
        frameBuffer[3] = (byte) 0x01;

        frame = new Frame();
    }

    /**
     * Returns the write position after the packet, which is the assembled length so far, or the
     * unchanged position when the packet is dropped. Example: a 1021-byte start fragment puts the
     * header at 4 and 1000 payload bytes at 5 to 1004, and returns 1005.
     */
    public int addPacket(byte[] rtpPacket, int rtpPacketLen) {
        FrameType type = RtpPacketUtil.getFrameType(rtpPacket);
        byte naluNum = RtpPacketUtil.getFrameFlags(rtpPacket);
        int vSeqNum = RtpPacketUtil.getRtpPayloadType(rtpPacket);

        boolean fragmentStart = RtpPacketUtil.isFragmentStart(rtpPacket);
        // A start fragment will write from offset 5 (start code plus header byte); other fragments
        // write from the current position. A dropped packet is not counted in fragCount.
        if (!fitsInBuffer(rtpPacket, rtpPacketLen, fragmentStart ? 5 : writePos)) {
            log("====>drop frag pack, len=" + rtpPacketLen + ", pos=" + writePos);
            return writePos;
        }

        fragCount++;
        if (fragmentStart) {
            writePos = 4;
            // isComplete expects this value to rise by one per fragment up to the end fragment's
            // value.
            firstSeq = RtpPacketUtil.getTimestamp(rtpPacket);

            byte b = RtpPacketUtil.getReconstructedNalHeader(rtpPacket);
            frameBuffer[writePos++] = b;
            payloadLen = rtpPacketLen - headerSize;
            System.arraycopy(rtpPacket, headerSize, frameBuffer, writePos, payloadLen);
            writePos += payloadLen;
            frame.setPStart(firstSeq);
            frame.setPCount(1);
        } else {
            if (RtpPacketUtil.isFragmentEnd(rtpPacket)) {
                lastSeq = RtpPacketUtil.getTimestamp(rtpPacket);
                frame.setPEnd(lastSeq);
            }

            payloadLen = rtpPacketLen - headerSize;
            System.arraycopy(rtpPacket, headerSize, frameBuffer, writePos, payloadLen);
            writePos += payloadLen;
            // Type, seqNum and naluCount come only from continuation fragments; the last one seen
            // wins.
            frame.setType(type);
            frame.setSeqNum(vSeqNum);
            frame.setNaluCount(naluNum);
            frame.pCount++;
        }

        return writePos;
    }

    /**
     * Returns null when the fragment count does not match. Otherwise it returns the same Frame
     * object on every call, and that frame's data is the live frameBuffer, so the caller must use
     * or copy the bytes before the next addPacket overwrites them.
     */
    public Frame getFrame() {
        Frame lastFrame = null;
        if (isComplete()) {

            frame.setData(frameBuffer, writePos);
            lastFrame = frame;

            if (frame.getType() == FrameType.TYPE_IDR) {
                idrMillis = System.currentTimeMillis();
                log("----->get idr, " + "spend=" + (idrMillis - lastIdrMillis) + "ms" + ",len=" + frame.getLength() + ",pStart=" + frame.getPStart() + ",pEnd=" + frame.getPEnd() + ",pCnt=" + frame.getPCount());
                lastIdrMillis = idrMillis;
            }
        }

        return lastFrame;
    }

    private boolean isComplete() {
        boolean b = false;
        // Example: first 100 and last 104 with five fragments counted gives 104 - 100 + 1 = 5, so
        // the frame is complete; four counted means one was lost. fragCount is reset on both
        // paths, so the next frame counts from zero.
        if ((lastSeq - firstSeq + 1) == fragCount) {
            b = true;
            fragCount = 0;
        } else {
            log("====>lost frag pack, s=" + firstSeq + ", e=" + lastSeq + ", cnt=" + fragCount);
            b = false;
            fragCount = 0;
        }

        return b;
    }

    /**
     * Rejects a packet shorter than the header, a length past the array, or a payload that would
     * run past the buffer end. Example: length 1421 leaves 1400 payload bytes, which fit only when
     * offset is at most 512000 - 1400 = 510600.
     */
    private boolean fitsInBuffer(byte[] rtpPacket, int rtpPacketLen, int offset) {
        int len = rtpPacketLen - headerSize;
        return len >= 0
                && rtpPacketLen <= rtpPacket.length
                && offset >= 0
                && offset <= frameBuffer.length
                && len <= frameBuffer.length - offset;
    }

    private void log(Object s) {
        Log.d(TAG, "" + s);
    }
}
