package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.arellomobile.android.push.PushManager;
import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;
import com.welberex.biglib.payments.PaymentFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSGoogleBilling;
import ru.mail.mrgservice.MRGService;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest
{
	static Intent Purchase(int response, String data)
	{
		return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig");
	}

	@Test
	public void PaidPurchaseReachesMrgsAndPushwoosh() throws Exception
	{
		ActivityController<FirsActivity> c = Host.Start();
		GameActivity a = c.get();
		MRGService mrgs = MRGService.instance();
		assertEquals(ResValuesManager.getStringValue(a, "my_com_app_id"), mrgs.m_appId);
		assertEquals(ResValuesManager.getStringValue(a, "my_com_secret"), mrgs.m_secret);
		assertSame(a, MRGSBilling.instance().m_delegate);
		assertTrue(mrgs.m_started);

		a.onActivityResult(1001, Activity.RESULT_OK, Purchase(0, "{\"orderId\":\"o1\"}"));
		assertEquals("{\"orderId\":\"o1\"}", MRGSGoogleBilling.instance().m_purchaseData);
		assertEquals("sig", MRGSGoogleBilling.instance().m_signature);
		shadowOf(Looper.getMainLooper()).idle(); // MRGS answers unpaid to the activity

		a.ReportPurchaseInfo("gold", "0.99");
		assertEquals("0.99", PushManager.getInstance(a).m_tags.get("PurchasePrice"));

		c.pause().stop();
		assertFalse(mrgs.m_started);
		c.destroy();
		PaymentFacade.handlePayResponse(Purchase(0, "late"), 1001, Activity.RESULT_OK);
		assertEquals("{\"orderId\":\"o1\"}", MRGSGoogleBilling.instance().m_purchaseData);
	}

	@Test
	public void UnpaidPurchasesDoNotReachTheGame() throws Exception
	{
		GameActivity a = Host.Start().get();
		MRGSGoogleBilling.instance().m_purchaseData = null;
		a.onActivityResult(1001, Activity.RESULT_CANCELED, Purchase(0, "cancelled"));
		a.onActivityResult(1001, Activity.RESULT_OK, Purchase(1, "user cancelled"));
		a.onActivityResult(1001, Activity.RESULT_OK, new Intent());
		a.onActivityResult(1001, Activity.RESULT_OK, null);
		assertNull(MRGSGoogleBilling.instance().m_purchaseData);
	}
}
