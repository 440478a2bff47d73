package com.welberex;

import android.os.Bundle;

/**
 * The application's properties for the engine. Keys and values line up index for index.
 */
public interface AppProperties
{
	Bundle Properties();

	String[] PropertiesKeys();

	String[] PropertiesValues();
}
