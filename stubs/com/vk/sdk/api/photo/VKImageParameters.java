// Stand-in for the VK SDK's VKImageParameters (com.vk.sdk.api.photo).
package com.vk.sdk.api.photo;

public class VKImageParameters
{
	public static VKImageParameters pngImage()
	{
		return new VKImageParameters();
	}
}
