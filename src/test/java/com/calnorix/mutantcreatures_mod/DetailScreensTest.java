/*
 * Tests the rating prompt and the Open button on CreatureDetailActivity and ModDetailsActivity.
 * rate() sets the prompt's RatingBar and presses the positive button. With 4 or 5 stars the store
 * opens through a market: address, or through the http store page when only a browser resolves it.
 * With 3 stars a thank-you toast appears. Either way a flag is stored so the prompt does not
 * return. checkOpen registers a launcher activity for the game package in the shadow package
 * manager, which switches Open from a missing-game dialog to launching the game.
 */
package com.calnorix.mutantcreatures_mod;

import static com.calnorix.mutantcreatures_mod.Screens.CREEPER;
import static com.calnorix.mutantcreatures_mod.Screens.CREEPER_MODS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The detail screens' rating prompt and Open button. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private static final String STORE = "details?id=com.calnorix.mutantcreatures_mod";

    private static AlertDialog rate(int ratingBar, float stars) {
        // The prompt is already showing after Screens.open, so the detail screen raises it without
        // any click.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((RatingBar) prompt.findViewById(ratingBar)).setRating(stars);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return prompt;
    }

    private static void addActivity(ComponentName component, IntentFilter filter) {
        // Both steps are needed: the activity must be present before a filter can be attached, and
        // the filter is what lets intent resolution find it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void highRatingOpensTheStoreAndThePromptShowsOnce() {
        CreatureDetailActivity detail = Screens.open(CreatureDetailActivity.class, CREEPER);
        rate(R.id.m31uiol7aj59md, 4);
        assertEquals("market://" + STORE, shadowOf(detail).getNextStartedActivity().getDataString());
        // The stored flag stops the second open from prompting. The shown-dialog count staying at
        // 1 below proves it.
        assertTrue(Screens.prefs("igpdhkddrzdxhzv0").getBoolean("jdozocjrvlnuz", false));

        Screens.open(CreatureDetailActivity.class, CREEPER);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lowRatingThanksAndWithoutAStoreAppTheStorePageOpens() throws Exception {
        ModDetailsActivity detail = Screens.open(ModDetailsActivity.class, CREEPER_MODS);
        rate(R.id.g49beion, 3);
        assertEquals(detail.getString(R.string.Ri72bqv0hv), ShadowToast.getTextOfLatestToast());
        // A low rating starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(Screens.prefs("hhhuwwohq7y2t").getBoolean("lekdtqk46ch9zw7dc", false));

        // Only a browser handles the store's address: market: fails, the http page opens.
        Screens.prefs("hhhuwwohq7y2t").edit().clear().commit();
        // The flag was cleared just above so the prompt shows again. The filter matches VIEW
        // intents with the http scheme only.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        addActivity(new ComponentName("org.browser", "org.browser.Browser"), web);
        // With activity checking on, starting an intent that nothing resolves throws. The market:
        // attempt therefore fails, and the http fallback is what gets started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        detail = Screens.open(ModDetailsActivity.class, CREEPER_MODS);
        rate(R.id.g49beion, 5);
        assertEquals("http://play.google.com/store/apps/" + STORE,
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** Without the game, Open explains it in a dialog; once it is installed, Open launches it. */
    private static void checkOpen(Activity detail, int open, int game, int title, int message, int button) {
        // The first click comes with no game activity registered, so the screen shows its
        // missing-game dialog with the given title, message and button texts.
        Screens.click(detail, open);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(title),
                ((TextView) missing.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(detail.getString(message),
                ((TextView) missing.findViewById(android.R.id.message)).getText().toString());
        assertEquals(detail.getString(button), missing.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(missing.isShowing());
        // Pressing the dialog's button closes it and starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The package name comes from the screen's string resource. A MAIN/LAUNCHER activity named
        // package plus ".MainActivity" is registered so the screen's launch lookup resolves to it.
        String gamePackage = detail.getString(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName gameActivity = new ComponentName(gamePackage, gamePackage + ".MainActivity");
        addActivity(gameActivity, launcher);
        Screens.click(detail, open);
        Intent launched = shadowOf(detail).getNextStartedActivity();
        assertEquals(gameActivity, launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Removing the activity again means a later checkOpen in the same test begins without the
        // game installed.
        shadowOf(detail.getPackageManager()).removeActivity(gameActivity);
    }

    @Test
    public void openButtonLaunchesTheGameOrSaysItIsMissing() {
        checkOpen(Screens.open(CreatureDetailActivity.class, CREEPER), R.id.g3vahw8,
                R.string.elbukgbajxccgg1q, R.string.a1x8yorwtn1ls9i, R.string.by3uolzegrfges, R.string.heoj9soepfw);
        checkOpen(Screens.open(ModDetailsActivity.class, CREEPER_MODS), R.id.rry1o45wjwlps9kp,
                R.string.D8ha8kvw5isky, R.string.Pfkuot6khkdmaj, R.string.Wxoxpc3vb2mlbyxy, R.string.hqz3n7raks6m);
    }
}
