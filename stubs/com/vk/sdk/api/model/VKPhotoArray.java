// Stand-in for the VK SDK's VKPhotoArray (com.vk.sdk.api.model).
package com.vk.sdk.api.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class VKPhotoArray extends ArrayList<VKApiPhoto>
{
	/**
	 * The photos of an API answer's "response" array.
	 */
	public VKPhotoArray(JSONArray photos)
	{
		for (int i = 0; i < photos.length(); ++i)
			add(new VKApiPhoto(photos.optJSONObject(i)));
	}
}
