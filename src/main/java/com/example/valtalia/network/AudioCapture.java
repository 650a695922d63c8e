/*
 * Records 8000 Hz mono 16-bit PCM from the microphone on a background thread and hands each chunk
 * read to a callback. init() must run first to create the recorder and buffer. start() then
 * launches the thread that reads in a loop until stop() sets the flag and joins it. release()
 * frees the recorder after stopping.
 */
package com.example.valtalia.network;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCapture implements Runnable
{
	private AudioCallback callback = null;
	private byte[] buffer = null;
	private AudioRecord recorder = null;
	private int bufferSize = 0; // buffer size
	private boolean recording = false;
	private boolean stopRequested = true;
	private Thread thread = null; // recording thread
	
	public static interface AudioCallback {
		// Notice: the on-ready event is invoked from a private thread, NOT the UI-thread!
		public int OnAudioCapture(byte[] data, int len);
	}

	private int readAudio() {
		// Asks for 8000 * 2 / 25 = 640 bytes, which is 320 16-bit samples or 40 ms of audio at
		// 8000 Hz.
		int len = recorder.read(buffer, 0, 8000 * 2 / 25);
		if(len > 0) {
			callback.OnAudioCapture(buffer, len);
		}
		return 0;
	}
	
	@Override
	public void run() {
		recorder.startRecording();
		
		while (!stopRequested) {
			int len = readAudio();
			if (len <= 0)
			{
				try {
					Thread.sleep(10);
				}
				catch(InterruptedException e) {
				}
			}
		}

		if (recorder != null) {
			recorder.stop();
		}

		recording = false;
	}

	public int init() {
		bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The recorder's internal buffer is four times the minimum reported for this format, while
		// the read buffer keeps the minimum size.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize * 4);

		buffer = new byte[bufferSize];
		return 0;
	}

	public int release() {
		if(recorder != null) {
			recorder.release();
			recorder = null;
		}
		return 0;
	}

	public int start(AudioCallback cb) {
		callback = cb;
		recording = true;
		stopRequested = false;

		thread = new Thread(this);
		thread.start();
		return 0;
	}
	
	public int stop() {
		stopRequested = true;
		try {
			// join() returns after run() has stopped the recorder and cleared recording, so the
			// polling loop below normally exits at once.
			thread.join();
			//Wait for the thread to die safely.
			while (recording)
			{
				Thread.sleep(10);
			}
		}
		catch (InterruptedException e) {
		}
		return 0;
	}
}
