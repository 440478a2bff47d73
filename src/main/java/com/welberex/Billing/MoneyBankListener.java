package com.welberex.Billing;

import com.welberex.GameActivity;
import com.welberex.biglib.payments.PaymentFacade;

/**
 * Listens to the money bank (the game's billing) for the activity.
 */
public class MoneyBankListener
{
	private GameActivity m_activity = null;

	public MoneyBankListener(GameActivity activity)
	{
		m_activity = activity;
		PaymentFacade.init(activity);
	}
}
