// Stand-in for the VK SDK's VKResponse (com.vk.sdk.api).
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse
{
	/**
	 * The answer as the API gave it.
	 */
	public JSONObject json = null;

	/**
	 * The answer read into the SDK's model (a photo upload: its VKPhotoArray), or null.
	 */
	public Object parsedModel = null;
}
