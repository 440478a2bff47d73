package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;
import com.welberex.subscriber.SubscriberActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinksTest
{
	static final String RATE = "market://details?id=com.evvitra.elki1914";

	@Test
	public void LinksAndSharing() throws Exception
	{
		FirsActivity game = Host.Start().get();
		ShadowActivity shadow = shadowOf(game);
		shadow.clearNextStartedActivities();
		game.ShowBrowser(GameActivity.URL_MORE_GAMES);
		assertEquals("market://search?q=welberex", shadow.getNextStartedActivity().getDataString());
		game.ShowBrowser(GameActivity.URL_RATE_ME);
		assertEquals(RATE, shadow.getNextStartedActivity().getDataString());
		game.OpenSendMessageWindow("Hi", "News");
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hi\n" + RATE, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("News", send.getStringExtra(Intent.EXTRA_SUBJECT));
		game.InstallExternalApk(game, new File("/sdcard/x.apk"));
		Intent apk = shadow.getNextStartedActivity();
		assertEquals("file:///sdcard/x.apk", apk.getDataString());
		assertTrue((apk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(game.IsApplicationInstalled(game.getPackageName()));
		assertFalse(game.IsApplicationInstalled("no.such.app"));
		game.CopyToClipboard("code 42");
		assertEquals("code 42", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		game.ShowCustomBrowser("");
		assertNull(shadow.getNextStartedActivity());
		game.ShowCustomBrowser("http://127.0.0.1/news");
		ShadowActivity.IntentForResult web = shadow.getNextStartedActivityForResult();
		assertEquals(1100, web.requestCode);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web.intent).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/news", shadowOf(view).getLastLoadedUrl());

		game.showNewsSubscriber();
		shadowOf(Looper.getMainLooper()).idle();
		SubscriberActivity news = Robolectric.buildActivity(SubscriberActivity.class, shadow.getNextStartedActivity()).setup().get();
		assertEquals("Get the news of Elki 1914", ((TextView) news.findViewById(R.id.SubscriberTitle)).getText().toString());
		EditText email = (EditText) news.findViewById(R.id.SubscriberEmail);
		email.setText("not mail");
		news.findViewById(R.id.SubscriberButton).performClick();
		assertFalse(news.isFinishing());
		email.setText("anna@mail.example");
		news.findViewById(R.id.SubscriberButton).performClick();
		assertTrue(news.isFinishing());
		assertEquals("anna@mail.example", news.getSharedPreferences("Subscriber", 0).getString("Elki 1914", null));
	}

	@Test
	public void MarketReferrerAfterInstallBroadcast() throws Exception
	{
		FirsActivity game = Host.Start().get();
		assertEquals("", game.MarketReferrer());
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName()).putExtra("referrer", "utm_source=news"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=news", game.MarketReferrer());
	}
}
