/*
 * Drives the game activity under Robolectric, with ShadowGameView recording native calls. It
 * checks the SponsorPay currency flow against a local HTTP server, Chartboost interstitials and
 * the back key, AdColony rewards, and Pushwoosh push handling. Results that arrive on other
 * threads are collected in lists, and Await polls those lists until they reach the expected size.
 */
package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.Chartboost;
import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;
import com.jirbo.adcolony.AdColony;
import com.sponsorpay.SponsorPay;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameView.class)
public class AdsAndOffersTest
{
	/**
	 * The server thread and callback threads add to these lists while the test thread reads them.
	 * Copy-on-write lists let each added item be seen without locking.
	 */
	final List<Bundle> m_got = new CopyOnWriteArrayList<Bundle>();
	final List<String> m_asked = new CopyOnWriteArrayList<String>();

	/**
	 * Polls every 10 ms for at most 500 tries, about 5 s, then asserts the exact size. An extra
	 * item fails the test just as a late one does.
	 */
	static void Await(List<?> list, int size) throws InterruptedException
	{
		for (int i = 0; i < 500 && list.size() < size; i++)
			Thread.sleep(10);
		assertEquals(size, list.size());
	}

	@Test
	public void CurrencyRewardsAboveACentReachTheGame() throws Exception
	{
		// Each request takes the next answer in order. The first answer, 25, must reach the game.
		// The second, 0.005, is below a cent and must not. 7 and 9 answer the third and fourth
		// requests.
		final Queue<String> answers = new ConcurrentLinkedQueue<String>(Arrays.asList("{\"amount\":25,\"transaction_id\":\"t1\"}",
			"{\"amount\":0.005,\"transaction_id\":\"t2\"}", "{\"amount\":7,\"transaction_id\":\"t3\"}", "{\"amount\":9,\"transaction_id\":\"t4\"}"));
		HttpServer server = Host.Serve(ex -> {
			byte[] body = answers.poll().getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			// The query is recorded only after the reply is written and closed, so m_asked can lag
			// behind m_got.
			m_asked.add(ex.getRequestURI().getQuery());
		});
		// Sends currency requests to the local server. The finally block clears the property and
		// stops the server even if an assert fails.
		System.setProperty(SponsorPay.CURRENCY_URL, Host.BaseUrl(server));
		try
		{
			GameActivity a = Host.Start().get();
			JNICallback callback = new JNICallback(0)
			{
				@Override
				public void InvokeMe(Bundle params) { m_got.add(params); }
			};
			a.GetSponsorpayHandler().RequestCurrency("app1", "token", callback);
			Await(m_got, 1);
			assertEquals("app1", m_got.get(0).getString("PARAM_0"));
			assertEquals(25.0, m_got.get(0).getDouble("PARAM_1"), 0);
			assertEquals("t1", m_got.get(0).getString("PARAM_2"));
			// The trailing & checks that the uid is the whole parameter value, not only a prefix
			// of it.
			assertTrue(m_asked.get(0).contains("uid=" + a.GetUniqueId() + "&"));

			// Showing the offerwall makes the second request, answered with 0.005, which yields no
			// callback. Returning from the wall makes the third request, answered with 7, so the
			// second callback carries t3.
			a.GetSponsorpayHandler().ShowOfferwall("app1", "token", callback);
			shadowOf(Looper.getMainLooper()).idle();
			Await(m_asked, 2);
			Intent wall = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(wall, Activity.RESULT_OK, null);
			Await(m_got, 2);
			assertEquals("t3", m_got.get(1).getString("PARAM_2"));

			// Starting SponsorPay makes the fourth request, answered with t4, and that request
			// must also carry the unique id.
			a.StartSponsorPay("app1", "token", "");
			Await(m_asked, 4);
			assertTrue(m_asked.get(3).contains("uid=" + a.GetUniqueId() + "&"));
		}
		finally
		{
			System.clearProperty(SponsorPay.CURRENCY_URL);
			server.stop(0);
		}
	}

	@Test
	public void AdsShowAndBackClosesThemFirst() throws Exception
	{
		ActivityController<FirsActivity> c = Host.Start();
		FirsActivity a = c.get();
		Chartboost cb = Chartboost.sharedChartboost();
		assertEquals("chartboost-app-id", cb.m_appId);
		assertEquals("chartboost-app-signature", cb.m_appSignature);
		ShadowGameView.Calls.clear();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		a.showInterstitial("level");
		assertEquals("level", cb.m_shownLocation);
		// While an interstitial is shown, the first back press only closes it and must not reach
		// the game.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		a.showInterstitial(null);
		// A null location falls back to Chartboost's default location.
		assertEquals(Chartboost.DEFAULT_LOCATION, cb.m_shownLocation);
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertNull(cb.m_shownLocation);
		assertTrue(ShadowGameView.Calls.isEmpty());
		// With no ad open, back reaches the native code as a key event: 1 is ACTION_UP and 4 is
		// KEYCODE_BACK.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(Arrays.asList("nativeOnKeyEvent 1 4"), ShadowGameView.Calls);

		ShadowGameView.Calls.clear();
		a.ShowAdColonyV4VCAd();
		AdColony.s_testReward = 5;
		a.ShowAdColonyV4VCAd();
		// The test expects this exact sequence from the two shows: a reward of 0 before the stub
		// reward is set, then 5 twice.
		assertEquals(Arrays.asList("nativeOnAdColonyV4VCReward 0", "nativeOnAdColonyV4VCReward 5", "nativeOnAdColonyV4VCReward 5"), ShadowGameView.Calls);

		// After pause and stop, showInterstitial must not show anything.
		c.pause().stop();
		a.showInterstitial("level");
		assertNull(cb.m_shownLocation);
	}

	@Test
	public void PushOpenedIsHandledOnce() throws Exception
	{
		ActivityController<FirsActivity> c = Host.Start();
		FirsActivity a = c.get();
		PushManager push = PushManager.getInstance(a);
		assertEquals("pushwoosh-app-id", push.m_appId);
		assertEquals("pushwoosh-sender-id", push.m_senderId);
		Intent opened = new Intent(a, FirsActivity.class).putExtra(PushManager.PUSH_RECEIVE_EVENT, "gift");
		// Opening the game from a push hands its payload to PushManager. The extra must then be
		// gone from both the delivered intent and the activity's intent, so the push is handled
		// only once.
		c.newIntent(opened);
		assertEquals("gift", push.m_openedPush);
		assertFalse(opened.hasExtra(PushManager.PUSH_RECEIVE_EVENT));
		assertFalse(a.getIntent().hasExtra(PushManager.PUSH_RECEIVE_EVENT));

		// A push broadcast on the package's receive action is handled while the game is in front.
		// After pause, the same broadcast must leave the last payload unchanged.
		Intent arrived = new Intent(a.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra(PushManager.PUSH_RECEIVE_EVENT, "in front");
		a.sendBroadcast(arrived);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("in front", push.m_openedPush);
		c.pause();
		a.sendBroadcast(arrived.putExtra(PushManager.PUSH_RECEIVE_EVENT, "paused"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("in front", push.m_openedPush);
	}
}
