package com.welberex.socialconnect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.evvitra.elki1914.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welberex.JNICallback;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test support: a local social API (its URL in the given property) that answers each method as
 * told and keeps the last parameters.
 */
class Api implements HttpHandler
{
	final Map<String, String> m_answers = new ConcurrentHashMap<>();
	final Map<String, String> m_asked = new ConcurrentHashMap<>();
	final HttpServer m_server;
	final String m_property;

	Api(String property) throws IOException
	{
		m_server = Host.Serve(this);
		m_property = property;
		System.setProperty(property, Host.BaseUrl(m_server));
	}

	void Stop()
	{
		m_server.stop(0);
		System.clearProperty(m_property);
	}

	static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getRawQuery();
		Scanner body = new Scanner(ex.getRequestBody(), "ISO-8859-1").useDelimiter("\\A");
		String params = query != null ? query : body.hasNext() ? body.next() : "";
		if (!params.startsWith("--"))
			params = URLDecoder.decode(params, "UTF-8");
		String method = ex.getRequestURI().getPath().substring(1);
		if (method.equals("fb.do"))
			method = params.replaceAll(".*\\bmethod=([^&]*).*", "$1");
		m_asked.put(method, params + "&");
		byte[] answer = m_answers.getOrDefault(method, "").getBytes("ISO-8859-1");
		ex.sendResponseHeaders(200, 0);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	/**
	 * The value of the parameter in the last call of the method.
	 */
	String Param(String method, String name)
	{
		return m_asked.get(method).replaceAll(".*?\\b" + name + "=([^&]*)&.*", "$1");
	}

	/**
	 * Makes the call with a new Result and awaits it.
	 */
	static Bundle Ask(Consumer<Result> call) throws InterruptedException
	{
		Result result = new Result();
		call.accept(result);
		return result.Await();
	}

	/**
	 * A JNICallback that keeps what it is given.
	 */
	static class Result extends JNICallback
	{
		Bundle m_bundle;
		int m_count;

		Result()
		{
			super(0);
		}

		@Override
		public void InvokeMe(Bundle params)
		{
			m_bundle = params;
			m_count++;
		}

		/**
		 * Runs the main looper until the result came (at most 5 s).
		 */
		Bundle Await() throws InterruptedException
		{
			for (int i = 0; i < 500 && m_bundle == null; i++)
			{
				Idle();
				Thread.sleep(10);
			}
			return m_bundle;
		}
	}
}
