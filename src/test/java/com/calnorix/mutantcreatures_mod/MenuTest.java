/*
 * Checks the three-item options menu on the seven menu screens, which form two families. Each
 * family has its own item ids, privacy-URL string and consent preferences. checkMenu selects the
 * items in order. The first must start ACTION_VIEW on the privacy URL. The second opens the
 * consent form, whose answer must be stored. The third starts MainActivity without finishing the
 * screen. Every screen runs checkMenu twice on the same instance, once per button.
 */
package com.calnorix.mutantcreatures_mod;

import static com.calnorix.mutantcreatures_mod.Screens.CREEPER;
import static com.calnorix.mutantcreatures_mod.Screens.CREEPER_MODS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu of every screen that has one: privacy policy, consent form, home. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Selects each item of the screen's menu; the consent form is answered with the button, and
     * the choice must land in the family's preferences.
     */
    private static void checkMenu(Activity screen, int[] items, int privacyUrl, String prefsName,
                                  String key, int button) {
        RoboMenu menu = new RoboMenu(screen);
        // Returning true is what lets the menu display, and the screen must add exactly three
        // items.
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());

        screen.onOptionsItemSelected(menu.findItem(items[0]));
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(screen.getString(privacyUrl), policy.getDataString());

        SharedPreferences prefs = Screens.prefs(prefsName);
        // Clearing first means contains(key) proves that this answer wrote the key.
        prefs.edit().clear().commit();
        screen.onOptionsItemSelected(menu.findItem(items[1]));
        Screens.idle();
        // The idle before the click lets the form appear, and the idle after it lets the answer be
        // stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.idle();
        assertTrue(prefs.contains(key));
        // The negative button stores true and the positive stores false, the same mapping as the
        // launcher's consent form.
        assertEquals(button == AlertDialog.BUTTON_NEGATIVE, prefs.getBoolean(key, false));

        screen.onOptionsItemSelected(menu.findItem(items[2]));
        Screens.assertStarted(screen, MainActivity.class);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void menuOfTheAppsOwnScreens() {
        int[] items = {R.id.Ict1zsijdds, R.id.Qmvattik7cghjpa, R.id.Zrmzabhs};
        Activity[] screens = {Screens.open(ModDownloadActivity.class, CREEPER),
                Screens.open(LoadingActivity.class, CREEPER), Screens.open(LoadingActivity2.class, CREEPER),
                Screens.open(CreatureDetailActivity.class, CREEPER)};
        for (Activity screen : screens) {
            // The second call on the same instance shows the menu and form still work after a
            // first pass.
            checkMenu(screen, items, R.string.itwrjiigvnn, "Ifrtsqda", "gfqiqn9bqqxmf", AlertDialog.BUTTON_NEGATIVE);
            checkMenu(screen, items, R.string.itwrjiigvnn, "Ifrtsqda", "gfqiqn9bqqxmf", AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void menuOfTheModScreens() {
        int[] items = {R.id.camjshev, R.id.Wynaeniuqiomeog, R.id.Kfa7waco1ua0};
        Activity[] screens = {Screens.open(ModLoadingActivity.class, CREEPER_MODS),
                Screens.open(LoadingAdActivity.class, CREEPER_MODS),
                Screens.open(ModDetailsActivity.class, CREEPER_MODS)};
        for (Activity screen : screens) {
            checkMenu(screen, items, R.string.Q6qobvjwamq, "N6zfqrgtfgt5uh", "dhfjchdymhakuv", AlertDialog.BUTTON_NEGATIVE);
            checkMenu(screen, items, R.string.Q6qobvjwamq, "N6zfqrgtfgt5uh", "dhfjchdymhakuv", AlertDialog.BUTTON_POSITIVE);
        }
    }
}
