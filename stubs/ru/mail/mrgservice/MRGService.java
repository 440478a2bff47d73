package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for My.com's MRGService SDK (start and the app's life cycle). It has no server: the
 * server data and promo banners it answers with are empty, on the main thread.
 */
public class MRGService
{
	private static MRGService s_instance = null;

	public String m_appId = null;
	public String m_secret = null;
	public boolean m_started = false;

	public static void service(Context context, final MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret)
	{
		s_instance = new MRGService();
		s_instance.m_appId = appId;
		s_instance.m_secret = secret;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				delegate.loadServerDataDidFinished(new MRGSMap());
				delegate.loadPromoBannersDidFinished(new MRGSMap());
			}
		});
	}

	public static MRGService instance()
	{
		return s_instance;
	}

	public void onStart(Activity activity)
	{
		m_started = true;
	}

	public void onStop(Activity activity)
	{
		m_started = false;
	}
}
