package com.welberex.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;

/**
 * Plays a movie from a part of a file (an asset or a pack entry) given by descriptor, offset and
 * length. The activity holding it hears the end of the movie when it is a
 * MediaPlayer.OnCompletionListener.
 */
public class VideoViewPatched extends SurfaceView implements SurfaceHolder.Callback
{
	private MediaPlayer m_player = new MediaPlayer();
	private boolean m_prepared = false; // as VideoView, playback calls wait for a prepared movie

	public VideoViewPatched(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		if (context instanceof MediaPlayer.OnCompletionListener)
		{
			m_player.setOnCompletionListener((MediaPlayer.OnCompletionListener)context);
		}
	}

	public void setDataSource(FileDescriptor fd, long offset, long length)
	{
		try
		{
			m_player.setDataSource(fd, offset, length);
			m_player.prepare();
			m_prepared = true;
		}
		catch (Exception e)
		{
			Log.w("VideoViewPatched", "setDataSource failed: " + e);
		}
	}

	public void setVolume(float volume)
	{
		m_player.setVolume(volume, volume);
	}

	public void start()
	{
		if (m_prepared)
			m_player.start();
	}

	public void pause()
	{
		if (m_prepared)
			m_player.pause();
	}

	public void seekTo(int msec)
	{
		if (m_prepared)
			m_player.seekTo(msec);
	}

	public int getCurrentPosition()
	{
		return m_player.getCurrentPosition();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		m_player.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_player.setDisplay(null);
	}
}
