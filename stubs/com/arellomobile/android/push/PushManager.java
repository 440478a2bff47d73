package com.arellomobile.android.push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Pushwoosh's PushManager: registration with the push service, tags and the stats
 * of opened pushes. It has no push server: it keeps what it was told.
 */
public class PushManager
{
	/** The extra of an intent that opens a push: the push's message. */
	public static final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";

	private static final PushManager s_instance = new PushManager();

	public String m_appId = null;
	public String m_senderId = null;
	public String m_openedPush = null;
	public final Map<String, Object> m_tags = new HashMap<String, Object>();

	public static PushManager getInstance(Context context)
	{
		return s_instance;
	}

	public void register(String appId, String senderId)
	{
		m_appId = appId;
		m_senderId = senderId;
		m_openedPush = null;
		m_tags.clear();
	}

	public void pushOpened(String message)
	{
		m_openedPush = message;
	}

	public void sendTags(Map<String, Object> tags)
	{
		m_tags.putAll(tags);
	}
}
