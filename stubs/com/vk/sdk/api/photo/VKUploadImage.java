// Stand-in for the VK SDK's VKUploadImage (com.vk.sdk.api.photo).
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class VKUploadImage
{
	private final Bitmap m_image;

	public VKUploadImage(Bitmap image, VKImageParameters parameters)
	{
		m_image = image;
	}

	/**
	 * The image as a PNG file, as the only parameters the game asks for (pngImage) want it.
	 */
	public byte[] GetPng()
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		m_image.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}
}
