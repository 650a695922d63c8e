/*
 * Takes count snapshots about 200 ms apart, converting the owner's current frame buffer to a
 * Bitmap each time and naming each one from the current date and time plus its index. It then
 * saves them all through the owner with the given Handler and clears the owner's saving flag.
 */
package com.example.valtalia.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.Time;

import com.example.valtalia.other.BitmapConverter;

class SnapshotBurstTask implements Runnable {
    final YuvRenderer owner;
    final int count;
    final Handler handler;

    SnapshotBurstTask(YuvRenderer owner, int count, Handler handler) {
        this.owner = owner;
        this.count = count;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bitmap[] bitmaps = new Bitmap[count];
        String[] names = new String[count];

        for (int i = 0; i < count; i++) {
            bitmaps[i] = BitmapConverter.toBitmap(YuvRenderer.mainFrame,
                    owner.frameWidth, owner.frameHeight);

            Time now = new Time();
            now.setToNow();
            // The fields are not zero-padded; the trailing index keeps names distinct within one
            // second.
            names[i] = "" + now.year + (now.month + 1) + now.monthDay +
                    now.hour + now.minute + now.second + i;

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        owner.saveBitmaps(bitmaps, names, handler);
        owner.saving = false;
    }
}
