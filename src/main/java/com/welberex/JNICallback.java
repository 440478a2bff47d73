package com.welberex;

import android.os.Bundle;

/**
 * A callback of the native engine: InvokeMe hands the result bundle to the native function that
 * the engine gave.
 */
public class JNICallback
{
	private long m_nativeCallback = 0;

	public JNICallback(long nativeCallback)
	{
		m_nativeCallback = nativeCallback;
	}

	public void InvokeMe(Bundle params)
	{
		nativeInvoke(m_nativeCallback, params);
	}

	private native void nativeInvoke(long nativeCallback, Bundle params);
}
