/*
 * First-in, first-out list of frames. push stores a deep copy of the given frame. pop copies the
 * oldest frame into the caller's frame and removes it, so neither side shares buffers with the
 * queue. push and pop lock the queue; size and clear do not.
 */
package com.example.valtalia.other;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FrameQueue {
    private static final String TAG = FrameQueue.class.getSimpleName();

    /**
     * 500 * 1024 = 512000 bytes; H264Assembler sizes its reassembly buffer with it.
     */
    public static int MAX_BUFFER_SIZE = 500 * 1024;
    private int lastSeq;

    private List<Frame> frames = new ArrayList<Frame>();
    private boolean ready = false;
    private boolean started = false;

    private Frame scratch = new Frame();

    public FrameQueue() {
        frames.clear();
    }

    private void copyAndEnqueue(Frame src) {
        Frame newf = new Frame();
        newf.copyFrom(src);
        frames.add(newf);
    }

    public synchronized void push(Frame f) {
        copyAndEnqueue(f);
        lastSeq = f.getSeqNum();
    }

    /**
     * Returns the popped frame's length, or -1 when the queue is empty; in that case f is left
     * untouched.
     */
    public synchronized int pop(Frame f) {
        int retVal = -1;
        if (frames.isEmpty()) {
            return retVal;
        }

        f.copyFrom(frames.get(0));
        retVal = f.getLength();
        // ArrayList.remove(0) shifts every remaining element, so each pop costs time in proportion
        // to the queue length.
        frames.remove(0); // remove first one

        return retVal;
    }

    public int size() {
        return frames.size();
    }

    public void clear() {
        frames.clear();
        ready = false;
        started = false;
    }

    /**
     * Reads byte 4, the first byte after the four-byte 00 00 00 01 start code that H264Assembler
     * writes, so b needs at least five bytes.
     */
    private boolean isSps(byte[] b) {
        boolean result = false;
        int type = b[4];

        if (type == 0x67) {
            result = true;
        }

        return result;
    }

    private boolean isIdr(byte[] b) {
        boolean result = false;
        int type = b[4];

        if (type == 0x65) {
            result = true;
        }

        return result;
    }

    private void log(Object s) {
        Log.d(TAG, "" + s);
    }

}
