// Stand-in for the VK SDK's VKAttachments (com.vk.sdk.api.model).
package com.vk.sdk.api.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class VKAttachments extends ArrayList<Object>
{
	/**
	 * As the API takes it: the attachments, comma-separated.
	 */
	@Override
	public String toString()
	{
		return TextUtils.join(",", this);
	}
}
