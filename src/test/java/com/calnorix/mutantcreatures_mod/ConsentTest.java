/*
 * Tests ConsentActivity, the launcher, against the consent status and location that each test
 * presets in a preferences file before starting it. Every path must leave the non-personalized
 * flag in "Ifrtsqda" under "gfqiqn9bqqxmf", start MainActivity and finish ConsentActivity. The
 * tests cover answers on the form, a stored status, a location outside the EEA, and network
 * failures, which fall back to non-personalized ads.
 */
package com.calnorix.mutantcreatures_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** ConsentActivity, the launcher: which ads the app may show, then home. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * setup() creates, starts and resumes the activity, and idle() runs the posted consent
     * callbacks. On return the form is showing or home has been started.
     */
    private static ConsentActivity start() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        Screens.idle();
        return consent;
    }

    /** The stand-in consent SDK keeps its status and location in its own preferences. */
    private static void standIn(String status, boolean inEeaOrUnknown) {
        Screens.prefs("consent_stand_in").edit().putString("status", status)
                .putBoolean("in_eea_or_unknown", inEeaOrUnknown).commit();
    }

    private static void assertHomeWith(ConsentActivity consent, boolean nonPersonalized) {
        // The default is the opposite of the expected value, so a missing key fails the check. For
        // example, when expecting true a missing key reads false.
        assertEquals(nonPersonalized,
                Screens.prefs("Ifrtsqda").getBoolean("gfqiqn9bqqxmf", !nonPersonalized));
        Screens.assertStarted(consent, MainActivity.class);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void firstStartStoresTheChoiceMadeOnTheForm() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        for (int button : buttons) {
            // Reset to UNKNOWN inside the EEA each round so the form shows for both buttons. The
            // positive button stores false and the negative stores true.
            standIn("UNKNOWN", true);
            ConsentActivity consent = start();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            Screens.idle();
            assertHomeWith(consent, button == AlertDialog.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void aStoredStatusOrALocationOutsideTheEeaSkipsTheForm() {
        standIn("NON_PERSONALIZED", true);
        assertHomeWith(start(), true);
        standIn("PERSONALIZED", true);
        assertHomeWith(start(), false);
        standIn("UNKNOWN", false);
        assertHomeWith(start(), false);
        // No dialog was shown after any of the three starts, so each went home without the form.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failuresFallBackToNonPersonalizedAdsAndStillOpenHome() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The consent status arrives, then the form cannot load: the network went away.
        ActivityController<ConsentActivity> formFails = Robolectric.buildActivity(ConsentActivity.class).create();
        // The activity is only created, and the network is removed before the looper first runs.
        // The work queued by onCreate therefore meets no network, yet the flag still ends up true
        // and home opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertHomeWith(formFails.get(), true);

        // Offline from the start: the consent status cannot be fetched.
        Screens.prefs("Ifrtsqda").edit().clear().commit();
        assertHomeWith(start(), true);
    }
}
