package com.welberex.platform;

import android.content.Context;

/**
 * The platform layer the game runs on, for the application's context.
 */
public class AwPlatform
{
	private Context m_context = null;

	public AwPlatform(Context context)
	{
		m_context = context;
	}
}
