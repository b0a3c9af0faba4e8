/*
 * Fetches a preview card for one URL in the background and shows it as a notification.
 * launchCardService packs the URL, contact, retry flag and notification id into an intent.
 * onHandleIntent posts a progress notification and asks NetworkHelper.loadCard for the card; on
 * success, displayNotification replaces that notification with a card layout that opens
 * BrowsingActivity. On failure the same id gets a message with a Retry action, whose intent
 * re-enters this service with the retry flag set and the id carried over.
 */
package com.norvoza.meddler.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norvoza.meddler.R;
import com.norvoza.meddler.models.CardModel;
import com.norvoza.meddler.presentation.home.views.activities.BrowsingActivity;
import com.norvoza.meddler.utils.NetworkHelper;
import com.norvoza.meddler.utils.NotificationHelper;

import java.util.Random;

public class CardService extends IntentService {
    /**
     * Extra keys shared by launchCardService, onHandleIntent and the retry intent built there; all
     * three must use the same keys.
     */
    public static final String INTENT_URL = "intent_url_received";
    public static final String INTENT_CONTACT = "intent_contact";
    public static final String INTENT_IS_RETRY = "intent_is_retry";
    public static final String INTENT_NOTIFICATION_ID = "intent_last_notification_id";
    /**
     * Set at the start of each onHandleIntent and read later by that run's loader callback and
     * Glide target.
     */
    private int notificationId;
    private String botName;

    /**
     * contact becomes the card's author. Fresh runs pass false and -1; only the retry intent
     * passes true, together with the id of the notification to reuse.
     */
    public static void launchCardService(Context context, String url, String contact, boolean isRetry, int notificationId) {
        Intent intent = new Intent(context, CardService.class);
        intent.putExtra(CardService.INTENT_URL, url);
        intent.putExtra(CardService.INTENT_CONTACT, contact);
        intent.putExtra(CardService.INTENT_IS_RETRY, isRetry);
        intent.putExtra(CardService.INTENT_NOTIFICATION_ID, notificationId);
        context.startService(intent);
    }

    public CardService() {
        super("CardService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        botName = getString(R.string.meddler_bot);
        // New id per fresh intent, in 0..999. Two runs can draw the same id and replace each
        // other's notification.
        notificationId = new Random().nextInt(1000);
        // Missing extras read as a fresh run with id -1.
        final boolean isRetry = intent.getBooleanExtra(INTENT_IS_RETRY, false);
        final String contact = intent.getStringExtra(INTENT_CONTACT);
        final String url = intent.getStringExtra(INTENT_URL);
        final int lastNotificationId = intent.getIntExtra(INTENT_NOTIFICATION_ID, -1);

        if (!isRetry) {
            NotificationHelper.createSimpleNotification(this, notificationId, botName, "Just found an url, let me meddle a little ;)...", true, null);
        } else {
            // A retry keeps the failed run's id, so its messages and card replace that notification
            // instead of adding another.
            notificationId = lastNotificationId;
            NotificationHelper.createSimpleNotification(this, lastNotificationId, botName, "Just wait a little bit", true, null);
        }

        // Built before loading so the failure callback can attach it. It carries this run's id,
        // which on a retry is the reused one.
        final Intent intentRetry = new Intent(this, CardService.class);
        intentRetry.putExtra(INTENT_URL, url);
        intentRetry.putExtra(INTENT_CONTACT, contact);
        intentRetry.putExtra(INTENT_IS_RETRY, true);
        intentRetry.putExtra(INTENT_NOTIFICATION_ID, notificationId);
        // An empty or missing URL leaves only the progress notification, with no card and no Retry
        // action.
        if (!TextUtils.isEmpty(url)) {
            NetworkHelper.loadCard(url, new NetworkHelper.OnCardLoadingListener() {
                @Override
                public void onCardLoaded(boolean success, String lastUrl, CardModel card) {
                    if (success) {
                        card.setAuthor(contact);
                        // A page without og:url opens at the URL that was loaded.
                        if (TextUtils.isEmpty(card.getUrl())) {
                            card.setUrl(lastUrl);
                        }
                        displayNotification(card);
                    } else {
                        // Using the current time as the request code keeps each PendingIntent
                        // distinct, so the system doesn't hand back an earlier one carrying other
                        // extras.
                        PendingIntent pIntent = PendingIntent.getService(CardService.this, (int) System.currentTimeMillis(), intentRetry, 0);
                        if (!isRetry) {
                            NotificationHelper.createSimpleNotification(CardService.this, notificationId, botName, "Oh oh, can you check you connection and retry?", true, pIntent);
                        } else {
                            // On a retry lastNotificationId equals notificationId, since it was
                            // copied above, so this replaces the same notification.
                            NotificationHelper.createSimpleNotification(CardService.this, lastNotificationId, botName, "Maybe something is wrong with the url I received", true, pIntent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts under this run's notificationId, replacing its progress notification.
     */
    private void displayNotification(final CardModel card) {
        // card.getUrl() is the page's og:url or, if that is empty, the loaded URL filled in by
        // onCardLoaded.
        final Intent intent = BrowsingActivity.newIntent(this, card.getUrl());
        final PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);
        if (!TextUtils.isEmpty(card.getImageUrl())) {
            // The card is posted only once the bitmap arrives; if the load fails, onResourceReady
            // isn't called and the progress notification stays up.
            Glide.with(getApplicationContext())
                    .load(card.getImageUrl())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            NotificationHelper.createNotificationBigStyle(CardService.this, notificationId, card, resource, true, pIntent);
                        }
                    });
        } else {
            NotificationHelper.createNotificationBigStyle(this, notificationId, card, null, true, pIntent);
        }
    }
}
