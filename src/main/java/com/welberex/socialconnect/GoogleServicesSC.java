package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Google Play services connector. It is switched off in the settings
 * (AreGooglePlayServicesEnabled), so it carries only the activity calls that GameActivity forwards.
 */
public class GoogleServicesSC
{
	public GoogleServicesSC(Activity activity, String leaderboardId)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onStart()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
