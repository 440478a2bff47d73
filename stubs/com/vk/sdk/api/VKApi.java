// Stand-in for the VK SDK's VKApi (com.vk.sdk.api): the API methods the game calls.
package com.vk.sdk.api;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKApi
{
	public static Section users()
	{
		return new Section("users");
	}

	public static Section friends()
	{
		return new Section("friends");
	}

	public static Section wall()
	{
		return new Section("wall");
	}

	public static Section groups()
	{
		return new Section("groups");
	}

	/**
	 * Uploads the image for a wall post of the user (0: the one signed in) or group (0: none); the
	 * answer's parsedModel is the saved VKPhotoArray.
	 */
	public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId)
	{
		VKParameters params = new VKParameters();
		if (userId != 0)
			params.put("user_id", userId);
		if (groupId != 0)
			params.put("group_id", groupId);
		return new VKRequest("photos.saveWallPhoto", params, image);
	}

	/**
	 * The methods of one section of the API.
	 */
	public static class Section
	{
		private final String m_name;

		Section(String name)
		{
			m_name = name;
		}

		public VKRequest get(VKParameters params)
		{
			return new VKRequest(m_name + ".get", params);
		}

		public VKRequest post(VKParameters params)
		{
			return new VKRequest(m_name + ".post", params);
		}

		public VKRequest join(VKParameters params)
		{
			return new VKRequest(m_name + ".join", params);
		}
	}
}
