/*
 * Runnable that posts the event whose name ends in none_sdcard. P2pClient schedules it when a 2003
 * file list has zero entries and state -1.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class SdcardMissingTask implements Runnable {
    final P2pClient owner;

    SdcardMissingTask(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("com.auvilink.none_sdcard");
        EventBus.getDefault().post(event);
    }
}
