package com.welberex;

import android.content.Context;
import android.util.Log;

/**
 * LeadBolt install tracking is switched off in the settings.
 */
public class LeadBoltTracker
{
	public static void TrackApp(Context context)
	{
		Log.d("LeadBoltTracker", "Install of " + context.getPackageName());
	}
}
