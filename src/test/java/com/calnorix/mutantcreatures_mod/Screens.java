/*
 * Shared helpers for the screen tests. They build intents from alternating key/value strings, open
 * activities through the full lifecycle and then drain the main looper. They also read or assert
 * texts, images, preferences and started intents. Helpers that trigger UI work call idle()
 * afterwards, because Robolectric's main looper holds posted work until it is told to run.
 * runAndContinue is the only helper that polls, since its progress is counted on a separate worker
 * thread.
 */
package com.calnorix.mutantcreatures_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts screens as the app and its host do, and reads what they show. */
final class Screens {
    /** The second entry of MainActivity's list, under the keys of each screen family. */
    static final String[] CREEPER = {"Ogjmnwhz", "Mutant Creeper", "Qoz9uerzvg", "2",
            "jx0qz8zpwpkti", "mutant_creeper.mcaddon"};
    /**
     * The same values as CREEPER under the second family's keys, laid out as key, value pairs.
     */
    static final String[] CREEPER_MODS = {"xs4jr8cqnwi92", "Mutant Creeper", "M8pot0b79vxyrqsa4", "2",
            "rsezyltj", "mutant_creeper.mcaddon"};
    /** Status, percent, progress bar and Continue of each progress screen family. */
    static final int[] PROGRESS = {R.id.u51bitnx6dhjiynzq, R.id.O2q1hjxagu9t2lcf,
            R.id.zzzwjtbub9mljvjs, R.id.mcff2goalkp};
    /**
     * Order matters: runAndContinue reads index 0 as the status text, 1 as the percent text, 2 as
     * the progress bar and 3 as the Continue button.
     */
    static final int[] PROGRESS_MODS = {R.id.Nq9mvnwhd, R.id.Rw4t1cdn74jwncr, R.id.Edzoir7q,
            R.id.ygfamsuj};

    private Screens() {
    }

    static Intent intent(String... keysAndValues) {
        Intent intent = new Intent();
        // Pairs are read two at a time. An empty array gives an intent with no extras, and an
        // odd-length one throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /** Creates, starts and resumes the screen, then lets its posted callbacks (ads) run. */
    static <T extends Activity> T open(Class<T> screen, String... keysAndValues) {
        T activity = Robolectric.buildActivity(screen, intent(keysAndValues)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, and reads and writes go to the application's preferences file of
        // that name.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static void assertImage(Activity activity, int imageView, String drawableName) {
        int drawable = activity.getResources().getIdentifier(drawableName, "drawable",
                activity.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a wrong name fails here instead of in a
        // comparison with 0.
        assertNotEquals(0, drawable);
        ImageView image = activity.findViewById(imageView);
        // Compares the resource id the drawable was created from, not its pixels.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Checks the screen that the activity started last, and the extras it handed on. */
    static Intent assertStarted(Activity activity, Class<?> screen, String... keysAndValues) {
        // getNextStartedActivity consumes the intent it returns, so successive calls check
        // successive starts. With nothing started it returns null and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i + 1], started.getStringExtra(keysAndValues[i]));
        }
        return started;
    }

    /**
     * Presses Start and checks the running state, lets the worker thread count to 100 % (its
     * sleeps run on Robolectric's clock), checks the done state, then presses Continue.
     */
    static void runAndContinue(Activity activity, int start, int[] views, int running, int done)
            throws InterruptedException {
        // Not idled yet: the worker's posts wait in the main looper until the loop below.
        activity.findViewById(start).performClick();
        assertEquals(View.GONE, activity.findViewById(start).getVisibility());
        assertEquals(activity.getString(running), text(activity, views[0]));
        assertEquals(View.VISIBLE, activity.findViewById(views[2]).getVisibility());
        // A ten-second wall-clock cap. Each round sleeps briefly so the worker can post, then
        // idles to run those posts, until the percent text reads 100%.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!"100%".equals(text(activity, views[1])) && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
            idle();
        }
        // If the deadline passed first, the test fails here with the last percent shown.
        assertEquals("100%", text(activity, views[1]));
        assertEquals(100, ((ProgressBar) activity.findViewById(views[2])).getProgress());
        assertEquals(activity.getString(done), text(activity, views[0]));
        assertEquals(View.VISIBLE, activity.findViewById(views[3]).getVisibility());
        // click() idles afterwards, so Continue's startActivity is recorded before the caller's
        // assertStarted.
        click(activity, views[3]);
    }
}
