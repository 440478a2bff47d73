// Stand-in for the VK SDK's VKParameters (com.vk.sdk.api).
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object>
{
	/**
	 * Keys and values in turn, e.g. from("fields", "id").
	 */
	public static VKParameters from(Object... keysAndValues)
	{
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		return params;
	}
}
