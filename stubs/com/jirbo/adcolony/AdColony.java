package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for AdColony's SDK: video ads that give virtual currency (V4VC). It has no ad server:
 * a zone's video ends as soon as it is shown and grants nothing, unless a test sets s_testReward
 * (the amount the next video grants).
 */
public class AdColony
{
	public static int s_testReward = 0;

	static Activity s_activity = null;
	static List<String> s_zoneIds = new ArrayList<String>();
	static List<AdColonyV4VCListener> s_listeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		s_activity = activity;
		s_zoneIds = Arrays.asList(zoneIds);
		s_listeners.clear();
	}

	public static void resume(Activity activity)
	{
		s_activity = activity;
	}

	public static void pause()
	{
		s_activity = null;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		s_listeners.add(listener);
	}
}
