/*
 * Sends captured audio to a peer. start opens a P2P session and starts the shared AudioCapture
 * pipeline with this object as its callback, so each captured buffer reaches sendAudio. stop tears
 * both down.
 */
package com.example.valtalia.network;

import renvirex.sdk.p2ptransdk;

public class P2PAudioSender implements AudioCapture.AudioCallback{

    public P2PAudioSender()
    {

    }
    private int clientHandle = 0;
    private int sessionId = 0;
    public int start(int clientHandle, int tenantId, int appId, int userId)
    {
        this.clientHandle = clientHandle;

        BufferOut nodeInfos = new BufferOut(4);
        nodeInfos.SetIntToByteBuffer(1);
        // The node buffer holds a single int, 1, and is passed along with its 4-byte length.
        sessionId= p2ptransdk.P2PCreateSession(clientHandle, 2, 0, nodeInfos.m_pBuffer, 4, 10, 1);
        pipeline.init();
        pipeline.start(this);
        return 0;
    }
    public int stop()
    {
        if(sessionId != 0)
        {
            pipeline.stop();
            pipeline.release();
            p2ptransdk.P2PDeleteObject(sessionId);
            sessionId = 0;
        }

        return 0;
    }
    /**
     * Static, so every sender instance starts and stops the same pipeline.
     */
    private static AudioCapture pipeline= new AudioCapture();
    public  int sendAudio(byte[] buf, int size)
    {
        int ret = 0;
        ret =  p2ptransdk.P2PSessionSend(sessionId, buf, size);
        return ret;
    }

    @Override
    public int OnAudioCapture(byte[] audioData, int len) {
        sendAudio(audioData,len);
        return 0;
    }
}
