package com.evvitra.elki1914;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: does the host's part for the game under Robolectric (install, start) and serves
 * test input over HTTP on this machine.
 */
public final class Host
{
	/**
	 * Grants every permission the manifest asks for, as an install does.
	 */
	public static void GrantPermissions() throws PackageManager.NameNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		Shadows.shadowOf(app).grantPermissions(permissions);
	}

	/**
	 * Starts FirsActivity through onCreate, onStart and onResume, its window shown, on a device
	 * that lets the screen rotate.
	 */
	public static ActivityController<FirsActivity> Start() throws PackageManager.NameNotFoundException
	{
		GrantPermissions();
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		return Robolectric.buildActivity(FirsActivity.class).setup();
	}

	/**
	 * Serves every request with the handler on 127.0.0.1 at a free port; see BaseUrl.
	 */
	public static HttpServer Serve(HttpHandler handler) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String BaseUrl(HttpServer server)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
