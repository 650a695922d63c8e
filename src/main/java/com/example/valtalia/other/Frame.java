/*
 * Holds one encoded video frame and its bookkeeping: a byte buffer with a valid length, a
 * FrameType tag, a sequence number, a NAL unit count, and the first, last and number of packets it
 * was built from. H264Assembler fills a single instance and hands it out by reference. FrameQueue
 * uses copyFrom to make deep copies, so queued frames do not share the assembler's buffer.
 */
package com.example.valtalia.other;

public class Frame {
    private byte[] data = null;
    private int naluCount;
    private int seqNum;

    private long pStart = 0; // packet start seq
    private long pEnd = 0; // packet end seq
    /**
     * Public so that H264Assembler can increment it once per fragment.
     */
    public long pCount = 0; // packet count

    private FrameType type = FrameType.TYPE_NULL;
    private int length = 0;

    public Frame() {
    }

    /**
     * Allocates exactly f.getLength() bytes and copies only that prefix, along with type, seqNum
     * and naluCount; pStart, pEnd and pCount keep this frame's own values. f must have non-null
     * data, because System.arraycopy throws NullPointerException on a null source even when len is
     * 0.
     */
    public void copyFrom(Frame f) {
        int len = f.getLength();
        this.data = new byte[len];
        this.length = len;
        this.type = f.getType();
        this.seqNum = f.getSeqNum();
        this.naluCount = f.getNaluCount();
        System.arraycopy(f.getData(), 0, this.data, 0, len);
    }

    /**
     * Stores the array reference, not a copy. length may be smaller than data.length and marks how
     * many leading bytes are valid.
     */
    public void setData(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public void setBufferRef(byte[] rb, int length) {
        this.data = rb;
        this.length = length;
    }

    public void setType(FrameType t) {
        this.type = t;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public FrameType getType() {
        return type;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public int getSeqNum() {
        return this.seqNum;
    }

    public void setNaluCount(int naluCount) {
        this.naluCount = naluCount;
    }

    public int getNaluCount() {
        return this.naluCount;
    }

    public long getPStart() {
        return pStart;
    }

    public void setPStart(long pStart) {
        this.pStart = pStart;
    }

    public long getPEnd() {
        return pEnd;
    }

    public void setPEnd(long pEnd) {
        this.pEnd = pEnd;
    }

    public long getPCount() {
        return pCount;
    }

    public void setPCount(int pCount) {
        this.pCount = pCount;
    }

}
