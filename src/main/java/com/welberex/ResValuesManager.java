package com.welberex;

import android.content.Context;

import java.util.ArrayList;

/**
 * Reads the game's settings (resources of the app package) by name. A Java system property of the
 * same name, when set, takes the resource's place, so a run can point a server at this machine.
 */
public class ResValuesManager
{
	/**
	 * A missing setting gives an empty string, never null.
	 */
	public static String getStringValue(Context context, String name)
	{
		String value = System.getProperty(name);
		if (value != null)
			return value;
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : "";
	}

	/**
	 * A missing setting gives false.
	 */
	public static boolean getBoolValue(Context context, String name)
	{
		String value = System.getProperty(name);
		if (value != null)
			return Boolean.parseBoolean(value);
		int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
		return id != 0 && context.getResources().getBoolean(id);
	}

	/**
	 * The URLs of the game data files: each comma-separated name of downloadableDataFiles under the
	 * base URL downloadableDataUrl. For example "a.pak, b.pak" under "http://h/d/" gives
	 * "http://h/d/a.pak" and "http://h/d/b.pak".
	 */
	public static String[] getUrls(Context context, PackFilesManager manager)
	{
		String base = getStringValue(context, "downloadableDataUrl");
		ArrayList<String> urls = new ArrayList<String>();
		for (String name : getStringValue(context, "downloadableDataFiles").split(","))
		{
			if (!name.trim().isEmpty())
				urls.add(base + name.trim());
		}
		return urls.toArray(new String[urls.size()]);
	}

	public static String getHockeyAppId(Context context)
	{
		return getStringValue(context, "hockeyAppId");
	}

	public static String getRemoteUpdatableResourcesFolder(Context context)
	{
		return getStringValue(context, "remoteUpdatableResourcesFolder");
	}

	public static String getWelberexServicesPath(Context context)
	{
		return getStringValue(context, "welberexServicesHttp");
	}

	public static String getWelberexServicesProtocolVersion(Context context)
	{
		return getStringValue(context, "welberexServicesProtocolVersion");
	}

	public static String getOdnoklassnikiAppId(Context context)
	{
		return getStringValue(context, "odnoklassnikiAppId");
	}

	public static String getOdnoklassnikiAppSecret(Context context)
	{
		return getStringValue(context, "odnoklassnikiAppSecret");
	}

	public static String getOdnoklassnikiAppKey(Context context)
	{
		return getStringValue(context, "odnoklassnikiAppKey");
	}

	public static String useLocalDownloadableResources(Context context)
	{
		return getStringValue(context, "useLocalDownloadableResources");
	}

	public static String getAdColonyAppId(Context context)
	{
		return getStringValue(context, "adColonyAppId");
	}

	public static String getAdColonyZoneId(Context context)
	{
		return getStringValue(context, "adColonyZoneId");
	}
}
