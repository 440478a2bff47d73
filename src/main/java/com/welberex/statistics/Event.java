package com.welberex.statistics;

import java.util.Map;

/**
 * One statistics event of a session; the time stamp is in seconds since 1970.
 */
public class Event
{
	private String m_name;
	private long m_timeStamp;
	private String m_sessionID;
	private Map<String, String> m_params;

	public Event(String name, String sessionID, Map<String, String> params)
	{
		m_name = name;
		m_timeStamp = System.currentTimeMillis() / 1000;
		m_sessionID = sessionID;
		m_params = params;
	}

	public String getName() { return m_name; }
	public long getTimeStamp() { return m_timeStamp; }
	public String getSessionID() { return m_sessionID; }
	public Map<String, String> getParams() { return m_params; }
}
