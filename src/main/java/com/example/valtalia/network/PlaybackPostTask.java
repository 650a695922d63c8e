/*
 * Runnable that posts a MyEvent named "2021", with no bundle, to the default EventBus. P2pClient
 * schedules it after a 2021 frame whose code is not -1.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class PlaybackPostTask implements Runnable {
    final P2pClient owner;

    PlaybackPostTask(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("2021");
        EventBus.getDefault().post(event);
    }
}
