// Stand-in for the VK SDK's VKAccessToken (com.vk.sdk).
package com.vk.sdk;

public class VKAccessToken
{
	public final String accessToken;

	VKAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}
}
