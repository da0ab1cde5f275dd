/*
 * Runs a loading screen for one item: it shows the title and an image chosen by the incoming
 * modId, and plays a fake progress bar on a background thread after the start button is tapped.
 * The next button then tries to show an interstitial ad before it opens CreatureDetailActivity
 * with the same three extras it received. Ad requests are non-personalized when a stored
 * preference says so, and the consent form in the menu rewrites that preference. onResume loads an
 * interstitial when none is held, and that load's callback, on success or failure, loads the
 * banner. proceedToContent, set by next and cleared by finish(), decides whether closing the ad
 * opens the detail screen or ends this activity.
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

import androidx.annotation.NonNull;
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class LoadingActivity2 extends AppCompatActivity {

    private AdView bannerAd;
    /**
     * Holds a loaded ad not yet shown. It is null before loading, after a failed load and from the
     * moment an ad is shown.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read when the interstitial closes or cannot be shown: true opens the detail screen, false
     * finishes this activity.
     */
    private boolean proceedToContent;

    private final Handler uiHandler = new Handler();
    private TextView statusText;
    private TextView percentText;
    private ProgressBar progressBar;
    private Button startButton;
    private Button nextButton;
    /**
     * Written by the progress thread and read by runnables posted to the main thread.
     */
    private int progress = 0;

    String title;
    String modId;
    String fileName;

    /**
     * Preference key where true means the user chose non-personalized ads; it is read in onCreate
     * and written when the consent form closes.
     */
    private static final String NON_PERSONALIZED_PREF = "gfqiqn9bqqxmf";
    public static final String PREFS_NAME = "Ifrtsqda";
    private boolean showPersonalizedAds;
    private ConsentForm consentForm;

    /**
     * The form loads asynchronously and appears only once onConsentFormLoaded fires. If the
     * privacy string is not a valid URL, the builder gets null.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.itwrjiigvnn));
        } catch (MalformedURLException ignored) {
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
                        // This screen's next requests follow the new choice too.
                        showPersonalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            // commit() writes synchronously, so a new instance of this screen
                            // reads the choice in onCreate.
                            settings.edit().putBoolean(NON_PERSONALIZED_PREF, false).commit();
                        } else {
                            settings.edit().putBoolean(NON_PERSONALIZED_PREF, true).commit();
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
     * If an ad is held, navigation continues in its full-screen callbacks. Otherwise
     * openContentScreen runs at once.
     */
    private void showInterstitialOrProceed() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(LoadingActivity2.this);
        } else {
            openContentScreen();
        }
    }

    /**
     * If proceedToContent is false, this calls the overridden finish(), which clears it again and
     * may show a held ad first. The detail screen is started without finishing this activity.
     */
    private void openContentScreen() {
        if (proceedToContent) {
            Intent intent = new Intent(LoadingActivity2.this, CreatureDetailActivity.class);
            intent.putExtra("Ogjmnwhz", title);
            intent.putExtra("jx0qz8zpwpkti", fileName);
            intent.putExtra("Qoz9uerzvg", modId);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (showPersonalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAd.loadAd(adRequest);
        // The banner stays hidden until a load succeeds. A failed load leaves it hidden.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        });
    }

    /**
     * Any call clears proceedToContent, so closing an ad shown here routes back through
     * openContentScreen into finish(). On that second pass interstitialAd is already null from
     * onAdShowedFullScreenContent, so super.finish() runs. Trace: finish → ad shown → field nulled
     * → dismissed → openContentScreen → finish → super.finish.
     */
    @Override
    public void finish() {
        proceedToContent = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(LoadingActivity2.this);
        } else {
            super.finish();
        }
    }

    /**
     * The banner is loaded only from this callback, after the interstitial either loads or fails.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (showPersonalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        InterstitialAd.load(LoadingActivity2.this, getString(R.string.T7j5kurkxsowmd9fg), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                openContentScreen();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field here means each ad is shown at most once, and
                                // the next onResume loads a fresh one.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                interstitialAd = null;
                                openContentScreen();
                            }
                        });
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    /**
     * This also runs when the user returns from the detail screen, which fetches a replacement for
     * the ad already shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Exceptions from the consent form, the browser intent or MainActivity launch are swallowed,
     * and the method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.Qmvattik7cghjpa) {
            try {
                showConsentForm();
            } catch (Exception ignored) {
            }
        } else if (id == R.id.Ict1zsijdds) {
            String url = getString(R.string.itwrjiigvnn);
            Uri uri = Uri.parse(url);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
            }
        } else if (id == R.id.Zrmzabhs) {
            try {
                startActivity(new Intent(LoadingActivity2.this, MainActivity.class));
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
        setContentView(R.layout.ynwbdiih1fw4cpw9);
        bannerAd = findViewById(R.id.bannerAdView);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as false, so ads are personalized until the consent form stores
        // true.
        if (settings.getBoolean(NON_PERSONALIZED_PREF, false)) {
            showPersonalizedAds = false;
        } else {
            showPersonalizedAds = true;
        }

        title = getIntent().getStringExtra("Ogjmnwhz");
        modId = getIntent().getStringExtra("Qoz9uerzvg");
        fileName = getIntent().getStringExtra("jx0qz8zpwpkti");

        // The title comes from the intent extra and may be null if the caller left it out.
        TextView textView = findViewById(R.id.yphaxil);
        textView.setText(title);

        ImageView imageView = findViewById(R.id.umusggzl);
        // For example, modId "3" gives "vgktloefonel71p1310". getIdentifier returns 0 when no
        // drawable has that name.
        String imageName = "vgktloefonel71p1" + modId + "10";
        int resId = getResources().getIdentifier(imageName, "drawable", getPackageName());
        imageView.setImageResource(resId);

        statusText = findViewById(R.id.u51bitnx6dhjiynzq);
        percentText = findViewById(R.id.O2q1hjxagu9t2lcf);
        progressBar = findViewById(R.id.zzzwjtbub9mljvjs);
        startButton = findViewById(R.id.Rsdkfimp);
        nextButton = findViewById(R.id.mcff2goalkp);
        nextButton.setVisibility(View.INVISIBLE);

        // The runnable runs on its own thread, so its sleeps never block the UI. Every widget
        // change is posted to uiHandler, which was created on the main thread with the activity.
        // The wait is 1403 ms plus 100 steps of 4 to 343 ms each, about 1.8 s at least and 35.7 s
        // at most.
        final Runnable progressRunnable = new Runnable() {
            public void run() {
                SystemClock.sleep(1403);
                // Advance the progress by one percent after a random delay
                while (progress < 100) {
                    SystemClock.sleep(new Random().nextInt(340) + 4);
                    progress++;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This reads progress when the posted runnable runs, so the text may
                            // show a value later than the step that posted it.
                            percentText.setText(String.valueOf(progress) + "%");
                            progressBar.setProgress(progress);
                        }
                    });
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.C4xhaky6));
                        // Resetting progress lets the next run count up from 0 again.
                        progress = 0;
                        percentText.setText("100%");
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        // The start button is disabled and hidden while a run is in progress, so only one progress
        // thread is started per cycle.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.pjcbjpplcyjzzhfgv));
                statusText.setVisibility(View.VISIBLE);
                new Thread(progressRunnable).start();
            }
        });

        // This returns the widgets to their starting state and sets proceedToContent before
        // showInterstitialOrProceed, so a dismissed ad opens the detail screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                proceedToContent = true;
                showInterstitialOrProceed();
            }
        });
    }
}
