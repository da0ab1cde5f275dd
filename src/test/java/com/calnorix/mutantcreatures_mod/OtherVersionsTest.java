/*
 * Starts LoadingActivity2 and the ModLoadingActivity, LoadingAdActivity and ModDetailsActivity
 * family straight from intents, as a host would. The second family reads the CREEPER_MODS keys,
 * its own view ids and PROGRESS_MODS, yet copies the same asset to the same file name as
 * ModDownloadActivity. Each test checks the shown title and image, runs the progress or presses
 * Continue, and checks the next screen and the extras it received.
 */
package com.calnorix.mutantcreatures_mod;

import static com.calnorix.mutantcreatures_mod.Screens.CREEPER;
import static com.calnorix.mutantcreatures_mod.Screens.CREEPER_MODS;
import static com.calnorix.mutantcreatures_mod.Screens.PROGRESS;
import static com.calnorix.mutantcreatures_mod.Screens.PROGRESS_MODS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Screens from other versions, started by the host with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    @Test
    public void loading2RunsToTheEndThenOpensTheCreature() throws Exception {
        // LoadingActivity2 reads the first family's keys and views but has its own Start button
        // and status strings. Its drawable matches the download screen's.
        LoadingActivity2 loading = Screens.open(LoadingActivity2.class, CREEPER);
        assertEquals("Mutant Creeper", Screens.text(loading, R.id.yphaxil));
        Screens.assertImage(loading, R.id.umusggzl, "vgktloefonel71p1210");

        Screens.runAndContinue(loading, R.id.Rsdkfimp, PROGRESS, R.string.pjcbjpplcyjzzhfgv,
                R.string.C4xhaky6);
        Screens.assertStarted(loading, CreatureDetailActivity.class, CREEPER);
    }

    @Test
    public void modLoadingCopiesTheModFileThenOpensLoadingAd() throws Exception {
        ModLoadingActivity loading = Screens.open(ModLoadingActivity.class, CREEPER_MODS);
        assertEquals("Mutant Creeper", Screens.text(loading, R.id.L7816v4));
        Screens.assertImage(loading, R.id.Qq6vg7lt, "ceelerylp7tcrbr210");

        Screens.runAndContinue(loading, R.id.R6as7kb, PROGRESS_MODS, R.string.Plocy1oz,
                R.string.nmoczbgrxqahj9qb);
        try (InputStream asset = loading.getAssets().open("mods/2.mcaddon")) {
            // This is the same byte-for-byte copy check as ModDownloadActivity's, reached through
            // the second family's keys.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(
                    new File(loading.getFilesDir(), "mutant_creeper.mcaddon").toPath()));
        }
        Screens.assertStarted(loading, LoadingAdActivity.class, CREEPER_MODS);
    }

    @Test
    public void loadingAdRunsToTheEndThenOpensModDetails() throws Exception {
        LoadingAdActivity loading = Screens.open(LoadingAdActivity.class, CREEPER_MODS);
        assertEquals("Mutant Creeper", Screens.text(loading, R.id.L7816v4));
        Screens.assertImage(loading, R.id.Qq6vg7lt, "ceelerylp7tcrbr210");

        Screens.runAndContinue(loading, R.id.t1esiqegit, PROGRESS_MODS, R.string.Sjdlq5zefq2x0nny,
                R.string.Il5vzw7it);
        // LoadingAdActivity must hand CREEPER_MODS on unchanged to ModDetailsActivity.
        Screens.assertStarted(loading, ModDetailsActivity.class, CREEPER_MODS);
    }

    @Test
    public void modDetailsShowsTheModAndContinuesHome() {
        ModDetailsActivity detail = Screens.open(ModDetailsActivity.class, CREEPER_MODS);
        assertEquals("Mutant Creeper", Screens.text(detail, R.id.L7816v4));
        // The details screen's image differs from the one the two loading screens show.
        Screens.assertImage(detail, R.id.Qq6vg7lt, "ceelerylp7tcrbr220");

        Screens.click(detail, R.id.of36tvx);
        Screens.assertStarted(detail, MainActivity.class);
    }
}
