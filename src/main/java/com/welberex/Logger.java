/*
 * Passes debug messages straight to Android's log under the tag.
 */
package com.welberex;

import android.util.Log;

public class Logger
{
	public static void Debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
