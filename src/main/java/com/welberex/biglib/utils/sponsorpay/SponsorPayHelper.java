package com.welberex.biglib.utils.sponsorpay;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.SponsorPay;

/**
 * SponsorPay for the game: one app and user at a time. Each start and each return from the offer
 * wall asks the currency server for the rewards earned since its last answer.
 */
public class SponsorPayHelper
{
	public interface RewardListener
	{
		void onRewardReceived(double amount, String transactionId);
		void onErrorOccured(String message);
	}

	private static final int REQUEST_OFFERWALL = 7001;

	private static SponsorPay s_sponsorPay = null;
	private static RewardListener s_listener = null;

	public static void start(Activity activity, String appId, String securityToken, String userId, RewardListener listener)
	{
		s_sponsorPay = new SponsorPay(activity.getApplicationContext(), appId, userId, securityToken);
		s_listener = listener;
		RequestRewards();
	}

	public static void showOfferwall(Activity activity)
	{
		activity.startActivityForResult(s_sponsorPay.GetOfferWallIntent(), REQUEST_OFFERWALL);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_OFFERWALL && s_sponsorPay != null)
			RequestRewards();
	}

	/**
	 * The answer reaches the listener on the request's own thread.
	 */
	private static void RequestRewards()
	{
		final RewardListener listener = s_listener;
		s_sponsorPay.RequestNewCoins(new SponsorPay.CurrencyListener()
		{
			@Override
			public void onCurrency(double amount, String transactionId)
			{
				listener.onRewardReceived(amount, transactionId);
			}

			@Override
			public void onError(String message)
			{
				listener.onErrorOccured(message);
			}
		});
	}
}
