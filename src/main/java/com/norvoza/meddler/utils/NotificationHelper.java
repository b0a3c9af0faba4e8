/*
 * Builds notifications and posts them through NotificationManager, each under an id the caller
 * gives, so a later post with the same id replaces the earlier one. The card method fills a custom
 * layout and uses it for both the collapsed and the expanded view. The simple method posts a title
 * and text with an optional Retry action. Both return the builder after the notification has
 * already been posted.
 */
package com.norvoza.meddler.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.norvoza.meddler.R;
import com.norvoza.meddler.models.CardModel;

public class NotificationHelper {
    public static NotificationCompat.Builder createNotificationBigStyle(Context context, int notificationId, CardModel card, Bitmap image, boolean autoCancel, PendingIntent pIntent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.default_card);

        remoteViews.setTextViewText(R.id.tv_default_card_title, card.getTitle());
        remoteViews.setTextViewText(R.id.tv_default_card_description, card.getDescription());
        remoteViews.setTextViewText(R.id.tv_default_card_site_name, card.getSiteName());
        // A null image is passed straight through; CardService does this when the card has no
        // image URL.
        remoteViews.setImageViewBitmap(R.id.iv_default_card, image);

        // Without a PendingIntent the layout's open button does nothing when tapped.
        if (pIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.btn_default_card_open, pIntent);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContent(remoteViews);
        mBuilder.setAutoCancel(autoCancel);

        Notification notification = mBuilder.build();
        // Assigned after build so the expanded view shows the same card layout as the collapsed
        // content.
        notification.bigContentView = remoteViews;

        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(notificationId, notification);
        return mBuilder;
    }

    public static NotificationCompat.Builder createSimpleNotification(Context context, int notificationId, String title, String content, boolean autoCancel, PendingIntent pIntent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content);
        mBuilder.setAutoCancel(autoCancel);

        if (pIntent != null) {
            // The intent goes on the action, not on the notification body, so only tapping Retry
            // fires it.
            mBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_retry, "Retry", pIntent));
        }

        Notification notification = mBuilder.build();

        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(notificationId, notification);
        return mBuilder;
    }
}
