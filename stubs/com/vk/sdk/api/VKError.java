// Stand-in for the VK SDK's VKError (com.vk.sdk.api).
package com.vk.sdk.api;

/**
 * A failed request: VK_API_ERROR with the API's own error in apiError, or VK_REQUEST_HTTP_FAILED
 * when no usable answer came.
 */
public class VKError extends Exception
{
	public static final int VK_API_ERROR = -101;
	public static final int VK_REQUEST_HTTP_FAILED = -105;

	public int errorCode;
	public String errorMessage;
	public VKError apiError = null;

	public VKError(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString()
	{
		return "VKError " + errorCode + ": " + errorMessage + (apiError != null ? " (" + apiError + ")" : "");
	}
}
