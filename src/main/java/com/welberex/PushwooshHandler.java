package com.welberex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.arellomobile.android.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Pushwoosh for the game activity: registers on create, takes pushes that arrive while the game is
 * in front (between resume and pause) and pushes that open it, and tags purchases.
 */
public class PushwooshHandler
{
	private Activity m_activity;
	private String m_appId;
	private String m_senderId;

	private BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CheckMessage(intent);
		}
	};

	public PushwooshHandler(Activity activity, String appId, String senderId)
	{
		m_activity = activity;
		m_appId = appId;
		m_senderId = senderId;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		PushManager.getInstance(m_activity).register(m_appId, m_senderId);
		CheckMessage(m_activity.getIntent());
	}

	public void onResume()
	{
		m_activity.registerReceiver(m_receiver, new IntentFilter(m_activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE"));
	}

	public void onPause()
	{
		m_activity.unregisterReceiver(m_receiver);
	}

	public void OnNewIntent(Intent intent)
	{
		CheckMessage(intent);
	}

	public void ReportPurchaseInfo(String price)
	{
		Map<String, Object> tags = new HashMap<String, Object>();
		tags.put("PurchasePrice", price);
		PushManager.getInstance(m_activity).sendTags(tags);
	}

	/**
	 * A push is handled once: its extra is removed from the intent that brought it.
	 */
	private void CheckMessage(Intent intent)
	{
		if (intent == null || !intent.hasExtra(PushManager.PUSH_RECEIVE_EVENT))
			return;
		String message = intent.getStringExtra(PushManager.PUSH_RECEIVE_EVENT);
		Log.d("Pushwoosh", "push opened: " + message);
		PushManager.getInstance(m_activity).pushOpened(message);
		intent.removeExtra(PushManager.PUSH_RECEIVE_EVENT);
	}
}
