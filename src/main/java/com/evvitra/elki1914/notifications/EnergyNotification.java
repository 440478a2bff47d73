/*
 * Broadcast receiver that posts the shared local notification under id 312.
 */
package com.evvitra.elki1914.notifications;

public class EnergyNotification extends LocalNotification
{
	private int NOTIFICATION_ID = 312;
		
	public int NotificationId()
	{
		return NOTIFICATION_ID;
	}
}
