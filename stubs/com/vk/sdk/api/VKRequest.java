// Stand-in for the VK SDK's VKRequest (com.vk.sdk.api): calls the API method over HTTP at the base
// URL of the system property "vkontakteApiUrl", with the token of the session.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VKRequest
{
	private static final String API_VERSION = "5.131";
	static final Handler s_main = new Handler(Looper.getMainLooper());

	private final String m_method;
	private final VKParameters m_params;
	private final VKUploadImage m_image;

	/**
	 * Kept for the game's sake; the stand-in always calls the base URL as set.
	 */
	public boolean secure = true;

	public VKRequest(String method, VKParameters params)
	{
		this(method, params, null);
	}

	VKRequest(String method, VKParameters params, VKUploadImage image)
	{
		m_method = method;
		m_params = params != null ? params : new VKParameters();
		m_image = image;
	}

	public void addExtraParameter(String key, Object value)
	{
		m_params.put(key, value);
	}

	/**
	 * Sends the request off the main thread; the listener hears the answer on the main thread.
	 */
	public void executeWithListener(final VKRequestListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Object answer = Send();
				s_main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (answer instanceof VKError)
							listener.onError((VKError) answer);
						else
							listener.onComplete((VKResponse) answer);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs the request on this thread: the VKResponse, or the VKError. A photo is first uploaded to
	 * the server the API names, then saved with what that server answered.
	 */
	Object Send()
	{
		try
		{
			VKResponse response = new VKResponse();
			if (m_image != null)
			{
				String uploadUrl = Call("photos.getWallUploadServer", m_params).getJSONObject("response").getString("upload_url");
				JSONObject uploaded = new JSONObject(Read(Upload(uploadUrl, m_image.GetPng())));
				for (Iterator<String> keys = uploaded.keys(); keys.hasNext(); )
				{
					String key = keys.next();
					m_params.put(key, uploaded.get(key));
				}
			}
			response.json = Call(m_method, m_params);
			if (m_image != null)
				response.parsedModel = new VKPhotoArray(response.json.getJSONArray("response"));
			return response;
		}
		catch (VKError error)
		{
			return error;
		}
		catch (Exception e)
		{
			return new VKError(VKError.VK_REQUEST_HTTP_FAILED, e.toString());
		}
	}

	private static JSONObject Call(String method, Map<String, Object> params) throws Exception
	{
		StringBuilder form = new StringBuilder("v=" + API_VERSION);
		String token = VKSdk.GetAccessToken();
		if (token != null)
			form.append("&access_token=").append(URLEncoder.encode(token, "UTF-8"));
		for (Map.Entry<String, Object> entry : params.entrySet())
			form.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("vkontakteApiUrl", "https://api.vk.com/method/") + method).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		JSONObject json = new JSONObject(Read(connection));
		JSONObject error = json.optJSONObject("error");
		if (error != null)
		{
			VKError apiError = new VKError(VKError.VK_API_ERROR, "API error");
			apiError.apiError = new VKError(error.optInt("error_code"), error.optString("error_msg"));
			throw apiError;
		}
		return json;
	}

	private static HttpURLConnection Upload(String url, byte[] png) throws IOException
	{
		String boundary = "----VKUpload" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"image.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		out.write(png);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return connection;
	}

	private static String Read(HttpURLConnection connection) throws IOException
	{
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

	/**
	 * This stub sends each request once and never calls attemptFailed or onProgress. The VK SDK
	 * reports retried attempts and upload progress through these two.
	 */
	public abstract static class VKRequestListener
	{
		public void onComplete(VKResponse response)
		{
		}

		public void onError(VKError error)
		{
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
		{
		}

		public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal)
		{
		}
	}

	public enum VKProgressType
	{
		Sending, Receiving
	}
}
