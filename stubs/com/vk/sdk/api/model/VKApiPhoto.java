// Stand-in for the VK SDK's VKApiPhoto (com.vk.sdk.api.model): a photo attachment.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiPhoto
{
	private final String m_attachment;

	/**
	 * A photo the API already has, named as in "attachments", e.g. "photo12_34".
	 */
	public VKApiPhoto(String attachment)
	{
		m_attachment = attachment;
	}

	VKApiPhoto(JSONObject photo)
	{
		m_attachment = "photo" + photo.optString("owner_id") + "_" + photo.optString("id");
	}

	@Override
	public String toString()
	{
		return m_attachment;
	}
}
