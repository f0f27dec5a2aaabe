/*
 * Builds a sound-and-vibrate notification whose title, ticker and body come from the caller, with
 * the ticker text doubling as the content text.
 */
package com.drarorel.dossier.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationFactory
{

	public static Notification create(Context context, int iconId,
			CharSequence contentTitle, CharSequence ticker, PendingIntent intent)
	{
		Notification notification;

		Notification.Builder builder = new Notification.Builder(context);
		builder.setAutoCancel(true).setTicker(ticker)
				.setContentTitle(contentTitle).setContentText(ticker)
				.setContentIntent(intent).setSmallIcon(iconId).setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);

		// Flagged ongoing as well as auto-cancel, so the user cannot swipe it away and it is
		// dismissed by tapping it, which fires the given intent.
		notification = builder.setOngoing(true).getNotification();

		return notification;

	}
}
