package com.example.valtalia.network;

class PhotoSyncThread extends Thread {
    final YuvRenderer2 owner;

    PhotoSyncThread(YuvRenderer2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.notifyPhotoReady(owner.lastPhoto);
    }
}
