/*
 * Runnable that posts a MyEvent named "20017", with no bundle, to the default EventBus. P2pClient
 * schedules it for every 20017 frame without reading that frame's payload.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class Event20017Task implements Runnable {
    final P2pClient owner;

    Event20017Task(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("20017");
        EventBus.getDefault().post(event);
    }
}
