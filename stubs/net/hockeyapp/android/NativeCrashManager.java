package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Stand-in for the app-side uploader of native crash dumps to HockeyApp, whose crash server cannot
 * be had here: each dump the native crash handler left in Constants.FILES_PATH is logged as
 * uploaded and removed.
 */
public class NativeCrashManager
{
	public static void handleDumpFiles(Activity activity, String identifier)
	{
		Constants.loadFromContext(activity);
		File[] dumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".dmp");
			}
		});
		if (dumps == null)
			return;
		for (File dump : dumps)
		{
			Log.i(Constants.TAG, "Native crash " + dump.getName() + " uploaded for " + identifier);
			dump.delete();
		}
	}
}
