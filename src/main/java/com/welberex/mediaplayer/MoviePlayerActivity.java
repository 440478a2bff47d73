/*
 * Plays one video full screen, either from a byte range inside a pack file or from a whole asset,
 * with optional subtitles, and closes when playback ends or when the screen is touched. onCreate
 * prepares the pack file manager, inflates the layout, reads the skip setting and then calls
 * startVideo, which reads the launching intent's extras to set the data source, volume and
 * subtitle runnable. onResume restarts the video from the beginning and onPause pauses it. A touch
 * closes the screen, unless the minimum-duration guard is on and the position reported by the
 * subtitle runnable is 5000 or less.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welberex.GameActivity;
import com.welberex.PackFilesManager;
import com.welberex.R;
import com.welberex.ResValuesManager;

import java.util.ArrayList;

public class MoviePlayerActivity extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Resource key whose value decides whether a touch may skip the video before the minimum
	 * duration has played.
	 */
	private static final String KEY_FOR_SKIP_CHECK_MIN_DURATION_PLAYING = "MovieSkipMinDurationPlaying";
	private VideoViewPatched                mVideoView = null;
	private MediaPlayerSubtitlesRunnable	mUpdateSubtitlesRunnable = null;
	private PackFilesManager mPackFilesManager = null;
	/**
	 * Stays true unless onCreate finds the skip setting equal to "yes"; while true, onTouch
	 * ignores touches until the position passes 5000.
	 */
	private boolean mCheckMinDuration = true;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		GameActivity.setupOrientationForActivity(this);

		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		if(!mPackFilesManager.SetUpAndCheckResolutions(this))
		{
			finish();
		}
		
		setContentView(R.layout.video);
		mVideoView = (VideoViewPatched)findViewById(R.id.video_view);
		mVideoView.setFocusable(true);
		mVideoView.setFocusableInTouchMode(true);		
		mVideoView.setOnTouchListener(this);
		mVideoView.requestFocus();
		mVideoView.requestLayout();
		mVideoView.invalidate();
		
		// Only the exact string "yes" turns the guard off; any other value leaves touch-to-skip
		// guarded.
		if(ResValuesManager.getStringValue(this, KEY_FOR_SKIP_CHECK_MIN_DURATION_PLAYING).equals("yes"))
		{
			mCheckMinDuration = false;
		}

		if (!startVideo()) {
			finish();
		}
	}

	/**
	 * Returns false only when a descriptor cannot be opened; if neither "packName" nor "assetName"
	 * is present, no data source is set and it still returns true.
	 */
	private boolean startVideo() {
		Bundle extras = getIntent().getExtras();

		int offset, size;
		float volume;

		AssetFileDescriptor afd = null;
		String path;

		if (extras.containsKey("packName")) {
			path = extras.getString("packName");
			offset = extras.getInt("offset");
			size = extras.getInt("size");

			afd = mPackFilesManager.GetAssetFileDescriptorByName(path, false);
			if(afd == null)
			{
				Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
				return false;
			}

			// The offset extra is relative to the pack's own start within the descriptor, so the
			// two are added: a start offset of 1000 and an offset of 200 read size bytes from byte
			// 1200.
			mVideoView.setDataSource(afd.getFileDescriptor(), offset + afd.getStartOffset(), size);

		} else if (extras.containsKey("assetName")) {
			path = extras.getString("assetName");
			afd = mPackFilesManager.GetAssetFileDescriptorByName(path, false);
			if(afd == null)
			{
				Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
				return false;
			}

			mVideoView.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		}

		// Bundle.getFloat yields 0.0 when the "volume" extra is absent.
		volume = extras.getFloat("volume");
		mVideoView.setVolume(volume);

		TextView subtitlesText = (TextView)findViewById(R.id.subtitle_text_view);
		ArrayList<MoviesSubtitleItem> subtitles = getIntent().getParcelableArrayListExtra("subtitles");

		// Check if subtitles are empty and hide the TextView acordingly
		if (subtitles.isEmpty()) {
			// With no subtitles, the text view is collapsed and the video is centered at full
			// parent height, so it does not leave an empty subtitle strip.
			subtitlesText.setVisibility(View.GONE);
			subtitlesText.getLayoutParams().height = 0;

			RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams)mVideoView.getLayoutParams();
			videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}

		mUpdateSubtitlesRunnable = new MediaPlayerSubtitlesRunnable(
			mVideoView, subtitles, subtitlesText);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GameActivity.setupOrientationForActivity(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mVideoView.pause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Seeking to 0 on every resume means the first start and any return from the background
		// both play from the beginning.
		mVideoView.seekTo(0);
		mVideoView.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean canInterrupt = true;
		if(mCheckMinDuration)
		{
			// With the guard on, a touch at position 4000 is ignored and one at 6000 closes the
			// screen.
			if(mUpdateSubtitlesRunnable.getCurrentPosition() > 5 * 1000)
			{
				canInterrupt = true; //min duration played
			}
			else
			{
				canInterrupt = false; //min dration wasn't played
			}
		}
		if(canInterrupt)
		{
			finish();
			// Passing 0 for both animations closes the screen with no exit transition.
			overridePendingTransition(0, 0);
		}
		// Every touch is consumed, even one ignored by the guard, so it never reaches the video
		// view's own handling.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		Log.w("MoviePlayerActivity", "onCompletion");
		finish();
        overridePendingTransition(0, 0);
	}
}
