/*
 * Posts a notification when an alarm broadcast arrives, taking its ticker, title and text from the
 * intent's "message" and "title" extras. Subclasses only override NotificationId, which sets both
 * the notification id and the pending intent request code.
 */
package com.evvitra.elki1914.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evvitra.elki1914.R;

public class LocalNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.d("NOTIFY", "LocalNotification onReceive");
    	
		// fixme: need to distingish notification by id or other parameter
		int notificationId = NotificationId();
		
    	NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(context).
    											setSmallIcon(R.drawable.icon).
                								setAutoCancel(true).
                								setTicker(intent.getStringExtra("message")).
                								setContentTitle(intent.getStringExtra("title")).
                								setContentText(intent.getStringExtra("message"));
    	Intent notificationIntent = new Intent();
        // Builds the class name from the package name plus a fixed suffix, so a tap opens that
        // activity.
        notificationIntent.setClassName(context, context.getPackageName() + ".FirsActivity");        
        // The id doubles as the request code, and FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(
            context, notificationId, 
            notificationIntent, 
            PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting an id replaces the shown notification, so time and energy notifications
        // coexist but repeats of one type overwrite each other.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
    
	/**
	 * Base id, overridden by subclasses.
	 */
	public int NotificationId()
	{
		return 0;
	}
}
