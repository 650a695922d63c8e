/*
 * Runnable that posts a MyEvent named "2007", with no bundle, to the default EventBus. P2pClient
 * schedules it after a 2007 frame has been written into ConfigStore.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class Event2007Task implements Runnable {
    final P2pClient owner;

    Event2007Task(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("2007");
        EventBus.getDefault().post(event);
    }
}
