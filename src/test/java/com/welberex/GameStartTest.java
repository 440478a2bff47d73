package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameView.class)
public class GameStartTest
{
	private static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsGameAndShowsItAfterLogos() throws Exception
	{
		ShadowGameView.Calls.clear();
		FirsActivity a = Host.Start().get();
		View logo = a.findViewById(R.id.LogoLayoutInMain), game = a.findViewById(R.id.GameLayout);
		a.OnGLReady("GL_OES_rgb8_rgba8 GL_IMG_texture_compression_pvrtc");
		shadowOf(Looper.getMainLooper()).runOneTask();
		File db = new File(a.GetDeviceUpdatableResourcesFolder() + "TOMBLITZ2.db");
		assertEquals(4096, db.length());
		assertEquals(Arrays.asList("nativeInit 2"), ShadowGameView.Calls);
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(logo.isShown() && !game.isShown());
		long t = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Idle();
		assertTrue(SystemClock.uptimeMillis() - t < 1000); // skipped: a logo takes 3 s
		assertTrue(game.isShown() && !logo.isShown());

		AppProperties p = a.GetAppProperties();
		List<String> keys = Arrays.asList(p.PropertiesKeys());
		String[] values = p.PropertiesValues();
		assertEquals("pvr", values[keys.indexOf("texture.compression.type")]);
		assertEquals(a.GetUniqueId(), values[keys.indexOf("device.id")]);
		assertEquals("pvr", a.DownloadManagerProperties()[2]);

		// The copy is made once: a new start keeps the game's own database
		FileOutputStream out = new FileOutputStream(db);
		out.write(1);
		out.close();
		a = Robolectric.buildActivity(FirsActivity.class).setup().get();
		a.OnGLReady("");
		Idle();
		assertEquals(1, db.length());
		assertEquals("uni", a.GetPackFilesManager().GetTextureName());
	}

	@Test
	public void loadingScreenShowsProgressUntilLogosStop() throws Exception
	{
		FirsActivity a = Host.Start().get();
		View black = a.findViewById(R.id.BlackBackground), game = a.findViewById(R.id.GameLayout);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.LogoProgressBarInMain);
		a.launchLoadingScreen();
		a.SetProgressValue(0.456);
		Idle();
		assertTrue(black.isShown() && bar.isShown());
		assertEquals(45, bar.getProgress());
		a.StopLogos(true);
		Idle();
		assertTrue(game.isShown() && !black.isShown());
		a.SetProgressValue(0.9);
		Idle();
		assertEquals(45, bar.getProgress());

		a = Host.Start().get();
		a.StopLogos(true); // before the loading screen: it is skipped
		Idle();
		a.launchLoadingScreen();
		assertTrue(a.findViewById(R.id.GameLayout).isShown() && !a.findViewById(R.id.BlackBackground).isShown());
	}

	@Test
	@Config(qualifiers = "w200dp-h200dp-mdpi")
	public void screenFittingNoResolutionLoadsNothing() throws Exception
	{
		FirsActivity a = Host.Start().get();
		a.OnGLReady("GL_IMG_texture_compression_pvrtc");
		Idle();
		assertFalse(a.findViewById(R.id.LogoLayoutInMain).isShown());
	}
}
