package com.welberex;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;

import com.azakh.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The game's files: the data folder that downloaded data goes to, the assets, the texture type the
 * GPU takes and the resolution that the screen fits.
 */
public class PackFilesManager
{
	private static final String LOG_TAG = "PackFilesManager";

	// GL extension names of each texture type of texture_compression_types; with none, "uni"
	private static final String[][] TEXTURE_EXTENSIONS = {
		{ "pvr", "GL_IMG_texture_compression_pvrtc" },
		{ "atc", "GL_AMD_compressed_ATC_texture", "GL_ATI_texture_compression_atitc" },
		{ "dxt", "GL_EXT_texture_compression_s3tc", "GL_EXT_texture_compression_dxt1" },
		{ "etc", "GL_OES_compressed_ETC1_RGB8_texture" } };

	private Context m_context = null;
	private String m_dataFolder = null;
	private String m_textureName = null; // null until the GL extensions are known
	private int m_texturesType = 1;
	private String m_resolution = "";
	private String m_displayResolution = "";

	/**
	 * The data folder is the app's folder on the external storage, or its internal one without.
	 */
	public void Init(Context context)
	{
		m_context = context.getApplicationContext();
		File folder = m_context.getExternalFilesDir(null);
		if (folder == null)
			folder = m_context.getFilesDir();
		m_dataFolder = folder.getAbsolutePath() + "/";
	}

	public String GetDataSDFolderForUpdatableResources()
	{
		return m_dataFolder;
	}

	public void PrepareDataDirectory()
	{
		new File(m_dataFolder).mkdirs();
	}

	/**
	 * A data file is named by the last path segment of its URL.
	 */
	public boolean IsNeedFile(String url)
	{
		return !new File(m_dataFolder + Uri.parse(url).getLastPathSegment()).exists();
	}

	public boolean IsDataReady()
	{
		for (String url : ResValuesManager.getUrls(m_context, this))
		{
			if (IsNeedFile(url))
				return false;
		}
		return true;
	}

	/**
	 * The first texture type (in TEXTURE_EXTENSIONS order) whose extension is named.
	 */
	public void SetUpGLExtensionsString(String glExtensions)
	{
		List<String> names = Arrays.asList(glExtensions == null ? new String[0] : glExtensions.trim().split("\\s+"));
		m_textureName = "uni";
		search:
		for (String[] texture : TEXTURE_EXTENSIONS)
		{
			for (int i = 1; i < texture.length; i++)
			{
				if (names.contains(texture[i]))
				{
					m_textureName = texture[0];
					break search;
				}
			}
		}
		m_texturesType = Arrays.asList(m_context.getResources().getStringArray(R.array.texture_compression_types)).indexOf(m_textureName) + 1;
	}

	public String GetTextureName()
	{
		return m_textureName;
	}

	/**
	 * 1-based in texture_compression_types; 1 until the GL extensions are known.
	 */
	public int GetTexturesType()
	{
		return m_texturesType;
	}

	/**
	 * Picks the largest of supported_resolutions ("<long side>x<short side>", small to large) that
	 * the screen holds in either orientation.
	 */
	public boolean SetUpAndCheckResolutions(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		m_displayResolution = metrics.widthPixels + "x" + metrics.heightPixels;
		m_resolution = "";
		for (String resolution : activity.getResources().getStringArray(R.array.supported_resolutions))
		{
			String[] sides = resolution.split("x");
			if (Integer.parseInt(sides[0]) <= longSide && Integer.parseInt(sides[1]) <= shortSide)
				m_resolution = resolution;
		}
		return !m_resolution.isEmpty();
	}

	public String GetResolution()
	{
		return m_resolution;
	}

	public String GetDisplayResolutionString()
	{
		return m_displayResolution;
	}

	/**
	 * The asset in the folder of the assets (null: their root).
	 */
	public AssetFileDescriptor GetAssetFileDescriptor(String name, String folder)
	{
		return GetAssetFileDescriptorByName(folder == null ? name : folder + "/" + name, true);
	}

	/**
	 * A file of that name in the data folder comes first unless fromAssetsOnly; null when missing.
	 */
	public AssetFileDescriptor GetAssetFileDescriptorByName(String name, boolean fromAssetsOnly)
	{
		File file = new File(m_dataFolder + name);
		try
		{
			if (!fromAssetsOnly && file.isFile())
				return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
			return m_context.getAssets().openFd(name);
		}
		catch (IOException e)
		{
			Log.w(LOG_TAG, name + ": " + e);
			return null;
		}
	}

	public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name)
	{
		AssetFileDescriptor afd = GetAssetFileDescriptorByName(name, false);
		return afd != null ? new AssetsFileDescriptorData(afd) : null;
	}

	/**
	 * The language of the current configuration, e.g. "en".
	 */
	public String GetActualLanguage()
	{
		return m_context.getResources().getConfiguration().locale.getLanguage();
	}
}
