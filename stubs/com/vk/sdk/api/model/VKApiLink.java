// Stand-in for the VK SDK's VKApiLink (com.vk.sdk.api.model): a link attachment.
package com.vk.sdk.api.model;

public class VKApiLink
{
	private final String m_url;

	public VKApiLink(String url)
	{
		m_url = url;
	}

	/**
	 * As the API takes it in "attachments": the URL.
	 */
	@Override
	public String toString()
	{
		return m_url;
	}
}
