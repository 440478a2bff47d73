/*
 * Stores the referrer in private shared preferences when the broadcast arrives; Referrer reads it
 * back from the same file and key.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps its "referrer" extra for MarketReferrer.
 */
public class ReferralReceiver extends BroadcastReceiver
{
	private static final String PREFERENCES_ID = "Referrer";
	private static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra(REFERRER);
		// A broadcast without the extra keeps the earlier value; a new one overwrites it.
		if (referrer != null)
			context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).commit();
	}

	public static String Referrer(Context context)
	{
		// Empty until a referrer is stored.
		return context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE).getString(REFERRER, "");
	}
}
