// Stand-in for the VK SDK's VKUIHelper (com.vk.sdk): keeps the app context the session is kept in.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class VKUIHelper
{
	static Context s_context = null;

	public static void onCreate(Activity activity)
	{
		s_context = activity.getApplicationContext();
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	/**
	 * The stand-in's sign-in opens no screen, so no result is its own.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}
}
