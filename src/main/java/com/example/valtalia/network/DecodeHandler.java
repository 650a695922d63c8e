/*
 * Paces decoded frames from a VideoDecoder into the shared MediaQueue. Each message 0 moves at
 * most one frame from the decoder's pendingFrames as a 640x480 image, then schedules itself again
 * 40 ms later, about 25 frames per second.
 */
package com.example.valtalia.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DecodeHandler extends Handler {
    final VideoDecoder owner;

    DecodeHandler(VideoDecoder decoder)
    {
        super();
        this.owner = decoder;
    }

    public void handleQueueMessage(Message msg)
    {
        switch(msg.what)
        {
            case 0:
            {

                // Removing queued message-0 entries first leaves only one tick scheduled, so
                // repeated triggers cannot raise the rate.
                owner.handler.removeMessages(0);
                if(owner.pendingFrames.size() > 0)
                {
                    Log.d("queue", "queue size" + owner.pendingFrames.size());
                    byte[] yuv = owner.pendingFrames.poll();
                    if(yuv != null && yuv.length > 0)
                    {
                        VideoDecoder.mediaQueue.enqueueImage(yuv, 640, 480, owner.cameraIndex);
                    }
                }
                owner.handler.sendEmptyMessageDelayed(0, 40);
            }
            break;
            default:

        }
        return;
    }
}
