package com.jirbo.adcolony;

/**
 * Stands in for AdColony's V4VC reward: granted or not, and the amount.
 */
public class AdColonyV4VCReward
{
	private final boolean m_success;
	private final int m_amount;

	AdColonyV4VCReward(boolean success, int amount)
	{
		m_success = success;
		m_amount = amount;
	}

	public boolean success()
	{
		return m_success;
	}

	public int amount()
	{
		return m_amount;
	}
}
