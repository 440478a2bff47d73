package com.welberex;

/**
 * The engine's way back to the activity: the one instance holds the current game activity.
 */
public class NativeCallsReciever
{
	private static NativeCallsReciever m_instance = null;

	private GameActivity m_activity = null;

	public static NativeCallsReciever Instance(GameActivity activity)
	{
		if (m_instance == null)
			m_instance = new NativeCallsReciever();
		m_instance.m_activity = activity;
		return m_instance;
	}

	public GameActivity Activity()
	{
		return m_activity;
	}
}
