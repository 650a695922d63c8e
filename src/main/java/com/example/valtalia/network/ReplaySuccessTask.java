/*
 * Runnable that posts the event whose name ends in getreplay.success. P2pClient schedules it after
 * a non-empty 2003 file list is stored in FileListManager.
 */
package com.example.valtalia.network;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class ReplaySuccessTask implements Runnable {
    final P2pClient owner;

    ReplaySuccessTask(P2pClient client) {
        this.owner = client;
    }

    public void run() {
        MyEvent event = new MyEvent("com.auvilink.getreplay.success");
        EventBus.getDefault().post(event);
    }
}
