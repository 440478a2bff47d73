package com.jirbo.adcolony;

/**
 * Stands in for AdColony's V4VC listener: told the reward when a video ends.
 */
public interface AdColonyV4VCListener
{
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
