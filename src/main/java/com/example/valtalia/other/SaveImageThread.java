/*
 * Runs ImageSaver.saveDeviceRecord on ImageSaver.lastDevice off the caller's thread.
 */
package com.example.valtalia.other;

import android.content.Context;

final class SaveImageThread extends Thread {
	final Context context;

	SaveImageThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		ImageSaver.saveDeviceRecord(context, ImageSaver.lastDevice);
	}
}
