/*
 * Runnable that posts a MyEvent named "2019" carrying the given mode byte as an int under "mode".
 * P2pClient schedules it for 2025 frames. Subscribers to "2019" therefore receive events both with
 * and without a bundle. A negative byte stays negative, so -1 arrives as -1.
 */
package com.example.valtalia.network;

import android.os.Bundle;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class ModeEvent2019Task implements Runnable {
    final byte mode;
    final P2pClient owner;

    ModeEvent2019Task(P2pClient client, byte mode) {
        this.owner = client;

        this.mode = mode;
    }

    public void run() {
        MyEvent event = new MyEvent("2019");
        Bundle bundle = new Bundle();
        bundle.putInt("mode", this.mode);
        event.set_bundle(bundle);
        EventBus.getDefault().post(event);
    }
}
