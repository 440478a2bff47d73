// Stand-in for the VK SDK's VKSdk (com.vk.sdk): sign-in just grants a token, kept in the app's
// preferences so that wakeUpSession finds it on the next start.
package com.vk.sdk;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class VKSdk
{
	private static final String TOKEN = "access_token";
	private static VKSdkListener s_listener = null;
	private static volatile VKAccessToken s_token = null;

	public static void initialize(VKSdkListener listener, String appId)
	{
		s_listener = listener;
		s_token = null;
	}

	/**
	 * Grants a new token and tells the listener, later on the main thread, as the sign-in screen
	 * would.
	 */
	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth)
	{
		final VKAccessToken token = new VKAccessToken(UUID.randomUUID().toString());
		s_token = token;
		Preferences().edit().putString(TOKEN, token.accessToken).commit();
		final VKSdkListener listener = s_listener;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onReceiveNewToken(token);
			}
		});
	}

	public static void logout()
	{
		s_token = null;
		Preferences().edit().remove(TOKEN).commit();
	}

	public static boolean isLoggedIn()
	{
		return s_token != null;
	}

	/**
	 * Takes up the session kept from an earlier sign-in; true when there was one.
	 */
	public static boolean wakeUpSession()
	{
		String token = Preferences().getString(TOKEN, null);
		s_token = token != null ? new VKAccessToken(token) : null;
		return s_token != null;
	}

	/**
	 * The token that requests carry, or null.
	 */
	public static String GetAccessToken()
	{
		VKAccessToken token = s_token;
		return token != null ? token.accessToken : null;
	}

	private static SharedPreferences Preferences()
	{
		return VKUIHelper.s_context.getSharedPreferences("vk_sdk", 0);
	}
}
