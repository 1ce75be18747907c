package com.calvotor.f2fextension;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Plays the intro clip (res/raw/intro) full screen, started by Android_Utils.playIntroVideo. The
 * engine hears SEGA_INTRO_VIDEO_STARTED when playback starts and SEGA_INTRO_VIDEO_ENDED once when
 * the clip completes or cannot play (the activity then finishes), or when the screen ends before.
 */
public class Android_IntroVideo extends Activity {

	private VideoView videoView;
	private boolean endReported = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoView = new VideoView(this);
		setContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onVideoEnded();
			}
		});
		// Returning true stops the player from also calling the completion listener.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onVideoEnded();
				return true;
			}
		});

		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
		videoView.start();
		F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_STARTED);
	}

	/** Back ends the clip. */
	@Override
	public void onBackPressed() {
		onVideoEnded();
	}

	/** The system ending the screen before the clip ended: the engine still hears the end. */
	@Override
	protected void onDestroy() {
		reportEnded();
		super.onDestroy();
	}

	private void onVideoEnded() {
		reportEnded();
		finish();
	}

	/** Once, also when completion and an error both come. */
	private void reportEnded() {
		if (!endReported) {
			endReported = true;
			F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_ENDED);
		}
	}
}
