package com.example.valtalia.network;

class PhotoBackupThread extends Thread {
    final YuvRenderer2 owner;

    PhotoBackupThread(YuvRenderer2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.notifyPhotoReady(owner.lastPhoto);
    }
}
