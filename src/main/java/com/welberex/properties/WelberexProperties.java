package com.welberex.properties;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The maker's properties of the game: the properties file welberex.properties in the assets.
 */
public class WelberexProperties
{
	private static final String FILE_NAME = "welberex.properties";

	private static final Properties m_properties = new Properties();

	public static void loadProperties(Context context)
	{
		try
		{
			InputStream in = context.getAssets().open(FILE_NAME);
			m_properties.load(in);
			in.close();
		}
		catch (IOException e)
		{
			Log.e("WelberexProperties", FILE_NAME + ": " + e);
		}
	}

	/**
	 * A missing property gives an empty string, never null.
	 */
	public static String getProperty(String key)
	{
		return m_properties.getProperty(key, "");
	}
}
