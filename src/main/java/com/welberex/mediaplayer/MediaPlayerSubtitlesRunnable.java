package com.welberex.mediaplayer;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps the text view showing the subtitle of the movie's current position, checking it again
 * every UPDATE_MS on the video view's handler from the time the view is attached.
 */
public class MediaPlayerSubtitlesRunnable implements Runnable
{
	private static final int UPDATE_MS = 100;
	private VideoViewPatched m_videoView;
	private ArrayList<MoviesSubtitleItem> m_subtitles;
	private TextView m_textView;

	public MediaPlayerSubtitlesRunnable(VideoViewPatched videoView, ArrayList<MoviesSubtitleItem> subtitles, TextView textView)
	{
		m_videoView = videoView;
		m_subtitles = subtitles;
		m_textView = textView;
		m_videoView.post(this);
	}

	public int getCurrentPosition()
	{
		return m_videoView.getCurrentPosition();
	}

	public void run()
	{
		int position = getCurrentPosition();
		String text = "";
		for (MoviesSubtitleItem item : m_subtitles)
		{
			if (position >= item.m_start && position < item.m_end)
			{
				text = item.m_text;
				break;
			}
		}
		if (!text.contentEquals(m_textView.getText()))
		{
			m_textView.setText(text);
		}
		m_videoView.postDelayed(this, UPDATE_MS);
	}
}
