package com.evvitra.elki1914;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game with Robolectric as its host: `mvn -q test -Dtest=GameLauncher`. The host's part
 * only: install and start FirsActivity, hand it the GL extension string as the GL surface would
 * when created (-Dgl.extensions), run the main looper for -Drun.seconds, then print what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void Run() throws Exception
	{
		FirsActivity activity = Host.Start().get();
		activity.OnGLReady(System.getProperty("gl.extensions", "GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc"));

		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		long steps = Long.parseLong(System.getProperty("run.seconds", "10")) * 10;
		for (long i = 0; i < steps; i++)
		{
			looper.idleFor(Duration.ofMillis(100));
			Thread.sleep(10); // lets the game's background tasks run
		}

		System.out.println("LogoLayoutInMain: " + Shown(activity, R.id.LogoLayoutInMain));
		System.out.println("BlackBackground: " + Shown(activity, R.id.BlackBackground));
		System.out.println("GameLayout: " + Shown(activity, R.id.GameLayout));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle() + " / " + Shadows.shadowOf(dialog).getMessage());
		System.out.println(activity.isFinishing() ? "The game has finished." : "The game is running.");
	}

	private static String Shown(FirsActivity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
