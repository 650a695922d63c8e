/*
 * Runnable that posts a MyEvent named "2023" whose bundle holds the reply code as an int under the
 * key "resule". P2pClient schedules it for every 2023 frame, including a code of -1.
 */
package com.example.valtalia.network;

import android.os.Bundle;

import com.example.valtalia.event.MyEvent;

import de.greenrobot.event.EventBus;

class ResultEvent2023Task implements Runnable {
    final int result;
    final P2pClient owner;

    ResultEvent2023Task(P2pClient client, int result) {
        this.owner = client;

        this.result = result;
    }

    public void run() {
        MyEvent event = new MyEvent("2023");
        Bundle bundle = new Bundle();
        bundle.putInt("resule", this.result);
        event.set_bundle(bundle);
        EventBus.getDefault().post(event);
    }
}
