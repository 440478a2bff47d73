package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welberex.GameActivity;

/**
 * Google Play purchase results for the game: a paid one goes to the game activity's
 * SendPurchaseInfo with its data and signature; anything else is dropped.
 */
public class PaymentFacade
{
	private static final String LOG_TAG = "PaymentFacade";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static GameActivity s_activity = null;

	/**
	 * The game activity that receives purchases (its MoneyBankListener registers it).
	 */
	public static void init(GameActivity activity)
	{
		s_activity = activity;
	}

	public static void destroy(Activity activity)
	{
		if (s_activity == activity)
			s_activity = null;
	}

	public static void handlePayResponse(Intent data, int requestCode, int resultCode)
	{
		if (data == null || !data.hasExtra("INAPP_PURCHASE_DATA"))
			return;
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || s_activity == null)
		{
			Log.d(LOG_TAG, "purchase not paid: result " + resultCode + ", response " + response);
			return;
		}
		s_activity.SendPurchaseInfo(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
	}
}
