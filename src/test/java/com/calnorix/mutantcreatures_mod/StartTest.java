/*
 * Starts the app through its package's launch intent, as a launcher would, so the manifest's
 * launcher entry is exercised too. It answers the consent form with the positive button, builds
 * MainActivity from the intent the consent screen started, and checks the list's two rows. The
 * printed lines show the path taken.
 */
package com.calnorix.mutantcreatures_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as a launcher does, answers the consent form and shows the home list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesTheModListThroughTheConsentForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent resolves the MAIN/LAUNCHER activity from the manifest. Its class is
        // then loaded by name, so whichever activity is declared is the one under test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> entry =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity consent = Robolectric.buildActivity(entry, launch).setup().get();
        Screens.idle();
        System.out.println("Launcher started " + entry.getSimpleName());

        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Consent form: " + form.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " / " + form.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // After the answer the launcher screen is finishing, and the intent it started is the one
        // fed to MainActivity below.
        assertTrue(consent.isFinishing());

        Intent home = Screens.assertStarted(consent, MainActivity.class);
        // Building MainActivity from the captured intent replays the real hand-off instead of
        // using a fresh intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ListAdapter mods = ((ListView) main.findViewById(R.id.modList)).getAdapter();
        assertEquals(2, mods.getCount());
        System.out.println(main.getClass().getSimpleName() + " lists:");
        for (int i = 0; i < mods.getCount(); i++) {
            System.out.println("  " + mods.getItem(i));
        }
    }
}
