// Stand-in for the VK SDK's VKSdkListener (com.vk.sdk).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Hears the session's events, on the main thread.
 */
public abstract class VKSdkListener
{
	public abstract void onCaptchaError(VKError captchaError);

	public abstract void onTokenExpired(VKAccessToken expiredToken);

	public abstract void onAccessDenied(VKError authorizationError);

	public abstract void onReceiveNewToken(VKAccessToken newToken);

	public abstract void onAcceptUserToken(VKAccessToken token);
}
