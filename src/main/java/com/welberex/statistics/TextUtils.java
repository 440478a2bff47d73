package com.welberex.statistics;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing as the statistics server (PHP) does it.
 */
public class TextUtils
{
	/**
	 * The raw 16 bytes of the MD5 of the UTF-8 text, as PHP's md5($s, true).
	 */
	public static byte[] getPHPBinaryMD5(String s)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Standard Base64 on one line, as PHP's base64_encode.
	 */
	public static String getPHPBase64String(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
