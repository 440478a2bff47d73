/*
 * Broadcast receiver that posts the shared local notification under id 311.
 */
package com.evvitra.elki1914.notifications;

public class TimeNotification extends LocalNotification
{
	private int NOTIFICATION_ID = 311;
		
	public int NotificationId()
	{
		return NOTIFICATION_ID;
	}
}
