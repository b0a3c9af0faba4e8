/*
 * Robolectric tests of ShareActivity receiving shared plain text. Each web link found in the text
 * must start its own CardService request in text order. Text with no links, or with no text extra
 * at all, must show a toast and start nothing. In both cases the activity must finish itself.
 */
package com.norvoza.meddler.presentation.home.views.activities;

import android.app.Application;
import android.content.Intent;

import com.norvoza.meddler.R;
import com.norvoza.meddler.services.CardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Only create() is run, so the activity has to do all its work, including finish(), inside
     * onCreate.
     */
    private ShareActivity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // A null text leaves out EXTRA_TEXT entirely, which covers a share that has no text.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).create().get();
    }

    @Test
    public void eachSharedLinkStartsItsOwnCardRequest() {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivity activity = share("Look at https://one.example/a and then http://two.example/b?c=1 too");

        // The services must start in the order the links appear, and the query part stays in the
        // second address.
        for (String url : new String[]{"https://one.example/a", "http://two.example/b?c=1"}) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(CardService.class.getName(), started.getComponent().getClassName());
            assertEquals(url, started.getStringExtra(CardService.INTENT_URL));
            assertEquals(app.getString(R.string.meddler_bot), started.getStringExtra(CardService.INTENT_CONTACT));
        }
        // Exactly two requests: the words around the links add none.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textWithoutLinksShowsAToastAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        for (String text : new String[]{"no links in here", null}) {
            // Reset on each pass so the toast checked belongs to this share and not to the earlier
            // pass.
            ShadowToast.reset();
            ShareActivity activity = share(text);
            assertEquals("Didn't find any links :(", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(activity.isFinishing());
        }
    }
}
