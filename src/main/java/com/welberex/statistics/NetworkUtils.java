/*
 * Reports device connectivity and sends statistics events as HTTP GET requests through one shared,
 * pooled client. Each request URL packs the event fields as encoded key:value pairs and adds a
 * hash derived from the app secret and app id. configureHttpClientManager must run before
 * sendEvent, because httpGet uses the static client, which is null until then. An event counts as
 * delivered only when the server answers 204.
 */
package com.welberex.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
	public static final String NETWORK_STATUS_KEY = "networkStatus";
	
	/**
	 * Default endpoint, used unless the system property welberexStatisticsHttp is set.
	 */
	private static final String BASE_URL = "http://logevent.f2p.services.publisher.example/";
	
	private static final String EVENT_NAME_KEY = "event";
	private static final String PLATFORM_KEY = "plfm";
	private static final String TIMESTAMP_KEY = "timestamp";
	private static final String USER_ID_KEY = "userId";
	private static final String SESSION_ID_KEY = "sessionId";
	private static final String MD5_KEY = "md5";

	private static final String PLATFORM_ANDROID = "android";

	/**
	 * Shared by all threads; assigned only by configureHttpClientManager.
	 */
	private static HttpClient threadSafeHttpClient;

	/**
	 * Both timeouts are in milliseconds, so five seconds each.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 5000;

	private static final String TAG = "WelberexStat.NetworkUtils";

	public enum NetworkStatus {
        ONLINE, OFFLINE
    }
	
	public static NetworkStatus getNetworkStatus(Context context) {
		return isNetworkAvailable(context) ? NetworkStatus.ONLINE: NetworkStatus.OFFLINE;
	}
	
	/**
	 * A network that is still connecting counts as available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		
		// if no network is available networkInfo will be null otherwise check is we are connected
		if (activeNetwork != null) {
			return activeNetwork.isConnectedOrConnecting();
		} else {
			return false;
		}
	}
	
	public static void configureHttpClientManager() {
		HttpParams params = new BasicHttpParams();
		// The connection pool allows up to 100 connections in total across all routes.
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the plain http scheme on port 80 is registered with this client.
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params,schemeRegistry);

		threadSafeHttpClient = new DefaultHttpClient(clientConnectionManager, params);
	}

	/**
	 * Returns false both when the request failed (null response) and when the status was not 204.
	 */
	public static boolean sendEvent(Context context, String appID, String appSecret, String userId, Event event) {
		String url = getUrlForEvent(context, appID, appSecret, userId, event);

		HttpResponse response = httpGet(url);

		if (isResponseOK(response)) {
			return true;
		} else {
			return false;
		}
	}

	private static String getUrlForEvent(Context context, String AppID, String AppSecret, String userId, Event event) {
		StringBuilder urlStringBuilder = new StringBuilder("");
		// For app id "42" and event "start", the URL reads base +
		// "42.log?event:start;plfm:android;timestamp:…;userId:…;sessionId:…;". Each value is
		// Uri-encoded, and semicolons separate the pairs.
		urlStringBuilder.append(System.getProperty("welberexStatisticsHttp", BASE_URL)).append(AppID).append(".log?").append(EVENT_NAME_KEY + ":" + Uri.encode(event.getName()) + ";")
			.append(PLATFORM_KEY + ":" + PLATFORM_ANDROID + ";")
			.append(TIMESTAMP_KEY + ":" + Uri.encode(String.valueOf(event.getTimeStamp())) + ";")
			.append(USER_ID_KEY + ":" + Uri.encode(userId) + ";")
			.append(SESSION_ID_KEY + ":" + Uri.encode(event.getSessionID()) + ";");
		
		// Extra parameters follow the fixed fields in the map's iteration order, with both keys
		// and values encoded.
		if(event.getParams() != null){
			for (Map.Entry<String, String> mapEntry: event.getParams().entrySet()) {
				urlStringBuilder.append(Uri.encode(mapEntry.getKey()) + ":" + Uri.encode(mapEntry.getValue()) + ";");
			}
		}
	
		// The hash covers only the secret and the app id, so it is the same for every event of an
		// app. For example, secret "s" and app "42" hash "s/42.log".
		urlStringBuilder.append("&" + MD5_KEY + "=" + getHash(AppSecret + "/" + AppID + ".log"));

		String url = urlStringBuilder.toString();

		return url;
	}

	/**
	 * Base64 of the 16-byte MD5 digest is 24 characters ending in "=="; swapping + and / for - and
	 * _ and dropping the padding leaves 22 URL-safe characters.
	 */
	private static String getHash(String input) {
		return TextUtils.getPHPBase64String(TextUtils.getPHPBinaryMD5(input)).replace("+", "-").replace("/", "_").replace("=", "");
	}

	/**
	 * Returns null after logging any of the listed exceptions. Other runtime exceptions, such as
	 * the one from calling this before the client is configured, propagate to the caller.
	 */
	private static HttpResponse httpGet(String url)	{

		try {
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = threadSafeHttpClient.execute(request);
			// Only the status is read: the body is consumed so the connection goes back to the pool.
			if (httpResponse.getEntity() != null)
				httpResponse.getEntity().consumeContent();

			return httpResponse;
		} catch (IllegalArgumentException exception) {
			Log.e(TAG, "Could not send create request to server: uri is invalid");
		} catch (ConnectTimeoutException exception) {
			Log.e(TAG, "Could not get response from server: connection timed out");
		} catch (SocketTimeoutException exception) {
			Log.e(TAG, "Could not get response from server: socket timed out");
		} catch (IOException exception) {
			Log.e(TAG, "Could not get response from server");
		} catch (IllegalStateException exception) {
			Log.e(TAG, "Could not get response from server: " + exception.getMessage());
		} catch (SecurityException exception) {
			Log.e(TAG, "Could not initialize request: " + exception.getMessage());
		}

		return null;
	}

	private static boolean isResponseOK(HttpResponse httpResponse) {
		// Only 204 No Content counts as success. Any other status, 200 included, is logged with
		// its reason phrase and reported as failure.
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 204) {
			return true;
		} else {
			if (httpResponse != null) {
				StatusLine statusLine = httpResponse.getStatusLine();
				Log.e(TAG, "Got bad response from server. Status: " + statusLine.getStatusCode() + ", reason: " + statusLine.getReasonPhrase());
			}

			return false;
		}
	}
}
