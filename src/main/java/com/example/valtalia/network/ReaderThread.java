/*
 * Polls a native reader on its own thread and turns one kind of frame into a Handler message. For
 * a frame whose message id is 3, the payload is copied into a fixed buffer and two strings are
 * read from it. These are sent as message 1009 carrying a HostInfo; frames with any other id are
 * freed without action. The loop sleeps 10 ms when no frame is waiting and otherwise polls again
 * at once.
 */
package com.example.valtalia.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.valtalia.other.HostInfo;

import renvirex.sdk.p2ptransdk;

public class ReaderThread implements Runnable {
    /**
     * Static, so constructing another ReaderThread replaces the handler used by every instance.
     */
    static Handler handler = null;
    private Context context;
    PacketReader buffer = new PacketReader(100000);
    private int readerHandle = 0;
    private boolean running = false;
    private volatile boolean stopRequested = true;
    private Thread thread = null;

    ReaderThread(Handler h, Context context) {
        this.context = context;
        handler = h;
    }

    int start(int readerHandle) {
        this.readerHandle = readerHandle;
        this.running = true;
        this.stopRequested = false;
        Thread thread = new Thread(this);
        this.thread = thread;
        thread.start();
        return 0;
    }

    int stop() {
        this.stopRequested = true;
        try {
            this.thread.join();
            while (this.running) {
                Thread.sleep(1L);
            }
        } catch (InterruptedException e) {
        }
        return 0;
    }

    public int readFrame() {
        int frame = p2ptransdk.P2PReaderGetFrame(this.readerHandle);
        if (frame != 0) {
            switch (p2ptransdk.P2PFrameGetMsg(frame)) {
                case 3:
                    int frameLength = p2ptransdk.P2PFrameGetLength(frame);
                    // A negative length, or one larger than the 100000-byte buffer, skips the
                    // frame, which is still freed below.
                    if (frameLength < 0 || frameLength > this.buffer.data.length) {
                        break;
                    }
                    p2ptransdk.P2PFrameGetData(frame, this.buffer.data, frameLength);
                    this.buffer.reset();
                    String host = this.buffer.readStringAt(64);
                    String mToken = this.buffer.readStringAt(32);
                    Message msg = new Message();
                    msg.what = 1009;
                    HostInfo hostInfo = new HostInfo();
                    hostInfo.setToken(mToken);
                    hostInfo.setHost(host);
                    msg.obj = hostInfo;
                    handler.sendMessage(msg);
                    break;
            }
            // Every non-null frame is freed once here, whatever its message id. Returning 1 makes
            // run skip its sleep.
            p2ptransdk.P2PReaderFreeFrame(frame);
            return 1;
        }
        return 0;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (!this.stopRequested) {
            try {
                if (readFrame() <= 0) {
                    Thread.sleep(10L);
                }
            } catch (InterruptedException e) {
            }
        }
        this.running = false;
    }
}
