package com.welberex.biglib.facades;

import android.app.Activity;

import com.welberex.ResValuesManager;
import com.welberex.statistics.FlurryReportAPI;

/**
 * Sets up the analytics services when the application starts, before anything is reported.
 */
public class AnalyticsFacade
{
	public static void onApplicationStarted(Activity activity)
	{
		FlurryReportAPI.Init(activity, ResValuesManager.getStringValue(activity, "flurryAPIKey"));
	}
}
