package com.welberex.statistics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.welberex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports sessions and events to Flurry. Each event is logged with Flurry's answer, e.g.
 * "Event UsedTextures {TexturesType=etc}: kFlurryEventRecorded".
 */
public class FlurryReportAPI
{
	/**
	 * The steps of the data download, reported as the DownloadEvent's "Step" parameter.
	 */
	public enum DownloadEventValue { SCREEN_SHOWN, REQUESTED, CANCELED, FAILED }

	private static final String TAG = "FlurryReportAPI";

	private static boolean m_inited = false;
	private static Context m_sessionContext = null;

	/**
	 * Flurry must be set up with the API key once before anything is logged. Crashes are left to
	 * HockeyApp.
	 */
	public static synchronized void Init(Context context, String apiKey)
	{
		if (m_inited)
			return;
		m_inited = true;
		new FlurryAgent.Builder().withCaptureUncaughtExceptions(false).build(context.getApplicationContext(), apiKey);
	}

	/**
	 * action names the catalog intent of the old offers service, which Flurry no longer has.
	 */
	public static void StartSession(Context context, String action, String apiKey, String userId)
	{
		Init(context, apiKey);
		FlurryAgent.setUserId(userId);
		FlurryAgent.onStartSession(context);
		m_sessionContext = context;
		Log.d(TAG, "Session started for " + userId);
	}

	public static void EndSession()
	{
		if (m_sessionContext == null)
			return;
		FlurryAgent.onEndSession(m_sessionContext);
		m_sessionContext = null;
		Log.d(TAG, "Session ended");
	}

	public static void SendEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		Log.d(TAG, "Event " + eventId + " " + parameters + ": " + FlurryAgent.logEvent(eventId, parameters, timed));
	}

	public static void EndTimedEvent(String eventId)
	{
		FlurryAgent.endTimedEvent(eventId);
		Log.d(TAG, "Timed event ended " + eventId);
	}

	public static void ReportEvent(String event, String param, String value)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(param, value);
		SendEvent(event, parameters, false);
	}

	public static void ReportEvent(Context context, int eventResId, int paramResId, String value)
	{
		ReportEvent(context.getString(eventResId), context.getString(paramResId), value);
	}

	/**
	 * details (e.g. the error of a failed download) goes with the step when given.
	 */
	public static void ReportDowloadEvent(Context context, DownloadEventValue value, String details)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Step", value.name());
		if (details != null)
			parameters.put("Details", details);
		SendEvent(context.getString(R.string.DownloadEvent), parameters, false);
	}
}
