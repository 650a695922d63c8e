/*
 * Receives a video stream from a peer, decodes it and feeds the frames to the shared MediaQueue,
 * optionally also recording the encoded frames to an MP4 file. startDecode creates the frame
 * decoder and a P2P session given readerHandle, starts the queue worker, and runs run on a new
 * thread. That thread loops over readFrame until stopDecode sets stopRequested. Each frame header
 * picks a branch: video is decoded once a key frame arrives, while audio is parsed. Received byte
 * counts become a bitrate event roughly once a second.
 */
package com.example.valtalia.network;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import renvirex.sdk.p2ptransdk;

public class VideoDecoder implements Runnable {


    /**
     * Static, so every decoder shares one queue. cameraIndex, passed as flags, tells the streams
     * apart.
     */
    public static MediaQueue mediaQueue = new MediaQueue();



    public static int sessionTimeout = 120;


    private int yOffset = 0;
    public void setYOffset(int yOffset){
        this.yOffset = yOffset;
    }
    /**
     * Frames waiting for DecodeHandler to pace them into mediaQueue. readFrame itself enqueues
     * decoded images directly.
     */
    Queue<byte[]> pendingFrames = new LinkedList<>();
    Handler handler = new DecodeHandler(this);
    private int byteCount = 0;
    long lastRateTime = SystemClock.uptimeMillis();
    /**
     * One reusable 1 MiB buffer, holding first the incoming frame and later the decoder's result
     * header.
     */
    PacketReader frameBuffer = new PacketReader(1024 * 1024);

    /**
     * Stays true until a key frame arrives. It is set back to true on a reader backlog and by
     * stopDecode.
     */
    private boolean skipFrames = true;

    private byte[] resultBuffer = null;


    public VideoDecoder() {
        skipFrames  = true;
        sessionHandle =0 ;
        peerId = 0;
        readerHandle = 0;
    }

    /**
     * Returns 1 whenever a frame was taken from the reader, even if it was dropped, and 0 when
     * none was ready, so run sleeps only when idle. Every path that takes a frame frees it.
     */
    private int readFrame(){
        int ret = 0;
        int frame = p2ptransdk.P2PReaderGetFrame(readerHandle);
        if(frame != 0)
        {
            countBytes(p2ptransdk.P2PFrameGetLength(frame));
            int frameSize = p2ptransdk.P2PReaderGetSize(readerHandle);
            int dataSize = p2ptransdk.P2PFrameGetLength(frame);
            // A frame larger than frameBuffer is freed and skipped instead of being copied.
            if (dataSize < 0 || dataSize > frameBuffer.data.length) {
                p2ptransdk.P2PReaderFreeFrame(frame);
                return 1;
            }
            frameBuffer.reset();
            p2ptransdk.P2PFrameGetData(frame, frameBuffer.data, dataSize);

            // Common 12-byte header: two shorts and then two ints, read in this order.
            short top = frameBuffer.readShort();
            short frameType = frameBuffer.readShort();
            int position = frameBuffer.readInt();
            int timeStamp = frameBuffer.readInt();
            switch (frameType)
            {
                case 1:
                {

                    // A frame dropped here still reaches P2PReaderFreeFrame after the switch.
                    if (frameSize >= 30) {
                        // too many frames queued in the reader: skip until the next key frame
                        skipFrames = true;
                        break;
                    }
                    // The video header continues with 16 bytes: key flag, stream type, width,
                    // height and encoded format.
                    short keyFrame = frameBuffer.readShort();
                    short streamType = frameBuffer.readShort();
                    int width = frameBuffer.readInt();
                    int height = frameBuffer.readInt();
                    int encodedFormat = frameBuffer.readInt();
                    if (keyFrame == 1) {
                       skipFrames = false;
                    }

                    if (!skipFrames) {

                        if(recording)
                        {
                            writeFrame(frame);
                        }
                        // The offset is reapplied before each decode, so a setYOffset call affects
                        // the next frame.
                        p2ptransdk.P2PSetYOffset(decoderHandle, yOffset);
                        int ok = p2ptransdk.P2PFrameDecode(decoderHandle, frame);
                        if (ok > 0) {
                            // The result header overwrites the input frame in frameBuffer, which
                            // is no longer needed. Two shorts and five ints (24 bytes) are
                            // skipped, and the int at offset 24 is the YUV size.
                            int headerSize = p2ptransdk.P2PGetResultHeaderLength(decoderHandle);
                            if (headerSize >= 0 && headerSize <= frameBuffer.data.length) {
                                frameBuffer.reset();
                                p2ptransdk.P2PGetResultHeader(decoderHandle, frameBuffer.data, headerSize);
                                frameBuffer.readShort();
                                frameBuffer.readShort();
                                frameBuffer.readInt();
                                frameBuffer.readInt();
                                frameBuffer.readInt();
                                frameBuffer.readInt();
                                frameBuffer.readInt();
                                int yuvSize = frameBuffer.readInt();
                                // Accepted only if the YUV data fits resultBuffer's 1572864 bytes.
                                // enqueueImage then checks width * height * 3/2 against it again.
                                if (yuvSize >= 0 && yuvSize <= resultBuffer.length) {
                                    p2ptransdk.P2PGetResultByteData(decoderHandle, resultBuffer, yuvSize);
                                    mediaQueue.enqueueImage(resultBuffer,width, height, cameraIndex);
                                }
                            }

                            // The result data is released after every successful decode, whether
                            // or not the header was usable.
                            p2ptransdk.P2PReleaseResultData(decoderHandle);
                            if(recording)
                            {
                                recordedBytes += 5400;
                            }
                        }

                    }
                }
                break;
                case 2:
                {
                    short sampleRate = frameBuffer.readShort();
                    short sampleBit = frameBuffer.readShort();
                    int samples = frameBuffer.readInt();
                    // Keeps readBytes inside the frame: 12 common header bytes plus 8 audio header
                    // bytes account for the 20 subtracted.
                    if (samples >= 0 && samples <= dataSize - 20) {
                        byte[] audioData = frameBuffer.readBytes(samples);
                    }
                }
                break;
                default:
                {

                }
            }

            p2ptransdk.P2PReaderFreeFrame(frame);
            ret = 1;
        }
        return  ret;

    }
    /**
     * Accumulates bytes and, once more than 1000 ms have passed, posts the total divided by 1024
     * and starts over. For example, 262144 bytes in a window posts 256. The value is not scaled by
     * how long the window actually lasted.
     */
    public int countBytes(int count)
    {
        byteCount += count;
        long time =  SystemClock.uptimeMillis();
        if((time - lastRateTime) > 1000)
        {
            lastRateTime = time;
            int kbps = byteCount / 1024;
            MyEvent event = new MyEvent("bitrate");
            Bundle bundle = new Bundle();
            bundle.putInt("bitrate", kbps);
            event.set_bundle(bundle);
            EventBus.getDefault().post(event);
            byteCount = 0;
        }
        return 0;
    }
    public class DecodedFrame
    {
        public int width;
        public int height;
        public int[] pixels = new int[1280 * 720];
    }

    @Override
    public void run() {
        while(!stopRequested)
        {
            int ret = readFrame();
            if(ret <= 0)
            {
                try{
                    Thread.sleep(10);
                }catch (InterruptedException e)
                {

                }

            }
        }
        decoding = false;
    }

    public int createReader()
    {
        readerHandle = p2ptransdk.P2PCreateReader();
        return  0;
    }

    public int deleteReader()
    {
        if(readerHandle != 0)
        {
            p2ptransdk.P2PDeleteObject(readerHandle);
            readerHandle = 0;
        }
        return  0;
    }
    private boolean decoding  = false;
    private boolean stopRequested = true;
    private Thread thread = null;
    private int decoderHandle = 0;
    private int peerId = 0;
    private int sessionHandle = 0;
    private int readerHandle = 0;
    private StreamCallback listener = null;
    int cameraIndex = 0;
    public int startDecode(int peerId, int appId, int userId, int cameraIndex, StreamCallback listener)
    {
        this.cameraIndex = cameraIndex;
        this.listener = listener;
        // 1572864 bytes, reallocated on every startDecode.
        resultBuffer  = new byte[1024 * 1024 * 3 /2];
        this.peerId = peerId;





        // Three ints, 2, 0 and 0, passed with the buffer's 12-byte length.
        BufferOut nodeInfos = new BufferOut(12);
        nodeInfos.SetIntToByteBuffer(2);
        nodeInfos.SetIntToByteBuffer(0);
        nodeInfos.SetIntToByteBuffer(0);
        decoderHandle = p2ptransdk.P2PCreateFrameDecoder(1, 100, 512000);
        sessionHandle = p2ptransdk.P2PCreateSession(this.peerId, 1, readerHandle, nodeInfos.m_pBuffer, 12, 1, sessionTimeout);

        mediaQueue.startWorker(this.listener);
        decoding = true;
        stopRequested = false;
        thread = new Thread(this);
        thread.start();
        // Starts the DecodeHandler tick that paces pendingFrames.
        handler.sendEmptyMessage(0);
        return 0;
    }

    /**
     * Acts only while a session exists. It joins the reader thread before stopping the queue
     * worker and deleting the session and decoder, so readFrame is finished with them before they
     * are deleted.
     */
    public int stopDecode()
    {
        if(sessionHandle != 0)
        {
            stopRequested = true;
            try {
                thread.join();
                while (decoding)
                    Thread.sleep(1);
            } catch (InterruptedException e) {
            }

            mediaQueue.stopWorker();
            if (sessionHandle != 0) {
                p2ptransdk.P2PDeleteObject(sessionHandle);
                sessionHandle = 0;
            }
            if (decoderHandle != 0) {
                p2ptransdk.P2PDeleteFrameDecoder(decoderHandle);
                decoderHandle = 0;
            }
            skipFrames = true;
        }
        return 0;
    }
    private int mp4Handle = 0;
    private volatile boolean recording = false;
    public void stopRecording()
    {
        if(mp4Handle != 0)
        {
            // The flag is cleared first; the file is closed under writeFrame's lock, so a frame
            // being written is finished first and none reaches a closed handle.
            recording = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                p2ptransdk.MP4Close(mp4Handle);
                mp4Handle = 0;
            }
            recordPending = true;
        }


    }

    private int recordedBytes = 0;
    private boolean recordPending = true;
    /**
     * Builds <external storage>/path/fileName.mp4, creating any missing folders. recording is set
     * only after mp4Handle is assigned, so writeFrame uses the new handle.
     */
    public void startRecording(String path, String fileName)
    {
        recordedBytes = 0;
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + path + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String videoPath = path + fileName+".mp4";

        mp4Handle =  p2ptransdk.MP4Open(videoPath, 400 * 1024, 3);
        recording = true;
        recordPending = true;

    }
    /**
     * Called from the reader thread for each video frame that passes the key-frame gate. It adds
     * the still-encoded frame and then flushes the file.
     */
    public synchronized void writeFrame(int frame)
    {

        if(recording)
        {
            p2ptransdk.MP4AddFrame(mp4Handle, frame);
            p2ptransdk.MP4Flush(mp4Handle);
        }
    }
    /**
     * Sets the static session timeout used by later startDecode calls.
     */
    public  void setSessionTimeout(int time)
    {
        sessionTimeout = time;
    }

}
