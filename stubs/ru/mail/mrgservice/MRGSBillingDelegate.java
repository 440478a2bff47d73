package ru.mail.mrgservice;

import java.util.ArrayList;

/**
 * Stands in for My.com's MRGS billing delegate: the billing answers.
 */
public interface MRGSBillingDelegate
{
	void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);
	void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer);
	void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String answer);
}
