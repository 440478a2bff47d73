package ru.mail.mrgservice;

/**
 * Stands in for My.com's MRGS server data: only the delegate that receives it.
 */
public class MRGSServerData
{
	public interface MRGSServerDataDelegate
	{
		void loadServerDataDidFinished(MRGSMap serverData);
		void loadPromoBannersDidFinished(MRGSMap banners);
	}
}
