package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stands in for Chartboost's SDK: interstitial ads. It has no ad server: an interstitial shows,
 * as the location it was asked for, only in a started activity with a started session, and Back
 * or the activity's end closes it.
 */
public class Chartboost
{
	public static final String DEFAULT_LOCATION = "Default";

	private static final Chartboost s_shared = new Chartboost();

	public String m_appId = null;
	public String m_appSignature = null;
	public Activity m_activity = null;
	public boolean m_session = false;
	public String m_shownLocation = null;

	public static Chartboost sharedChartboost()
	{
		return s_shared;
	}

	/**
	 * delegate: the listener of ad events (none is given here).
	 */
	public void onCreate(Activity activity, String appId, String appSignature, Object delegate)
	{
		m_appId = appId;
		m_appSignature = appSignature;
		m_activity = activity;
		m_session = false;
		m_shownLocation = null;
	}

	public void setImpressionsUseActivities(boolean useActivities)
	{
		// An impression here is only its location, shown in no window of its own.
	}

	public void onStart(Activity activity)
	{
		m_activity = activity;
	}

	public void startSession()
	{
		m_session = true;
	}

	public void onStop(Activity activity)
	{
		m_activity = null;
		m_shownLocation = null;
	}

	public void onDestroy(Activity activity)
	{
		onStop(activity);
		m_session = false;
	}

	/**
	 * Closes a shown interstitial; false when none is shown.
	 */
	public boolean onBackPressed()
	{
		if (m_shownLocation == null)
			return false;
		m_shownLocation = null;
		return true;
	}

	public void showInterstitial()
	{
		showInterstitial(DEFAULT_LOCATION);
	}

	public void showInterstitial(String location)
	{
		if (m_activity != null && m_session)
			m_shownLocation = location;
	}
}
