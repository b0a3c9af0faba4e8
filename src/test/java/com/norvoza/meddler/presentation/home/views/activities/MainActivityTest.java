/*
 * Robolectric tests of MainActivity's screen: the tappable links, the READ_SMS switch and the test
 * button. The switch's state depends on both the system permission and the flag kept by the
 * process-wide PreferenceHelper, which setUp clears before each test. Each test builds a fresh
 * activity with setup(), which runs it through create, start and resume, so the switch is read
 * from whatever permission and flag are in place at that moment.
 */
package com.norvoza.meddler.presentation.home.views.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Switch;
import android.widget.TextView;

import com.norvoza.meddler.R;
import com.norvoza.meddler.services.CardService;
import com.norvoza.meddler.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton: start every test from the unset flag.
        PreferenceHelper.getInstance(app).setPermission(false);
    }

    @Test
    public void freshStartShowsTappableLinksAndSwitchOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView links = activity.findViewById(R.id.tv_activity_main_links);
        // Counts and reads the URLSpans in the text view's content; there must be exactly two.
        URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("https://social.example/appnews", spans[0].getURL());
        // Without LinkMovementMethod the spans would be drawn but taps on them would do nothing.
        assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
        Switch permission = activity.findViewById(R.id.sw_activity_main_permission);
        // Off because setUp left the stored flag false.
        assertFalse(permission.isChecked());
        assertEquals(activity.getString(R.string.app_permission_not_granted), permission.getText());
    }

    @Test
    public void switchIsOnOnlyWhenGrantedAndFlagStored() {
        // The system grant alone is not enough: with the flag still false from setUp the switch
        // stays off.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Switch permission = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.sw_activity_main_permission);
        assertFalse(permission.isChecked());

        // READ_SMS is still granted from above, so this activity sees both conditions and must
        // show the switch on; the first activity's switch was read at its own setup and does not
        // change.
        PreferenceHelper.getInstance(app).setPermission(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        permission = activity.findViewById(R.id.sw_activity_main_permission);
        assertTrue(permission.isChecked());
        assertEquals(activity.getString(R.string.app_permission_granted), permission.getText());
    }

    @Test
    public void switchingOnAsksForReadSmsAndTheAnswerOrSwitchingOffSetsTheFlag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch permission = activity.findViewById(R.id.sw_activity_main_permission);
        String[] asked = {Manifest.permission.READ_SMS};

        // Switching on asks for READ_SMS and stores the flag as true at once, before any answer
        // arrives.
        permission.setChecked(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_SMS, request.requestedPermissions[0]);
        assertTrue(PreferenceHelper.getInstance(app).isPermissionGranted());

        // A denial clears the flag and turns the switch and its label back off.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(PreferenceHelper.getInstance(app).isPermissionGranted());
        assertFalse(permission.isChecked());
        assertEquals(activity.getString(R.string.app_permission_not_granted), permission.getText());

        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PreferenceHelper.getInstance(app).isPermissionGranted());
        assertTrue(permission.isChecked());
        assertEquals(activity.getString(R.string.app_permission_granted), permission.getText());

        // Switching off clears the flag without asking the system anything.
        permission.setChecked(false);
        assertFalse(PreferenceHelper.getInstance(app).isPermissionGranted());
        assertEquals(activity.getString(R.string.app_permission_not_granted), permission.getText());

        // A cancelled dialog answers with no results.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer just before sets the flag to true, so this empty answer from a cancelled
        // dialog has a true flag to undo, and it must count as not granted.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(PreferenceHelper.getInstance(app).isPermissionGranted());
        assertFalse(permission.isChecked());
    }

    @Test
    public void testButtonStartsACardRequest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_activity_main_testing).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CardService.class.getName(), started.getComponent().getClassName());
        // The button sends a fixed page address and the bot's contact name.
        assertEquals("https://www.producthunt.com/", started.getStringExtra(CardService.INTENT_URL));
        assertEquals(activity.getString(R.string.meddler_bot), started.getStringExtra(CardService.INTENT_CONTACT));
        // The default true means this passes only when the extra is set and false, not merely
        // missing.
        assertFalse(started.getBooleanExtra(CardService.INTENT_IS_RETRY, true));
        // Same idea: the default 0 means the service must receive an explicit -1 as its
        // notification id.
        assertEquals(-1, started.getIntExtra(CardService.INTENT_NOTIFICATION_ID, 0));
    }
}
