// Stand-in for the Odnoklassniki Android SDK (ru.ok.android.sdk.Odnoklassniki): API calls are real
// HTTP requests to the base URL of the system property "odnoklassnikiApiUrl"; sign-in just grants a
// token, kept in the app's preferences.
package ru.ok.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Odnoklassniki
{
	private static final String PREFERENCES = "odnoklassniki";
	private static final String TOKEN = "access_token";

	private final Context m_context;
	private final String m_appSecret;
	private final String m_appKey;
	private OkTokenRequestListener m_listener = null;

	private Odnoklassniki(Context context, String appSecret, String appKey)
	{
		m_context = context;
		m_appSecret = appSecret;
		m_appKey = appKey;
	}

	/**
	 * appId is ignored in this stub, unlike the Odnoklassniki SDK, which uses it to identify the
	 * app when signing in.
	 */
	public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey)
	{
		return new Odnoklassniki(context, appSecret, appKey);
	}

	public void setTokenRequestListener(OkTokenRequestListener listener)
	{
		m_listener = listener;
	}

	public void removeTokenRequestListener()
	{
		m_listener = null;
	}

	public boolean hasAccessToken()
	{
		return GetToken() != null;
	}

	/**
	 * Grants a new token and tells the listener, later on the main thread, as the sign-in screen
	 * would.
	 */
	public void requestAuthorization(Context context, boolean webOnly, String... permissions)
	{
		// webOnly and permissions are ignored here, no sign-in screen is shown, and onError and
		// onCancel are never called.
		final String token = SetToken(context);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_listener != null)
					m_listener.onSuccess(token);
			}
		});
	}

	public void clearTokens(Context context)
	{
		context.getSharedPreferences(PREFERENCES, 0).edit().remove(TOKEN).commit();
	}

	public void refreshToken(Context context)
	{
		// The stored token is replaced with a new random one, without asking any server as the SDK
		// does.
		SetToken(context);
	}

	/**
	 * Calls the API method with the parameters, the app key, the token and the signature the API
	 * asks for; returns the body of the answer.
	 */
	public String request(String method, Map<String, String> params, String httpMethod) throws IOException
	{
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		all.put("method", method);
		all.put("application_key", m_appKey);
		String token = GetToken();
		StringBuilder signed = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet())
		{
			signed.append(entry.getKey()).append('=').append(entry.getValue());
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
		}
		if (token != null)
		{
			signed.append(Md5(token + m_appSecret));
			query.append("access_token=").append(URLEncoder.encode(token, "UTF-8")).append('&');
		}
		query.append("sig=").append(Md5(signed.toString()));
		String base = System.getProperty("odnoklassnikiApiUrl", "https://api.ok.ru/");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "fb.do?" + query).openConnection();
		connection.setRequestMethod(httpMethod.toUpperCase());
		InputStream in = connection.getInputStream();
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			return body.toString("UTF-8");
		}
		finally
		{
			in.close();
			connection.disconnect();
		}
	}

	private String GetToken()
	{
		return m_context.getSharedPreferences(PREFERENCES, 0).getString(TOKEN, null);
	}

	private static String SetToken(Context context)
	{
		String token = UUID.randomUUID().toString();
		context.getSharedPreferences(PREFERENCES, 0).edit().putString(TOKEN, token).commit();
		return token;
	}

	private static String Md5(String text) throws IOException
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
