package com.welberex;

import android.app.Application;

/**
 * The game's application: the base that each game's application extends.
 */
public class GameApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
