/*
 * Background thread that passes the owner's lastImage to the owner's recordSnapshot.
 */
package com.example.valtalia.network;

class PhotoBackupThread extends Thread {
    final YuvRenderer owner;

    PhotoBackupThread(YuvRenderer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recordSnapshot(owner.lastImage);
    }
}
