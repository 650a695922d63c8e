/*
 * Declares the playback-controller operations a video view drives: showing and hiding, timed
 * showing, anchoring, binding a media player, and enabling.
 */
package com.jaldano.sdrone.activity.fpv.gosky.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

	void show();

	void hide();

	boolean isShowing();

	void setAnchorView(View view);

	void setMediaPlayer(MediaController.MediaPlayerControl player);

	void show(int timeout);

	void setEnabled(boolean enabled);

	public void showOnce(View view);
	
}
