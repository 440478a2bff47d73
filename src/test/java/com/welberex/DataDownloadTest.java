/*
 * Runs the data download flow. System properties tell the game to fetch a.pak and b.pak from a
 * local server. The game asks the player, starts DownloaderActivity for a result, then either
 * shows its logo screen or finishes. Ask sets up the server and waits for the question dialog.
 * Download accepts the question and feeds the loader's result code back to the game. Within one
 * test, TearDown must run between rounds, because each Ask replaces the server and the properties.
 */
package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest
{
	private HttpServer m_server;

	/**
	 * Polls up to 500 times, every 10 ms, running the main looper each time so that work posted
	 * from background threads gets done. It never fails by itself on timeout; the caller's asserts
	 * do.
	 */
	static void Await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// a.pak is 3 MiB, b.pak 1.5 MiB; a broken server sends 10 bytes of b.pak and hangs up.
	private FirsActivity Ask(final boolean broken) throws Exception
	{
		// The size count reads no bodies, so each is sent from its own thread.
		m_server = Host.Serve(x -> new Thread(() -> {
			// 3 << 20 is 3 MiB for a.pak, and 3 << 19 is 1.5 MiB for any other path.
			byte[] b = new byte[x.getRequestURI().getPath().equals("/a.pak") ? 3 << 20 : 3 << 19];
			try
			{
				x.sendResponseHeaders(200, b.length);
				// The header always promises the full length. A broken server cuts only the
				// smaller file, b.pak, to 10 bytes.
				x.getResponseBody().write(b, 0, broken && b.length < 3 << 20 ? 10 : b.length);
			}
			catch (java.io.IOException e)
			{
			}
			x.close();
		}).start());
		System.setProperty("downloadableDataUrl", Host.BaseUrl(m_server));
		System.setProperty("downloadableDataFiles", "a.pak,b.pak");
		FirsActivity game = Host.Start().get();
		game.OnGLReady("GL_IMG_texture_compression_pvrtc");
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return game;
	}

	// Runs the DownloaderActivity the game started and hands its result back.
	private DownloaderActivity Download(FirsActivity game, boolean back) throws Exception
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		final DownloaderActivity loader = Robolectric.buildActivity(DownloaderActivity.class, started).setup().get();
		if (back)
			loader.onBackPressed();
		Await(loader::isFinishing);
		// The loader's result code is handed to the game as if the system had returned it. The
		// tests expect 1 on success and 2 on failure or cancel.
		shadowOf(game).receiveResult(started, shadowOf(loader).getResultCode(), null);
		return loader;
	}

	private static File Data(String name)
	{
		return new File(AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources() + name);
	}

	@After
	public void TearDown()
	{
		m_server.stop(0);
		ShadowAlertDialog.reset();
		System.clearProperty("downloadableDataUrl");
		System.clearProperty("downloadableDataFiles");
	}

	@Test
	public void DownloadsMissingFilesThenLoadsGame() throws Exception
	{
		FirsActivity game = Ask(false);
		// 3 MiB + 1.5 MiB = 4.5 MiB is shown as 4 MB, so the size is rounded down to whole
		// megabytes.
		assertEquals("The game needs to download 4 MB of data. Continue?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		DownloaderActivity loader = Download(game, false);
		assertEquals(1, shadowOf(loader).getResultCode());
		assertEquals(200, ((ProgressBar) loader.findViewById(R.id.DownloadProgressBar)).getProgress());
		assertEquals(3 << 20, Data("a.pak").length());
		assertEquals(3 << 19, Data("b.pak").length());
		// After a successful download the game shows its logo screen and keeps running.
		assertEquals(View.VISIBLE, game.findViewById(R.id.LogoLayoutInMain).getVisibility());
		assertFalse(game.isFinishing());
	}

	@Test
	public void CancelOrFailureFinishesGame() throws Exception
	{
		FirsActivity game = Ask(false);
		// Cancelling the question must finish the game without starting any download.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		// Stops this round's server and clears the properties before the next Ask.
		TearDown();

		game = Ask(true);
		// With the broken server, a.pak arrives whole but b.pak breaks off. The result must be 2,
		// and neither b.pak nor b.pak.part may be left behind.
		assertEquals(2, shadowOf(Download(game, false)).getResultCode());
		assertTrue(game.isFinishing());
		assertFalse(Data("b.pak").exists());
		assertFalse(Data("b.pak.part").exists());
		TearDown();

		// a.pak remains from the broken round. Deleting it leaves data to download again, and
		// pressing back on the loader must give result 2.
		Data("a.pak").delete();
		game = Ask(false);
		assertEquals(2, shadowOf(Download(game, true)).getResultCode());
		assertTrue(game.isFinishing());
	}
}
