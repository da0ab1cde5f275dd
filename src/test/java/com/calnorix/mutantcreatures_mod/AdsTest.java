/*
 * Robolectric tests of the ads on the seven screens that carry them. They check that the banner
 * stays hidden until its ad loads and that the banner request has npa "1" only when the stored
 * consent flag is true. They also check that an interstitial shows once on Continue or on finish
 * when one has loaded, and is skipped when none has loaded or it has expired. Shows are counted as
 * log entries under the "InterstitialAd" tag. Screens are opened through Screens so their posted
 * ad callbacks run before the checks.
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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Banners and interstitials, asked for as the stored consent allows. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Each entry logged under this tag counts as one interstitial shown. Counts add up across
     * screens within one test, which is why later checks expect 2 after 1.
     */
    private static int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void bannerIsGoneUntilItsAdLoads() {
        // Built by hand instead of with Screens.open so the looper is not idled yet. The banner
        // must still be GONE before the ad's load callback runs, and idle() then makes it VISIBLE.
        ActivityController<ModDownloadActivity> download =
                Robolectric.buildActivity(ModDownloadActivity.class, Screens.intent(CREEPER)).create().start().resume();
        View banner = download.get().findViewById(R.id.bannerAdView);
        assertEquals(View.GONE, banner.getVisibility());
        Screens.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** Opens the screen with the stored flag and returns the npa extra its banner asked with. */
    private static String npaAsked(Class<? extends Activity> screen, String[] extras, String prefs,
                                   String key, boolean nonPersonalized) {
        // commit() writes at once, so the flag is stored before the screen opened on the next line
        // reads it.
        Screens.prefs(prefs).edit().putBoolean(key, nonPersonalized).commit();
        View banner = Screens.open(screen, extras).findViewById(R.id.bannerAdView);
        // The banner keeps its AdRequest as the view tag, and the npa value comes from that
        // request's AdMob network extras. A missing extras bundle is reported as null.
        Bundle npa = ((AdRequest) banner.getTag()).getNetworkExtrasBundle(AdMobAdapter.class);
        return npa == null ? null : npa.getString("npa");
    }

    /** Each screen with ads: its extras, and the preferences and key of its consent flag. */
    private static final Object[][] SCREENS = {
            {ModDownloadActivity.class, CREEPER, "Ifrtsqda", "gfqiqn9bqqxmf"},
            {LoadingActivity.class, CREEPER, "Ifrtsqda", "gfqiqn9bqqxmf"},
            {LoadingActivity2.class, CREEPER, "Ifrtsqda", "gfqiqn9bqqxmf"},
            {CreatureDetailActivity.class, CREEPER, "Ifrtsqda", "gfqiqn9bqqxmf"},
            {ModLoadingActivity.class, CREEPER_MODS, "N6zfqrgtfgt5uh", "dhfjchdymhakuv"},
            {LoadingAdActivity.class, CREEPER_MODS, "N6zfqrgtfgt5uh", "dhfjchdymhakuv"},
            {ModDetailsActivity.class, CREEPER_MODS, "N6zfqrgtfgt5uh", "dhfjchdymhakuv"}};

    @Test
    public void storedConsentDecidesWhetherAdsAreNonPersonalized() {
        // Each row is cast back from Object: index 0 is the activity class, 1 the extras, 2 the
        // preferences name and 3 the consent key.
        for (Object[] s : SCREENS) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            String[] extras = (String[]) s[1];
            // With the flag true the request carries npa "1". With it false there is no npa value
            // at all, so null is expected rather than "0".
            assertEquals(screen.getSimpleName(), "1", npaAsked(screen, extras, (String) s[2], (String) s[3], true));
            assertNull(screen.getSimpleName(), npaAsked(screen, extras, (String) s[2], (String) s[3], false));
        }
    }

    @Test
    public void anInterstitialThatFailsToShowIsDroppedSoLeavingCloses() {
        for (Object[] s : SCREENS) {
            @SuppressWarnings("unchecked")
            Activity activity = Screens.open((Class<? extends Activity>) s[0], (String[]) s[1]);
            // Held for over an hour, the loaded interstitial has expired and fails to show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
            // finish() is where a loaded interstitial would be shown. The expired one fails to
            // show, yet the screen must still finish, and the final count of zero shows that none
            // of the seven screens displayed one.
            activity.finish();
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
        assertEquals(0, interstitialsShown());
    }

    @Test
    public void continueShowsTheLoadedInterstitialOnceThenMovesOn() {
        CreatureDetailActivity creature = Screens.open(CreatureDetailActivity.class, CREEPER);
        // Continue shows the loaded interstitial and starts MainActivity. The detail screen is
        // left running with its banner hidden.
        Screens.click(creature, R.id.n8h40e7);
        assertEquals(1, interstitialsShown());
        Screens.assertStarted(creature, MainActivity.class);
        assertFalse(creature.isFinishing());
        assertEquals(View.GONE, creature.findViewById(R.id.bannerAdView).getVisibility());

        ModDetailsActivity mod = Screens.open(ModDetailsActivity.class, CREEPER_MODS);
        Screens.click(mod, R.id.of36tvx);
        // The count is cumulative, so 2 means this second screen added exactly one show.
        assertEquals(2, interstitialsShown());
        Screens.assertStarted(mod, MainActivity.class);
        assertFalse(mod.isFinishing());
    }

    @Test
    public void leavingShowsTheLoadedInterstitialThenCloses() {
        LoadingActivity loading = Screens.open(LoadingActivity.class, CREEPER);
        // On this screen the interstitial comes from finish() itself, and the activity is still
        // finishing afterwards.
        loading.finish();
        assertEquals(1, interstitialsShown());
        assertTrue(loading.isFinishing());

        LoadingAdActivity loadingAd = Screens.open(LoadingAdActivity.class, CREEPER_MODS);
        loadingAd.finish();
        assertEquals(2, interstitialsShown());
        assertTrue(loadingAd.isFinishing());
    }

    @Test
    public void withoutALoadedInterstitialContinueAndLeavingHappenAtOnce() {
        // Created and started, not resumed: no interstitial has been asked for yet.
        ModDetailsActivity mod = Robolectric.buildActivity(ModDetailsActivity.class,
                Screens.intent(CREEPER_MODS)).create().start().get();
        // Because onResume never ran, Continue and finish act at once and nothing is shown, which
        // leaves the count at zero.
        Screens.click(mod, R.id.of36tvx);
        Screens.assertStarted(mod, MainActivity.class);
        mod.finish();
        assertTrue(mod.isFinishing());
        assertEquals(0, interstitialsShown());
    }
}
