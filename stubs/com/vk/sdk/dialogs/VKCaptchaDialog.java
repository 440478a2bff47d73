// Stand-in for the VK SDK's VKCaptchaDialog (com.vk.sdk.dialogs).
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog
{
	public VKCaptchaDialog(VKError captchaError)
	{
	}

	/**
	 * The stand-in's requests never ask for a captcha, so there is nothing to show.
	 */
	public void show()
	{
	}
}
