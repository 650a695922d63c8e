/*
 * Runnable that posts a MyEvent named "1006", with no bundle, to the default EventBus. P2pClient
 * schedules it when a 2027 frame's code is not -1.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class Event1006Task implements Runnable {
    final P2pClient owner;

    Event1006Task(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("1006");
        EventBus.getDefault().post(event);
    }
}
