/*
 * Posts a notification that shows a text message and opens the given intent when tapped. It loads
 * the app logo, scales it to the platform's large-icon height, wraps the intent in a
 * PendingIntent, builds the notification and hands it to NotificationManager. Every call uses the
 * same notification id, so a new message replaces the one still showing.
 */
package com.belnobex.egygamer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belnobex.egygamer.R;

public class NotificationUtils {

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Displays notification based on parameters
     */
    public void showNotificationMessage(String message, Intent intent) {

        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(message))
            return;

        // A fixed id means each call replaces the previous notification instead of adding another.
        int notificationID = 1;
        // The logo is scaled to a square of this height, so both sides use the same dimension.
        final int iconSize = (int) mContext.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo_egygamer);
         icon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, false);

        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request code 0 and creates a
        // new one, so the latest intent's extras are delivered.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The inbox style holds just the one message line, which shows when the notification is
        // expanded.
        NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
        notificationStyle.addLine(message);

        // The v7 builder is a subclass of the v4 builder, so it fits this variable. Auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(mContext)
                .setTicker("ArcadeHub")
                .setWhen(0).setAutoCancel(true)
                .setContentTitle("ArcadeHub")
                .setStyle(notificationStyle)
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.logo_egygamer)
                .setLargeIcon(icon)
                .setContentText(message);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationID, notification);
    }
}
