/*
 * Walks the MainActivity family end to end. It checks the home list's rows and the extras a tap
 * hands on, then ModDownloadActivity copying the bundled mod file into app storage before starting
 * LoadingActivity. It then runs LoadingActivity's progress and CreatureDetailActivity's Continue
 * back home. Progress screens are driven by Screens.runAndContinue with the PROGRESS view ids and
 * each screen's running and done status strings.
 */
package com.calnorix.mutantcreatures_mod;

import static com.calnorix.mutantcreatures_mod.Screens.CREEPER;
import static com.calnorix.mutantcreatures_mod.Screens.PROGRESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The app's own path: home list, download, loading, detail, and back home. */
@RunWith(RobolectricTestRunner.class)
public class ModPathTest {
    @Test
    public void homeListsTheModsAndOpensTheTappedOne() {
        MainActivity main = Screens.open(MainActivity.class);
        ListView list = main.findViewById(R.id.modList);
        // The rows come in resource order, and tapping position 1 must hand on exactly CREEPER's
        // extras.
        assertEquals(2, list.getCount());
        assertEquals("Mutant Zombie", list.getItemAtPosition(0));
        assertEquals("Mutant Creeper", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        Screens.assertStarted(main, ModDownloadActivity.class, CREEPER);
    }

    @Test
    public void downloadCopiesTheModFileThenOpensLoading() throws Exception {
        ModDownloadActivity download = Screens.open(ModDownloadActivity.class, CREEPER);
        assertEquals("Mutant Creeper", Screens.text(download, R.id.yphaxil));
        // The image is matched by drawable resource name, so the screen must set it from that
        // resource.
        Screens.assertImage(download, R.id.umusggzl, "vgktloefonel71p1210");

        Screens.runAndContinue(download, R.id.xrcjjlsy, PROGRESS, R.string.ezilmzbajquq4j,
                R.string.W7eziicjwqwmft97b);
        // The copy must land in getFilesDir() under the file-name extra and match the asset
        // mods/2.mcaddon byte for byte.
        byte[] copied = Files.readAllBytes(new File(download.getFilesDir(), "mutant_creeper.mcaddon").toPath());
        try (InputStream asset = download.getAssets().open("mods/2.mcaddon")) {
            assertArrayEquals(asset.readAllBytes(), copied);
        }
        // This guards against both files being empty and so trivially equal.
        assertTrue(copied.length > 0);
        Screens.assertStarted(download, LoadingActivity.class, CREEPER);
    }

    @Test
    public void downloadOfAModWithoutFileStillRunsToTheEndAndWritesNothing() throws Exception {
        // An id and file name with no matching asset. The run must still reach 100% and Continue,
        // and no file may be created.
        ModDownloadActivity download = Screens.open(ModDownloadActivity.class,
                "Ogjmnwhz", "Missing", "Qoz9uerzvg", "9", "jx0qz8zpwpkti", "missing.mcaddon");
        Screens.runAndContinue(download, R.id.xrcjjlsy, PROGRESS, R.string.ezilmzbajquq4j,
                R.string.W7eziicjwqwmft97b);
        assertFalse(new File(download.getFilesDir(), "missing.mcaddon").exists());
    }

    @Test
    public void loadingRunsToTheEndThenOpensTheCreature() throws Exception {
        LoadingActivity loading = Screens.open(LoadingActivity.class, CREEPER);
        assertEquals("Mutant Creeper", Screens.text(loading, R.id.yphaxil));
        // For the same mod, LoadingActivity shows a different drawable than the download screen.
        Screens.assertImage(loading, R.id.umusggzl, "vgktloefonel71p1220");

        Screens.runAndContinue(loading, R.id.Bfc12s9dgobmd, PROGRESS, R.string.Esigsndzxmi,
                R.string.Afh4htwkawuhlxjsm);
        Screens.assertStarted(loading, CreatureDetailActivity.class, CREEPER);
    }

    @Test
    public void creatureShowsTheModAndContinuesHome() {
        CreatureDetailActivity detail = Screens.open(CreatureDetailActivity.class, CREEPER);
        assertEquals("Mutant Creeper", Screens.text(detail, R.id.yphaxil));
        Screens.assertImage(detail, R.id.umusggzl, "vgktloefonel71p1220");

        Screens.click(detail, R.id.n8h40e7);
        Screens.assertStarted(detail, MainActivity.class);
    }
}
