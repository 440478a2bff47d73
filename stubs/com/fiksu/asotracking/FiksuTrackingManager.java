package com.fiksu.asotracking;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for Fiksu's install tracking (an ad attribution service, which cannot be had here): it
 * records the launch in the log.
 */
public class FiksuTrackingManager
{
	public static void initialize(Application application)
	{
		Log.i("FiksuTrackingManager", "Tracking " + application.getPackageName());
	}
}
