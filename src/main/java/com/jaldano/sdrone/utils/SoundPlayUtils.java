/*
 * Plays short interface sounds from one static SoundPool. init loads four raw clips on its first
 * call only. play hands an ID straight to the pool, and the SOUND_* constants 1 to 4 follow the
 * order in which init loads the clips.
 */
package com.jaldano.sdrone.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jaldano.sdrone.R;

public class SoundPlayUtils {

	static Context mContext;

	public static SoundPlayUtils init(Context context) {
		// Later calls return the same instance and keep the first context.
		if (soundPlayUtils == null) {
			soundPlayUtils = new SoundPlayUtils();
			mContext = context;
			mSoundPlayer.load(mContext, R.raw.btn_turn, 1);
			mSoundPlayer.load(mContext, R.raw.camerasing, 2);
			mSoundPlayer.load(mContext, R.raw.btn_middle, 3);
			mSoundPlayer.load(mContext, R.raw.ding, 4);

		}
		return soundPlayUtils;
	}

	public static SoundPlayUtils soundPlayUtils;

	public static SoundPool mSoundPlayer = new SoundPool(10,
			AudioManager.STREAM_SYSTEM, 5);
	public static final int SOUND_DEFAULT = 1;
	public static final int SOUND_TAKE_PIC = 2;
	public static final int SOUND_MIDDLE = 3;
	public static final int SOUND_DING = 4;

	public static void play(int soundId) {
		mSoundPlayer.play(soundId, 1, 1, 0, 0, 1);
	}

}
