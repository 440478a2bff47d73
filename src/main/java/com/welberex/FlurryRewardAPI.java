package com.welberex;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryRewards;

/**
 * Fetches the player's Flurry rewards and hands each one to the game.
 */
public class FlurryRewardAPI
{
	private static final String TAG = "FlurryRewardAPI";

	private String m_accessCode;
	private String m_apiKey;

	public FlurryRewardAPI(Activity activity, String accessCode, String apiKey)
	{
		m_accessCode = accessCode;
		m_apiKey = apiKey;
	}

	/**
	 * Asks the reward service off the UI thread for the rewards granted since lastInstallTime (ms).
	 */
	public void RequestRewardsInThread(final GameView view, final long lastInstallTime)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (FlurryRewards.Reward reward : FlurryRewards.GetRewards(m_accessCode, m_apiKey, lastInstallTime))
				{
					Log.d(TAG, "Reward " + reward.amount + " " + reward.currency);
					view.nativeOnFlurryReward(reward.currency, reward.amount);
				}
			}
		}).start();
	}
}
