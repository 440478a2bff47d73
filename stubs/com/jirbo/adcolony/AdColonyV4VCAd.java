package com.jirbo.adcolony;

import android.util.Log;

/**
 * Stands in for AdColony's V4VC ad of a zone (see AdColony).
 */
public class AdColonyV4VCAd
{
	private final String m_zoneId;

	public AdColonyV4VCAd(String zoneId)
	{
		m_zoneId = zoneId;
	}

	/**
	 * Plays the video when the zone was configured and the app is resumed, then tells every
	 * listener the reward.
	 */
	public void show()
	{
		if (AdColony.s_activity == null || !AdColony.s_zoneIds.contains(m_zoneId))
		{
			Log.d("AdColony", "no video for zone " + m_zoneId);
			return;
		}
		int amount = AdColony.s_testReward;
		AdColony.s_testReward = 0;
		for (AdColonyV4VCListener listener : AdColony.s_listeners)
			listener.onAdColonyV4VCReward(new AdColonyV4VCReward(amount > 0, amount));
	}
}
