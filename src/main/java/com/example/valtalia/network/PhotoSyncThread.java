/*
 * Background thread that passes the owner's lastImage to the owner's recordSnapshot method.
 */
package com.example.valtalia.network;

class PhotoSyncThread extends Thread {
    final YuvRenderer owner;

    PhotoSyncThread(YuvRenderer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recordSnapshot(owner.lastImage);
    }
}
