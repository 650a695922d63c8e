/*
 * Runnable that posts the event whose name ends in none_replay. P2pClient schedules it when a 2003
 * file list has zero entries and a state other than -1.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class ReplayMissingTask implements Runnable {
    final P2pClient owner;

    ReplayMissingTask(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("com.auvilink.none_replay");
        EventBus.getDefault().post(event);
    }
}
