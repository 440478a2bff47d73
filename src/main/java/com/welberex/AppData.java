package com.welberex;

import android.content.Context;

/**
 * Holds the game's one PackFilesManager; each Init replaces it with a new one for the context.
 */
public class AppData
{
	private static PackFilesManager m_packFilesManager = null;

	public static void Init(Context context)
	{
		PackFilesManager manager = new PackFilesManager();
		manager.Init(context);
		m_packFilesManager = manager;
	}

	public static PackFilesManager GetPackFilesManager()
	{
		return m_packFilesManager;
	}
}
