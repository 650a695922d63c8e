/*
 * Lazily creates one shared instance on the first getInstance call, using the no-argument
 * constructor, so getHandler on that instance returns null.
 */
package com.example.valtalia.network;

import android.os.Handler;

public class HandlerHolder {
    public static HandlerHolder instance;
    private Handler handler;

    public static HandlerHolder getInstance() {
        if (instance == null) {
            instance = new HandlerHolder();
        }
        return instance;
    }

    public HandlerHolder(Handler handler) {
        this.handler = handler;
    }

    public HandlerHolder() {
    }

    public Handler getHandler() {
        return this.handler;
    }
}
