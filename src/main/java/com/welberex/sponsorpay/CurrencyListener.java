/*
 * Receives reward callbacks for one app id and forwards them to a native callback as a Bundle.
 * PARAM_0 carries the app id, PARAM_1 the amount and PARAM_2 the transaction id.
 */
package com.welberex.sponsorpay;

import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;
import com.welberex.biglib.utils.sponsorpay.SponsorPayHelper;

public class CurrencyListener implements SponsorPayHelper.RewardListener {
	String m_appId = "";
	JNICallback m_callback;

	public CurrencyListener(String appId, JNICallback on_received) { 
		m_appId = appId;
		m_callback = on_received;
	}

	@Override
	public void onRewardReceived(double amount, String transactionId) {
		Log.d(getClass().getSimpleName(), "SponsorPay currency received appId = " 
				+ m_appId + ", amount: " + amount +", transaction ID: "+transactionId);
		// Amounts of 0.01 or less, such as 0 or 0.01, are only logged; 1.0 is forwarded. With a
		// null callback nothing is forwarded.
		if (m_callback != null && amount > 0.01){
			Bundle params = new Bundle();
			params.putString("PARAM_0", m_appId);
			params.putDouble("PARAM_1", amount);
			params.putString("PARAM_2", transactionId);
			m_callback.InvokeMe(params);
		}
	}

	@Override
	public void onErrorOccured(String errorMessage) {
		Log.d(getClass().getSimpleName(),
				"SponsorPay error: " + errorMessage);
	}
}
