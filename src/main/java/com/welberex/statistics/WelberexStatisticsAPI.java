package com.welberex.statistics;

import android.content.Context;
import android.util.Log;

import com.welberex.ResValuesManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the game's events to the Welberex statistics server, one at a time off the UI thread,
 * each with the id of the session it belongs to.
 */
public class WelberexStatisticsAPI
{
	private static final String TAG = "WelberexStatisticsAPI";

	static final ExecutorService m_sender = Executors.newSingleThreadExecutor();
	private static boolean m_clientConfigured = false;

	private static Context m_context = null;
	private static String m_userId = null;
	private static String m_sessionId = null;

	public static synchronized void StartSession(Context context, String userId)
	{
		m_context = context.getApplicationContext();
		m_userId = userId;
		m_sessionId = UUID.randomUUID().toString();
		Log.d(TAG, "Session " + m_sessionId + " started for " + userId);
	}

	public static synchronized void EndSession()
	{
		m_sessionId = null;
	}

	/**
	 * Events outside a session are dropped: there is no user or session to send them with.
	 */
	public static synchronized void SendEvent(String eventId, Map<String, String> parameters)
	{
		if (m_sessionId == null)
		{
			Log.w(TAG, "No session: event " + eventId + " dropped");
			return;
		}
		if (!m_clientConfigured)
		{
			NetworkUtils.configureHttpClientManager();
			m_clientConfigured = true;
		}
		final Context context = m_context;
		final String appId = ResValuesManager.getStringValue(context, "welberexStatisticsAppId");
		final String secret = ResValuesManager.getStringValue(context, "welberexStatisticsAppSecret");
		final String userId = m_userId;
		final Event event = new Event(eventId, m_sessionId, parameters);
		m_sender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				boolean sent = NetworkUtils.sendEvent(context, appId, secret, userId, event);
				Log.d(TAG, "Event " + event.getName() + (sent ? " sent" : " not sent"));
			}
		});
	}
}
