/*
 * Runs the statistics, download, crash-report, first-run and reward paths of the game activity
 * under Robolectric, with ShadowGameView in place of the game view. Before each test, Serve starts
 * a local HTTP server through Host.Serve and points the welberexStatisticsHttp property at it.
 * That server records each request URI in m_got and answers with status m_code. Tests then start
 * the activity, fire events and assert on the recorded URLs and on log lines counted by Count.
 * Drain lets queued sends finish before those checks, and Clear stops the server and removes every
 * property a test may set.
 */
package com.welberex.statistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;
import com.flurry.android.FlurryRewards;
import com.sun.net.httpserver.HttpServer;
import com.welberex.GameActivity;
import com.welberex.GameView;
import com.welberex.R;
import com.welberex.ShadowGameView;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameView.class)
public class StatisticsTest
{
	/**
	 * Filled on the server's thread and polled by the test thread; the blocking poll with a
	 * timeout waits for a send that has not arrived yet.
	 */
	private final BlockingQueue<String> m_got = new LinkedBlockingQueue<String>();
	/**
	 * 204 answers carry no body; any other code answers the two bytes of "no".
	 */
	private int m_code = 204;
	private HttpServer m_server;

	@Before
	public void Serve() throws Exception
	{
		// A length of -1 tells HttpServer there is no body, as 204 needs; 2 matches the length of
		// "no".
		m_server = Host.Serve(x -> { m_got.add(x.getRequestURI().toString()); x.sendResponseHeaders(m_code, m_code == 204 ? -1 : 2); x.getResponseBody().write("no".getBytes()); x.close(); });
		System.setProperty("welberexStatisticsHttp", Host.BaseUrl(m_server));
	}

	@After
	public void Clear()
	{
		m_server.stop(0);
		System.clearProperty("welberexStatisticsHttp");
		// Set by FailedSendsAreLogged; hockeyAppId below is set by CrashReportingNeedsAnId.
		System.clearProperty("welberexStatisticsAppSecret");
		System.clearProperty("hockeyAppId");
	}

	/**
	 * String.matches needs the whole message to match, so patterns that look for part of a line
	 * pad it with ".*".
	 */
	static int Count(String regex)
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			n += item.msg != null && item.msg.matches(regex) ? 1 : 0;
		return n;
	}

	static String Hash(String secret) throws Exception
	{
		// The expected md5 query value: the MD5 of the secret followed by "/elki1914.log",
		// URL-safe Base64 without padding, so 16 digest bytes give 22 characters.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("MD5").digest((secret + "/elki1914.log").getBytes("UTF-8")));
	}

	static void Drain() throws Exception
	{
		// Submits an empty task and waits up to ten seconds for it, so sends queued earlier on
		// m_sender can run before the log is checked; get throws TimeoutException past that.
		WelberexStatisticsAPI.m_sender.submit(() -> {}).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void SessionEventsReachFlurryAndServer() throws Exception
	{
		ActivityController<FirsActivity> game = Host.Start();
		FirsActivity activity = game.get();
		activity.SetStatisticsDetails("");
		activity.SendStatisticsEvent("level_up", Collections.singletonMap("level", "3"), false);
		String url = m_got.poll(5, TimeUnit.SECONDS);
		// With no welberexStatisticsAppSecret property set, the hash must come from
		// "statistics-secret"; the ":" after UID arrives URL-encoded as %3A.
		assertTrue(url, url.matches("/elki1914\\.log\\?event:level_up;plfm:android;timestamp:\\d+;userId:UID%3A\\w+;sessionId:[-\\w]+;level:3;&md5=" + Hash("statistics-secret")));
		assertEquals(1, Count("Event level_up \\{level=3\\}: kFlurryEventRecorded"));
		assertEquals(2, Count("Session started for " + activity.GetUniqueId()));
		game.stop();
		// After stop, no request may reach the server: Drain, then a poll without a timeout must
		// give null.
		activity.SendStatisticsEvent("late", Collections.singletonMap("a", "b"), false);
		Drain();
		assertNull(m_got.poll());
		assertEquals(1, Count("Session ended"));
	}

	@Test
	public void FailedSendsAreLogged() throws Exception
	{
		m_code = 500;
		System.setProperty("welberexStatisticsAppSecret", "s21");
		FirsActivity activity = Host.Start().get();
		for (int i = 0; i < 3; i++) // an answer's body is read, so its connection is free again
			activity.SendStatisticsEvent("a", new HashMap<String, String>(), false);
		// Only the first URL is checked, and it must carry the hash of the secret set above.
		assertTrue(m_got.poll(5, TimeUnit.SECONDS).endsWith(";&md5=" + Hash("s21")));
		Drain();
		assertEquals(3, Count(".*Status: 500.*"));
		assertEquals(3, Count("Event a not sent"));
		// With the server gone, the send cannot connect, which is logged differently from a 500
		// answer.
		m_server.stop(0);
		activity.SendStatisticsEvent("b", new HashMap<String, String>(), false);
		Drain();
		assertEquals(1, Count("Could not get response from server"));
		assertEquals(1, Count("Event b not sent"));
	}

	@Test
	public void DownloadStepsAndSegmentReachFlurry() throws Exception
	{
		FirsActivity activity = Host.Start().get();
		activity.OnGLReady("");
		// 3 << 20 is 3145728 bytes.
		activity.askUserForDownload(3 << 20);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted to the main looper before the next dialog is asked for.
		shadowOf(Looper.getMainLooper()).idle();
		activity.askUserForDownload(0);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Only presence is checked, since an event may be logged more than once.
		for (String event : new String[] { "AB_Segment_[AB] \\{param=value", "Download \\{Resolutions=.*", "Download \\{Step=SCREEN_SHOWN", "Download \\{Step=REQUESTED", "Download \\{Step=CANCELED" })
			assertTrue(event, Count("Event " + event + "\\}: kFlurryEventRecorded") > 0);
	}

	@Test
	public void CrashReportingNeedsAnId() throws Exception
	{
		Constants.loadFromContext(RuntimeEnvironment.getApplication());
		File dump = new File(Constants.FILES_PATH, "1.dmp");
		assertTrue(dump.createNewFile());
		// Set back to false before each start.
		ReflectionHelpers.setStaticField(GameActivity.class, "mNativeLoaded", false);
		Host.Start();
		assertTrue(dump.exists());
		assertEquals(2, Count("(Native)?CrashManager NOT registered. HockeyAppId is empty"));
		System.setProperty("hockeyAppId", "0123456789abcdef0123456789abcdef");
		ReflectionHelpers.setStaticField(GameActivity.class, "mNativeLoaded", false);
		Host.Start();
		// With a 32-hex-digit id set, the dump file is gone after the start.
		assertFalse(dump.exists());
		assertEquals(2, Count("(Native)?CrashManager registered"));
	}

	@Test
	public void FirstRunReportsTexturesOnce() throws Exception
	{
		Host.GrantPermissions();
		// Built and only created, not started, so OnGLReady can run before start; the ETC1
		// extension is expected to report TexturesType=etc.
		ActivityController<FirsActivity> game = Robolectric.buildActivity(FirsActivity.class).create();
		game.get().OnGLReady("GL_OES_compressed_ETC1_RGB8_texture");
		shadowOf(Looper.getMainLooper()).idle();
		// The further start and restart must report the textures no second time and leave FirstRun
		// false.
		game.start().stop().restart();
		assertEquals(1, Count("Event UsedTextures \\{TexturesType=etc\\}: kFlurryEventRecorded"));
		assertFalse(game.get().getSharedPreferences("UserDetails", 0).getBoolean("FirstRun", true));
		assertEquals(1, Count("Tracking com.evvitra.elki1914"));
	}

	@Test
	public void RewardsReachTheGame() throws Exception
	{
		FirsActivity activity = Host.Start().get();
		ShadowGameView.Calls.clear();
		// Time 2000 is not before 1000, the time given to RequestRewards just below, so the reward
		// can be handed out, and only once.
		FlurryRewards.Grant("gold", 5, 2000);
		activity.RequestRewards((GameView) activity.findViewById(R.id.GameView), 1000);
		// The reward reaches the view from another thread, so this waits up to 100 × 20 ms, about
		// two seconds.
		for (int i = 0; i < 100 && ShadowGameView.Calls.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(Collections.singletonList("nativeOnFlurryReward gold 5"), ShadowGameView.Calls);
	}
}
