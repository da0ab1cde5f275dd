/*
 * Shows one mod's name and picture, simulates a download with a progress bar, copies the mod's
 * bundled asset into private storage, then opens a loading screen, with AdMob banner and
 * interstitial ads around the flow. The title, modId and fileName extras are read in onCreate and
 * passed on unchanged by proceed. The personalizedAds flag comes from shared preferences at
 * creation and is updated by the consent form; it decides whether each ad request carries the
 * non-personalized extra. The interstitialAd field is shared by onResume, finish and the reset
 * button, and its dismissal callback goes through proceed, which branches on shouldLaunchNext.
 */
package com.calnorix.mutantcreatures_mod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class ModDownloadActivity extends AppCompatActivity {

    /**
     * Preference key whose stored value true means the user did not choose personalized ads; a
     * missing key reads as false.
     */
    private static final String NON_PERSONALIZED_KEY = "gfqiqn9bqqxmf";
    public static final String PREFS_NAME = "Ifrtsqda";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * worker thread run on the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    private boolean personalizedAds;
    private InterstitialAd interstitialAd;
    /**
     * Set true only by the reset button and false by finish, so proceed opens the loading screen
     * after a reset and closes the activity after a back-out.
     */
    private boolean shouldLaunchNext;

    private AdView bannerAdView;

    String fileName;
    String modId;
    String title;

    /**
     * Incremented by the worker thread in onCreate and read by the runnables it posts to the
     * handler.
     */
    private int progress = 0;
    private TextView percentText;
    private ProgressBar progressBar;
    private Button startButton;
    private TextView statusText;
    private Button resetButton;

    private ConsentForm consentForm;

    /**
     * Loading is asynchronous; the form appears only once onConsentFormLoaded fires. If the URL
     * resource does not parse, privacyUrl stays null and is still handed to the builder.
     */
    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.itwrjiigvnn));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including the non-personalized
                        // choice, turns personalization off. Ads already requested keep their old
                        // request, and only later loads use the new value.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            // commit writes synchronously, so onCreate on a later launch reads
                            // this value; its boolean result is ignored.
                            prefs.edit().putBoolean(NON_PERSONALIZED_KEY, false).commit();
                        } else {
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            prefs.edit().putBoolean(NON_PERSONALIZED_KEY, true).commit();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * The banner is hidden first so it is not visible behind or after the full-screen ad. With an
     * ad loaded, proceed runs later from the dismissal or failure callback instead of here.
     */
    private void showInterstitialOrProceed() {
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(ModDownloadActivity.this);
        } else {
            proceed();
        }
    }

    private void proceed() {
        if (shouldLaunchNext) {
            Intent loadingPage = new Intent(ModDownloadActivity.this, LoadingActivity.class);
            loadingPage.putExtra("Ogjmnwhz", title);
            loadingPage.putExtra("jx0qz8zpwpkti", fileName);
            loadingPage.putExtra("Qoz9uerzvg", modId);
            startActivity(loadingPage);
        } else {
            finish();
        }
    }

    /**
     * Called only from the interstitial load callbacks, so the banner is requested after the
     * interstitial has either loaded or failed.
     */
    private void loadBannerAd() {
        AdRequest adRequest;

        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The npa extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdLoaded() {
                // The banner stays hidden until an ad actually arrives, and a failed load leaves
                // it as it was.
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A close request with an interstitial ready shows the ad first. The ad's
     * onAdShowedFullScreenContent clears interstitialAd, so on dismissal proceed sees
     * shouldLaunchNext false, calls finish again, finds no ad, and reaches super.finish. Without
     * an ad it closes at once.
     */
    @Override
    public void finish() {
        shouldLaunchNext = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(ModDownloadActivity.this);
        } else {
            super.finish();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;

        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The ad unit ID comes from a string resource. Whichever callback fires, a banner load
        // follows.
        InterstitialAd.load(this, getString(R.string.os8dqvzqr6l39jo), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                        interstitialAd = loadedInterstitialAd;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field once the ad is on screen makes the same ad
                                // impossible to show twice and lets onResume load a fresh one next
                                // time.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                // Failure to show still continues the flow, so the user is not
                                // stuck on this screen.
                                proceed();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                proceed();
                            }
                        });
                        loadBannerAd();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads an interstitial only when none is held, so returning to the activity after an ad
        // was shown fetches a new one while an unused loaded ad is kept.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Handles three menu items: opening the privacy policy URL in a viewer, reopening the consent
     * form, and returning to MainActivity. It returns true for every item, matched or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Ict1zsijdds) {
            Uri privacyUri = Uri.parse(getString(R.string.itwrjiigvnn));
            try {
                Intent privacyPolicy = new Intent(Intent.ACTION_VIEW, privacyUri);
                // Failures here, such as having no app that can view the URL, are caught and
                // dropped, leaving the user on this screen.
                startActivity(privacyPolicy);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.Qmvattik7cghjpa) {
            try {
                loadConsentForm();
            } catch (Exception ignored) {
            }
        } else if (id == R.id.Zrmzabhs) {
            try {
                Intent mainPage = new Intent(ModDownloadActivity.this, MainActivity.class);
                startActivity(mainPage);
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nnslbosn, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dkplejc7muxu7ye);

        bannerAdView = findViewById(R.id.bannerAdView);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Ads are personalized unless the consent form stored true.
        boolean nonPersonalized = prefs.getBoolean(NON_PERSONALIZED_KEY, false);
        // Personalization is the default until the consent form stores otherwise.
        personalizedAds = !nonPersonalized;

        title = getIntent().getStringExtra("Ogjmnwhz");
        modId = getIntent().getStringExtra("Qoz9uerzvg");
        fileName = getIntent().getStringExtra("jx0qz8zpwpkti");
        TextView modName = findViewById(R.id.yphaxil);
        modName.setText(title);

        ImageView modImage = findViewById(R.id.umusggzl);
        // The drawable name is a fixed prefix, then modId, then a fixed suffix, so each mod needs
        // a drawable named this way.
        String imageName = "vgktloefonel71p1" + modId + "10";
        modImage.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));

        statusText = findViewById(R.id.u51bitnx6dhjiynzq);
        percentText = findViewById(R.id.O2q1hjxagu9t2lcf);
        progressBar = findViewById(R.id.zzzwjtbub9mljvjs);
        startButton = findViewById(R.id.xrcjjlsy);
        resetButton = findViewById(R.id.mcff2goalkp);
        // Starts invisible rather than gone so that it keeps its layout space.
        resetButton.setVisibility(View.INVISIBLE);

        // Simulated progress: an initial pause, then 100 steps with random delays
        final Runnable progressRunnable = new Runnable() {
            public void run() {
                SystemClock.sleep(1531);
                while (progress < 100) {
                    // Each step sleeps nextInt(470) + 4, that is 4 to 473 ms. The 100 steps
                    // plus the 1531 ms pause take about 1.9 s to 48.8 s, averaging about 25.4 s.
                    SystemClock.sleep(new Random().nextInt(470) + 4);
                    progress++;
                    handler.post(new Runnable() {
                        public void run() {
                            // The runnable reads progress when it runs, not when it was posted, so
                            // the text may show a later value than the step that posted it.
                            percentText.setText(String.valueOf(progress) + "%");
                            progressBar.setProgress(progress);
                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        statusText.setText(getString(R.string.W7eziicjwqwmft97b));
                        // Resetting to zero here lets a later start begin counting again; the
                        // literal "100%" is set because progress is no longer 100.
                        progress = 0;
                        percentText.setText("100%");
                        resetButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // Disabling and removing the button keeps a second worker thread from starting
                // while one is running.
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.ezilmzbajquq4j));
                statusText.setVisibility(View.VISIBLE);
                // The thread only animates the bar; the real asset copy below runs on the click's
                // thread and is not tied to the displayed percentage.
                new Thread(progressRunnable).start();

                // Copy the bundled mod asset into the app's private files
                try {
                    // The asset path is the mods folder, then modId, then a suffix from a string
                    // resource; the copy is written under fileName.
                    InputStream in = getAssets().open("mods/" + modId + getString(R.string.iv9ehvmrkg));
                    try (FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream;
                        // MODE_PRIVATE replaces any earlier file of the same name.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // The output is closed by try-with-resources and the input by this finally
                        // block, so both close even when a write fails.
                        in.close();
                    }
                } catch (IOException e) {
                    // A failed copy is only logged, and the simulated progress carries on
                    // regardless.
                    e.printStackTrace();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                resetButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                // Setting this before showing the ad makes proceed open LoadingActivity once the
                // interstitial is dismissed or unavailable, instead of closing.
                shouldLaunchNext = true;
                showInterstitialOrProceed();
            }
        });
    }
}
