/*
 * Handler subclass that P2pClient uses as eventHandler. onMessage hands a message to the base
 * Handler.handleMessage.
 */
package com.example.valtalia.network;

import android.os.Handler;
import android.os.Message;

class P2pHandler extends Handler {
    final P2pClient owner;

    P2pHandler(P2pClient client) {
        this.owner = client;
    }

    public void onMessage(Message message) {
        super.handleMessage(message);
    }
}
