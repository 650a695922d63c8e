package com.bravador;

/**
 * One frame of a stream: its bytes, timestamp and whether it is a key frame.
 */
public class FrameObject {

    /**
     * The array is kept as passed, not copied, so later writes to it show through getData.
     */
    private final byte[] data;
    private final long timeStamp;
    /**
     * Unlike data and timeStamp this can change after construction; it stays false until setIFlag
     * is called.
     */
    private boolean iFlag;

    public FrameObject(byte[] data, long timeStamp) {
        this.data = data;
        this.timeStamp = timeStamp;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setIFlag(boolean iFlag) {
        this.iFlag = iFlag;
    }

    public boolean getIFlag() {
        return iFlag;
    }
}
