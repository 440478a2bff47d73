/*
 * Gathers app settings into one Bundle for AppProperties callers. The constructor copies string
 * resources named in KEYS, then adds the app version and device id from the activity. The texture
 * compression type is added later, on the first Properties or PropertiesKeys call, from the pack
 * files manager or the default. PropertiesValues reads the same bundle, so its values line up
 * index by index with PropertiesKeys.
 */
package com.evvitra.elki1914.properties;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welberex.AppData;
import com.welberex.AppProperties;
import com.evvitra.elki1914.FirsActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirsProperties implements AppProperties
{
	private final static String DEFAULT_TEXTURE_COMPRESSION_TYPE = "uni";
	
	private final static String APP_VERSION_KEY = "app.version";
	private final static String DEVICE_ID_KEY = "device.id";
	
	private FirsActivity m_activity = null;
	private Bundle m_properties = null;
	
	/**
	 * Maps string resource names (left) to the property keys they are stored under (right).
	 */
	private final static Map<String, String> KEYS = new HashMap<String, String>()
	{
		{
			put("welberexServicesHttp", "services.path");
			put("welberexServicesProtocolVersion", "services.protocol.version");
			
			put("downloadableServicesHttp", "downloadable.services.path");
			put("downloadableAppId", "downloadable.app.id");
			put("downloadableResourcesVersion", "downloadable.resources.version");
		}
	};
	
	private static final String TEXTURE_COMPRESSION_TYPE_KEY = "texture.compression.type";
	
	public FirsProperties(FirsActivity activity)
	{
		m_activity = activity;
		
		m_properties = new Bundle();
		
		String value = "";
		for (String key : KEYS.keySet())
		{
			value = StringValue(key);
			// An empty resource leaves the property key absent rather than storing an empty
			// string.
			if (!value.isEmpty())
				m_properties.putString(KEYS.get(key), value); 
		}
		m_properties.putString(APP_VERSION_KEY, AppVersion());
		m_properties.putString(DEVICE_ID_KEY, UniqueId());
	}

	@Override
	public Bundle Properties()
	{
		// Added only once, so later calls keep the first value even if the pack texture name
		// changes.
		if (!CheckTextureCompressionType())
			m_properties.putString(TEXTURE_COMPRESSION_TYPE_KEY, TextureCompressionType());

		return m_properties;
	}
	
	@Override
	public String[] PropertiesKeys()
	{
		if (!CheckTextureCompressionType())
			m_properties.putString(TEXTURE_COMPRESSION_TYPE_KEY, TextureCompressionType());
		
		// Bundle key order is not fixed, so callers should pair keys and values by index, not by
		// position meaning.
		Set<String> keys = m_properties.keySet();
		return keys.toArray(new String[keys.size()]);
	}
	
	@Override
	public String[] PropertiesValues()
	{
		// Calls PropertiesKeys so the texture key is present before values are read.
		String[] keys = PropertiesKeys();
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			values[i] = m_properties.getString(keys[i]);
		}
		
		return values;
	}

    private String StringValue(String stringId)
    {
    	if (m_activity != null)
    	{	
			int id = m_activity.getResources().getIdentifier(stringId, "string", m_activity.getPackageName());
			
			String value = m_activity.getResources().getString(id);
			if (value != null)
				return value;
    	}
		
		return "";
    }
    
    private String AppVersion()
    {
    	String version = "";
    	if (m_activity != null)
    	{
    		try 
    		{
    			PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
    			version = pInfo.versionName;
    		}
    		catch (PackageManager.NameNotFoundException e) 
    		{
    			// On failure the version stays "".
    			e.printStackTrace();
    		}
    	}
		
		return version;
    }
    
    private Boolean CheckTextureCompressionType()
    {
    	if (m_properties == null)
    		return false;
    	
    	return m_properties.getString(TEXTURE_COMPRESSION_TYPE_KEY) != null;
    }
    
    private String TextureCompressionType()
    {
    	// For example, a null or "" texture name yields "uni", while any other name is used as it
    	// is.
    	String textureCompressionType = DEFAULT_TEXTURE_COMPRESSION_TYPE;

		String cfg = AppData.GetPackFilesManager().GetTextureName();
		if (cfg != null && !cfg.isEmpty())
			textureCompressionType = cfg;
	    
		return textureCompressionType;
    }
    
    private String UniqueId()
    {
    	// Without an activity the device id is stored as "".
    	return m_activity != null ? m_activity.GetUniqueId() : "";
    }
}
