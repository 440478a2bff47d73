/*
 * Wraps the SponsorPay helper for one activity and starts it with the stored user id. Each request
 * builds a fresh CurrencyListener for its app id and callback. m_userId is read when the queued
 * work runs, so SetUserId must come earlier to take effect.
 */
package com.welberex.sponsorpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welberex.JNICallback;
import com.welberex.biglib.utils.sponsorpay.SponsorPayHelper;

public class SponsorpayHandler {
	Activity m_activity = null;
	String m_userId = "";
	public SponsorpayHandler(Activity a) { m_activity = a; }
	public void SetUserId(String userId) { m_userId = userId; }
	/**
	 * Forwards activity results to the helper so it can process offerwall returns.
	 */
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		SponsorPayHelper.onActivityResult(m_activity, requestCode, resultCode, data);
	}
	public void RequestCurrency(final String appId, final String token, final JNICallback on_received) {
		Log.d(getClass().getSimpleName(), "SponsorPay request currency appID: " + appId);
		// Starts the helper on a new background thread, so the caller returns immediately; any
		// Throwable is logged and never reaches the caller.
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {			        
			        CurrencyListener rewardListener = new CurrencyListener(appId, on_received);
			        SponsorPayHelper.start(m_activity, appId, token, m_userId, rewardListener);
				} catch (Throwable e) {
					Log.e(getClass().getSimpleName(), "SponsorPay failed to register");					
					e.printStackTrace();
				}
			}			
		}).start();
	}
	public void ShowOfferwall(final String appId, final String token, final JNICallback on_received) {
		Log.d(getClass().getSimpleName(), "SponsorPay show offerwall appID: " + appId);
		// The offerwall is shown from the UI thread. The helper is started again first so rewards
		// go to a listener for this app id and callback.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {				
			        CurrencyListener rewardListener = new CurrencyListener(appId, on_received);
			        SponsorPayHelper.start(m_activity, appId, token, m_userId, rewardListener);
			        SponsorPayHelper.showOfferwall(m_activity);
				} catch (Throwable e) {
					Log.e(getClass().getSimpleName(), "SponsorPay failed to show offerwall");					
					e.printStackTrace();
				}
			}			
		});
	}
}
