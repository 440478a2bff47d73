package com.sponsorpay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stands in for SponsorPay's SDK: the offer wall and the virtual currency server, for one app and
 * user. The currency server is asked
 *   GET <base>new_credit.json?appid=<app id>&uid=<user id>&ltid=<last transaction id>&signature=<s>
 * (<s>: hex SHA-1 of the query before "&signature" followed by the security token; <base>: the
 * system property sponsorpay.currency.url, default the real service) and answers, with status 200,
 * the currency earned since that transaction as JSON: {"amount":25,"transaction_id":"t1"}.
 * The newest transaction id is kept for the next request.
 */
public class SponsorPay
{
	public interface CurrencyListener
	{
		void onCurrency(double amount, String transactionId);
		void onError(String message);
	}

	public static final String CURRENCY_URL = "sponsorpay.currency.url";

	private final Context m_context;
	private final String m_appId;
	private final String m_userId;
	private final String m_token;

	public SponsorPay(Context context, String appId, String userId, String securityToken)
	{
		m_context = context;
		m_appId = appId;
		m_userId = userId;
		m_token = securityToken;
	}

	public Intent GetOfferWallIntent()
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("http://iframe.sponsorpay.com/mobile?appid=" + Uri.encode(m_appId) + "&uid=" + Uri.encode(m_userId)));
	}

	/**
	 * Asks on a thread of its own, which then calls the listener.
	 */
	public void RequestNewCoins(final CurrencyListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Request(listener);
			}
		}).start();
	}

	private void Request(CurrencyListener listener)
	{
		SharedPreferences preferences = m_context.getSharedPreferences("SponsorPay", 0);
		String key = m_appId + "/" + m_userId;
		String query = "appid=" + Uri.encode(m_appId) + "&uid=" + Uri.encode(m_userId) + "&ltid=" + Uri.encode(preferences.getString(key, ""));
		try
		{
			StringBuilder signature = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest((query + m_token).getBytes("UTF-8")))
				signature.append(String.format("%02x", b));
			String base = System.getProperty(CURRENCY_URL, "http://api.sponsorpay.com/vcs/v1/");
			HttpURLConnection connection = (HttpURLConnection) new URL(base + "new_credit.json?" + query + "&signature=" + signature).openConnection();
			if (connection.getResponseCode() != 200)
			{
				listener.onError("currency server answered " + connection.getResponseCode());
				return;
			}
			JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			String transactionId = answer.getString("transaction_id");
			preferences.edit().putString(key, transactionId).commit();
			listener.onCurrency(answer.getDouble("amount"), transactionId);
		}
		catch (Exception e)
		{
			listener.onError(e.toString());
		}
	}
}
