/*
 * Robolectric tests of CardService that fetch pages from a local HTTP server and check the
 * notification it posts. The server answers a page with Open Graph tags, a page without them and
 * an image, and any other path fails. handle runs one request on a worker thread and then drains
 * the main looper, where the service's callback is posted. The tests check three outcomes: a card
 * filled from the tags that opens in BrowsingActivity, a card posted at once for a page without
 * tags, and a failure notification whose Retry action replaces that same notification.
 */
package com.norvoza.meddler.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvoza.meddler.R;
import com.norvoza.meddler.presentation.home.views.activities.BrowsingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardServiceTest {
    private HttpServer server;
    private String base;
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so the base address is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The page also has a title tag that the card must not use; og:title wins.
        serve("/card", "text/html", ("<html><head><title>ignored</title>"
                + "<meta property=\"og:title\" content=\"Card title\">"
                + "<meta property=\"og:description\" content=\"Card description\">"
                + "<meta property=\"og:site_name\" content=\"Card site\">"
                + "<meta property=\"og:url\" content=\"" + base + "/canonical\">"
                + "<meta property=\"og:image\" content=\"" + base + "/image.png\">"
                + "</head><body></body></html>").getBytes(StandardCharsets.UTF_8));
        serve("/plain", "text/html", "<html><head><title>No card</title></head></html>".getBytes(StandardCharsets.UTF_8));
        // A real PNG read from the app's resources so the image can be decoded; the relative path
        // resolves against the working directory, so tests must run from the module folder.
        serve("/image.png", "image/png", Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")));
        server.start();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Zero delay stops the server at once so the next test binds a fresh one.
        server.stop(0);
    }

    /**
     * Each registered path answers 200 with the given content type and exact body length; paths
     * with no context, such as /missing, get the server's 404.
     */
    private void serve(String path, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Runs one request on a worker thread, as Android does, then lets the main thread take the callback. */
    private void handle(Intent intent) throws InterruptedException {
        CardService service = Robolectric.buildIntentService(CardService.class, intent).create().get();
        // The service is built but its request runs on a separate thread, because the page is
        // fetched on the calling thread and the result is posted to the main looper; join waits
        // for the fetch and idle then delivers that post.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent request(String url) {
        // No retry flag or notification id is set, so this is a first request.
        Intent intent = new Intent(app, CardService.class);
        intent.putExtra(CardService.INTENT_URL, url);
        intent.putExtra(CardService.INTENT_CONTACT, app.getString(R.string.meddler_bot));
        return intent;
    }

    private StatusBarNotification onlyNotification() {
        StatusBarNotification[] active = manager.getActiveNotifications();
        // Exactly one notification must be active, so the progress notification has to be
        // replaced, not joined by the card.
        assertEquals(1, active.length);
        return active[0];
    }

    /** The card replaces the progress notification once Glide has loaded the image. */
    private View awaitCard() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, so about ten seconds, idling the main looper each
        // round so image loading callbacks can run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = onlyNotification().getNotification();
            // Until the image arrives the notification uses a different layout; only the card
            // layout ends the wait.
            if (notification.contentView.getLayoutId() == R.layout.default_card) {
                // Inflates the notification's RemoteViews into a real view so its texts, image and
                // button can be inspected.
                return notification.contentView.apply(app, null);
            }
            Thread.sleep(50);
        }
        fail("no card was posted");
        return null;
    }

    private static Bitmap image(View card) {
        return ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_default_card)).getDrawable()).getBitmap();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void pageWithOpenGraphTagsIsPostedAsACardThatOpensInTheApp() throws Exception {
        handle(request(base + "/card"));
        View card = awaitCard();
        assertEquals("Card title", text(card, R.id.tv_default_card_title));
        // The title must not be drawn in white.
        assertNotEquals(Color.WHITE, ((TextView) card.findViewById(R.id.tv_default_card_title)).getCurrentTextColor());
        assertEquals("Card description", text(card, R.id.tv_default_card_description));
        assertEquals("Card site", text(card, R.id.tv_default_card_site_name));
        assertNotNull(image(card));

        card.findViewById(R.id.btn_default_card_open).performClick();
        // Tapping Open starts BrowsingActivity rather than an outside browser.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowsingActivity.class.getName(), opened.getComponent().getClassName());
        BrowsingActivity browsing = Robolectric.buildActivity(BrowsingActivity.class, opened).setup().get();
        // BrowsingActivity sets its WebView as the whole content view, so it is the first child of
        // the content frame.
        WebView page = (WebView) ((ViewGroup) browsing.findViewById(android.R.id.content)).getChildAt(0);
        // The page opened is the og:url address, not the /card address that was fetched.
        assertEquals(base + "/canonical", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageWithoutOpenGraphTagsIsPostedAtOnceAndOpensTheLoadedUrl() throws Exception {
        handle(request(base + "/plain"));
        // No waiting here: with no image to load, the card is already posted once handle returns.
        Notification notification = onlyNotification().getNotification();
        assertEquals(R.layout.default_card, notification.contentView.getLayoutId());
        View card = notification.contentView.apply(app, null);
        // With no og:title the title is empty; the page's own title tag is not used.
        assertEquals("", text(card, R.id.tv_default_card_title));
        assertEquals("", text(card, R.id.tv_default_card_description));
        assertNull(image(card));

        // Without og:url the Open button shows the page that was loaded.
        card.findViewById(R.id.btn_default_card_open).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/plain", opened.getStringExtra("intent_url"));
    }

    @Test
    public void failedPageOffersARetryThatReplacesItsNotification() throws Exception {
        // The server answers 404 for this path, so the fetch fails and a failure notification is
        // posted.
        handle(request(base + "/missing"));
        StatusBarNotification failed = onlyNotification();
        assertEquals("Oh oh, can you check you connection and retry?",
                failed.getNotification().extras.getString(Notification.EXTRA_TEXT));
        Notification.Action retry = failed.getNotification().actions[0];
        assertEquals("Retry", retry.title);
        Intent retryIntent = shadowOf(retry.actionIntent).getSavedIntent();
        assertTrue(retryIntent.getBooleanExtra(CardService.INTENT_IS_RETRY, false));
        // The Retry intent carries the failed notification's id so the retry can post over it.
        assertEquals(failed.getId(), retryIntent.getIntExtra(CardService.INTENT_NOTIFICATION_ID, -1));

        // Handling the retry fails again on the same path, but updates the existing notification
        // instead of adding one.
        handle(retryIntent);
        StatusBarNotification again = onlyNotification();
        assertEquals(failed.getId(), again.getId());
        // A retry that fails shows a different message from a first failure, and offers Retry
        // again.
        assertEquals("Maybe something is wrong with the url I received",
                again.getNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Retry", again.getNotification().actions[0].title);
    }
}
