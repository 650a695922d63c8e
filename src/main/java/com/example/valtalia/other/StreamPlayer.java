/*
 * Process-wide entry point that turns incoming video packets into frames for a VideoDecoder. start
 * builds the decoder and the two reassemblers if they are absent. onData then routes each packet.
 * Packets that RtpPacketUtil.isNotFuA accepts go to a FrameAssembler, which yields whole frames.
 * Other packets go to H264Assembler, and a frame is collected at each fragment end. No frame
 * reaches the decoder until a TYPE_IDR frame has arrived.
 */
package com.example.valtalia.other;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

public class StreamPlayer {
    private static final String TAG = StreamPlayer.class.getSimpleName();
    private static final long STALL_THRESHOLD_MS = 20;
    private VideoDecoder decoder = null;
    private Timer timer = null;
    private Queue<byte[]> pendingQueue = null;
    private RandomAccessFile dumpFile = null;
    private boolean gotIdr = false;
    private FrameAssembler depacketizer;
    private H264Assembler assembler;
    private FrameQueue frameQueue;

    private static StreamPlayer instance = null;

    private long lastInputMillis;
    private long lastOutputMillis;

    /**
     * Creates the single instance on the first call under the class lock, so concurrent first
     * calls share one player.
     */
    public static StreamPlayer getInstance() {
        synchronized (StreamPlayer.class) {
            if (instance == null) {
                instance = new StreamPlayer();
            }
        }
        return instance;
    }

    /**
     * Each part is created only if absent, so repeated calls keep the existing decoder; surface,
     * context and saveName matter only on the call that creates it. The pending queue holds at
     * most 3000 arrays.
     */
    public void start(Surface surface, Context context, String saveName) {
        if (null == this.pendingQueue) {
            this.pendingQueue = new ArrayBlockingQueue<byte[]>(3000);
        }

        if (null == decoder) {
            decoder = new VideoDecoder(surface, context, saveName);
            decoder.start();
        }

        if (null == this.assembler) {
            this.assembler = new H264Assembler();
        }

        if (null == this.depacketizer) {
            this.depacketizer = new FrameAssembler();
        }

        if (null == this.frameQueue) {
            this.frameQueue = new FrameQueue();
        }
    }

    /**
     * pause, resume and setOutputPath use decoder without a null check, so they must be called
     * between start and stop.
     */
    public void pause() {
        decoder.setFrozen(true);
    }

    public void resume() {
        decoder.setSnapshotPending(true);
    }

    public void setOutputPath(String path) {
        decoder.setOutputPath(path);
    }

    /**
     * Leaves assembler, depacketizer and gotIdr as they are, so a later start reuses them.
     */
    public void stop() {
        if (null != this.timer) {
            this.timer.cancel();
            this.timer = null;
        }

        if (null != decoder) {
            decoder.stop();
            decoder = null;
        }

        if (null != frameQueue) {
            frameQueue.clear();
            frameQueue = null;
        }

        if (null != this.pendingQueue) {
            this.pendingQueue = null;
        }

        try {
            if (null != this.dumpFile) {
                this.dumpFile.close();
                this.dumpFile = null;
            }
        } catch (IOException e) {
            log(e);
            e.printStackTrace();
        }
    }

    private boolean logFrameIsIdr(Frame frame) {
        log("---->type = " + frame.getType() + ", len = " + frame.getLength() + ", naluNum = " + frame.getNaluCount() + ", vseqNum = " + frame.getSeqNum());

        return frame.getType() == FrameType.TYPE_IDR;
    }

    public void onData(byte[] rtpPack, int rtpPackLen) {
        if (null == rtpPack) {
            return;
        }

        // This branch returns early, so the two timestamps below are recorded only for packets
        // routed to H264Assembler.
        if (RtpPacketUtil.isNotFuA(rtpPack)) {
            depacketizer.pushData(rtpPack, rtpPackLen);
            Frame frame = depacketizer.takeFrame();

            if (null != frame) {
                if (frame.getType() == FrameType.TYPE_IDR) {
                    this.gotIdr = true;
                }

                // the first frame must be sps
                if (this.gotIdr && null != decoder) {
                    decoder.feed(frame);
                }
            }

            return;
        }

        lastInputMillis = System.currentTimeMillis();
       // Every fragment is added, but a frame is requested only at the end fragment, because each
       // completeness check resets the fragment count.
       assembler.addPacket(rtpPack, rtpPackLen);
       if (RtpPacketUtil.isFragmentEnd(rtpPack)) {
       Frame frame = assembler.getFrame();
          if (frame != null) {



            if (frame.getType() == FrameType.TYPE_IDR) {
                gotIdr = true;
            }
            // Each frame is fed once. decoder is not null-checked here.
            if (gotIdr) {
                decoder.feed(frame);
            } else if (logFrameIsIdr(frame)) {
                decoder.feed(frame);
            }
             }
       }

        lastOutputMillis = System.currentTimeMillis();
    }

    /**
     * On first use it deletes any earlier file at the fixed path, then appends dataLen bytes on
     * each call. IO errors are logged and swallowed.
     */
    private void dumpToFile(byte[] data, int dataLen) {
        try {
            if (null == dumpFile) {
                File out = new File("/sdcard/out2.h264");
                out.delete();
                log("delete " + out.getName());
                dumpFile = new RandomAccessFile("/sdcard/out2.h264", "rw");
            }

            if (null != dumpFile) {
                dumpFile.write(data, 0, dataLen);
            }
        } catch (IOException e) {
            log(e);
            e.printStackTrace();
        }
    }

    private void log(Object s) {
        Log.d(TAG, "" + s);
    }
}
