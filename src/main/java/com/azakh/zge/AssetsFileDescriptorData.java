package com.azakh.zge;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;

/**
 * What the engine reads an asset through: an open descriptor, where the asset starts in it and its
 * length in bytes.
 */
public class AssetsFileDescriptorData
{
	public final FileDescriptor m_descriptor;
	public final long m_startOffset;
	public final long m_length;
	// Held so the descriptor stays open as long as this object lives
	private final AssetFileDescriptor m_assetFileDescriptor;

	public AssetsFileDescriptorData(AssetFileDescriptor afd)
	{
		m_assetFileDescriptor = afd;
		m_descriptor = afd.getFileDescriptor();
		m_startOffset = afd.getStartOffset();
		m_length = afd.getLength();
	}
}
