package com.welberex.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welberex.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerActivityTest
{
	private MediaPlayer m_player;

	@Before
	public void SetUp() throws Exception
	{
		File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		Files.write(new File(folder, "intro.mp4").toPath(), new byte[5]);
		Files.write(new File(folder, "movies.pak").toPath(), new byte[9]);
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_player = player);
	}

	@After
	public void TearDown()
	{
		System.clearProperty("MovieSkipMinDurationPlaying");
	}

	@Test
	public void PlaysMovieWithSubtitles()
	{
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(new MoviesSubtitleItem("Hello", 0, 1000));
		subtitles.add(new MoviesSubtitleItem("Bye", 1000, 2000));
		ActivityController<MoviePlayerActivity> controller = Start(new Intent().putExtra("assetName", "intro.mp4").putExtra("volume", 0.5f).putExtra("subtitles", subtitles), 0);
		MoviePlayerActivity activity = controller.get();
		TextView text = (TextView)activity.findViewById(R.id.subtitle_text_view);
		Idle(500);
		assertTrue(m_player.isPlaying());
		assertEquals(0.5f, shadowOf(m_player).getLeftVolume(), 0);
		assertEquals("Hello", text.getText().toString());
		Idle(1000);
		assertEquals("Bye", text.getText().toString());
		Idle(1000);
		assertEquals("", text.getText().toString());
		controller.pause().resume();
		Idle(0);
		assertEquals(0, m_player.getCurrentPosition());
		Touch(activity);
		Idle(5000);
		Touch(activity);
		assertFalse(activity.isFinishing());
		Idle(1);
		Touch(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void PackSkippableClosesAtEndOrWithoutFile()
	{
		System.setProperty("MovieSkipMinDurationPlaying", "yes");
		MoviePlayerActivity activity = Start(new Intent().putExtra("packName", "movies.pak").putExtra("offset", 4).putExtra("size", 5).putExtra("subtitles", new ArrayList<MoviesSubtitleItem>()), 4).get();
		assertEquals(View.GONE, activity.findViewById(R.id.subtitle_text_view).getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)activity.findViewById(R.id.video_view).getLayoutParams()).getRules()[RelativeLayout.CENTER_VERTICAL]);
		assertTrue(m_player.isPlaying());
		Touch(activity);
		assertTrue(activity.isFinishing());

		activity = Start(new Intent().putExtra("assetName", "intro.mp4").putExtra("subtitles", new ArrayList<MoviesSubtitleItem>()), 0).get();
		Idle(8900);
		assertFalse(activity.isFinishing());
		Idle(100);
		assertTrue(activity.isFinishing());

		assertTrue(Start(new Intent().putExtra("assetName", "missing.mp4"), 0).get().isFinishing());
	}

	// Robolectric plays a movie at that offset of its file for 9 s
	private static ActivityController<MoviePlayerActivity> Start(Intent intent, long offset)
	{
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("at " + offset), new ShadowMediaPlayer.MediaInfo(9000, 0));
		return Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
	}

	private static void Idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void Touch(MoviePlayerActivity activity)
	{
		activity.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
