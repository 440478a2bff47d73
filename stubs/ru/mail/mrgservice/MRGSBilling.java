package ru.mail.mrgservice;

/**
 * Stands in for My.com's MRGS billing: holds the delegate that its answers go to.
 */
public class MRGSBilling
{
	private static final MRGSBilling s_instance = new MRGSBilling();

	public MRGSBillingDelegate m_delegate = null;

	public static MRGSBilling instance()
	{
		return s_instance;
	}

	public void setDelegate(MRGSBillingDelegate delegate)
	{
		m_delegate = delegate;
	}
}
