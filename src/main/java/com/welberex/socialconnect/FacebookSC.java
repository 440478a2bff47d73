package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Facebook connector. Facebook is switched off in the settings (isFacebookEnabled), so it
 * carries only the activity calls that GameActivity forwards.
 */
public class FacebookSC
{
	public FacebookSC(Activity activity)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
