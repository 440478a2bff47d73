package com.welberex.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Kontagent is switched off in the settings: only the session's user id is kept.
 */
public class KontagentAPI
{
	private static String m_userId = null;

	public static void StartSession(Context context, String userId)
	{
		m_userId = userId;
	}

	public static void EndSession()
	{
		m_userId = null;
	}

	public static void TrackRevenue(String eventId, Map<String, String> parameters)
	{
		Log.d("KontagentAPI", "Revenue event " + eventId + " " + parameters);
	}

	public static String UserID()
	{
		return m_userId;
	}
}
