package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flurry's reward service (rewards for completed offers), which cannot be had here:
 * it grants nothing unless a test's own call to Grant sets a reward. Each reward is handed out once.
 */
public class FlurryRewards
{
	public static class Reward
	{
		public final String currency;
		public final int amount;
		public final long time;

		Reward(String currency, int amount, long time)
		{
			this.currency = currency;
			this.amount = amount;
			this.time = time;
		}
	}

	private static final List<Reward> s_granted = new ArrayList<Reward>();

	public static synchronized void Grant(String currency, int amount, long time)
	{
		s_granted.add(new Reward(currency, amount, time));
	}

	/**
	 * The rewards granted at or after since (ms since 1970) for the application of the access code.
	 */
	public static synchronized List<Reward> GetRewards(String accessCode, String apiKey, long since)
	{
		List<Reward> rewards = new ArrayList<Reward>();
		for (Reward reward : s_granted)
		{
			if (reward.time >= since)
				rewards.add(reward);
		}
		s_granted.removeAll(rewards);
		return rewards;
	}
}
