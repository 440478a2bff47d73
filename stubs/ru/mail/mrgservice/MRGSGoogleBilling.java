package ru.mail.mrgservice;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for My.com's MRGS Google Play billing. With no server to verify a purchase, each one
 * sent is answered unpaid: purchaseFail to the billing delegate, on the main thread.
 */
public class MRGSGoogleBilling
{
	private static final MRGSGoogleBilling s_instance = new MRGSGoogleBilling();

	public String m_purchaseData = null;
	public String m_signature = null;

	public static MRGSGoogleBilling instance()
	{
		return s_instance;
	}

	public void sendPaymentInfo(String purchaseData, String signature)
	{
		m_purchaseData = purchaseData;
		m_signature = signature;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				MRGSBillingDelegate delegate = MRGSBilling.instance().m_delegate;
				if (delegate != null)
					delegate.purchaseFail(MRGSBilling.instance(), new MRGSPurchaseItem(), "not verified");
			}
		});
	}
}
