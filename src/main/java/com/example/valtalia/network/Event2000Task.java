/*
 * Runnable that posts a MyEvent named "2000", with no bundle, to the default EventBus. P2pClient
 * runs it on eventHandler after a 2001 frame has updated SettingsStore.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class Event2000Task implements Runnable {
    final P2pClient owner;

    Event2000Task(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("2000");
        EventBus.getDefault().post(event);
    }
}
