/*
 * Runnable that posts a MyEvent named "20023", with no bundle, to the default EventBus. P2pClient
 * schedules it for every 20023 frame without reading that frame's payload.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class Event20023Task implements Runnable {
    final P2pClient owner;

    Event20023Task(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("20023");
        EventBus.getDefault().post(event);
    }
}
