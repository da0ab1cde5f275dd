/*
 * Shows a creature's title and image, runs a simulated progress count on a worker thread, and puts
 * an interstitial ad in front of leaving the screen. onCreate reads the ad flag saved by
 * ConsentActivity and three Intent extras. onResume loads an interstitial and then a banner, both
 * built with the same personalization setting. Start runs the worker, which posts UI updates
 * through a main-thread Handler up to 100 and then reveals Continue. Continue and finish() both go
 * through the held interstitial, and proceedAfterAd decides whether its dismissal opens
 * CreatureDetailActivity or closes this activity.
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Same file and key as ConsentActivity, so the choice saved there decides how this screen's
     * ads are requested.
     */
    public static final String PREFS_NAME = "Ifrtsqda";
    // True when the user chose non-personalized ads
    private static final String CONSENT_KEY = "gfqiqn9bqqxmf";

    /**
     * Created on the main thread, so runnables posted from the worker thread run there and can
     * safely touch views.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Incremented by the worker thread and read by the posted UI runnables. It is reset to 0 when
     * a run completes and when Continue is pressed.
     */
    private int progress = 0;

    private ProgressBar progressBar;
    private TextView statusText, percentText;
    private Button startButton, continueButton;
    private AdView bannerAd;
    /**
     * Decides what happens once the interstitial closes: true opens the detail screen, false
     * finishes this activity.
     */
    private boolean proceedAfterAd;
    private boolean personalizedAds;
    /**
     * Holds a loaded ad that has not been shown yet. It is cleared once shown or when showing
     * fails, so each ad shows at most once and onResume knows to load another.
     */
    private InterstitialAd interstitialAd;
    private ConsentForm consentForm;

    /**
     * Read from the launching Intent and forwarded unchanged to CreatureDetailActivity.
     */
    String modId, fileName, titleText;

    /**
     * Reached from the options menu. Unlike ConsentActivity, closing or failing the form never
     * navigates away, so the user stays on this screen.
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
                        // Only PERSONALIZED stores false. Any other status stores true
                        // (non-personalized). This screen's next requests follow it too.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(CONSENT_KEY, false).commit();
                        } else {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(CONSENT_KEY, true).commit();
                        }
                    }

                    // Errors are ignored, which keeps the current personalizedAds value and the
                    // stored flag as they were.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                }).withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * With no interstitial ready, proceeds at once. Otherwise proceeding waits for the full-screen
     * callback that fires on dismissal or on a failed show.
     */
    private void showAdThenProceed() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * On the Continue path the detail screen opens and this activity stays on the back stack
     * beneath it.
     */
    private void proceedToNextScreen() {
        if (proceedAfterAd) {
            Intent intent = new Intent(this, CreatureDetailActivity.class);
            intent.putExtra("Ogjmnwhz", titleText);
            intent.putExtra("jx0qz8zpwpkti", fileName);
            intent.putExtra("Qoz9uerzvg", modId);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void loadBannerAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The npa extra set to 1 asks the AdMob adapter for non-personalized ads.
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAd.loadAd(request);
        // Only a successful load makes the banner visible. A failed load leaves its visibility
        // unchanged.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }

            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * For example, Back runs this with an ad held: proceedAfterAd becomes false and the ad shows,
     * and onAdShowedFullScreenContent clears interstitialAd. On dismissal proceedToNextScreen
     * calls finish() again, which now finds null and reaches super.finish().
     */
    @Override
    public void finish() {
        proceedAfterAd = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    private void loadInterstitialAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        // The banner load is chained after the interstitial result, on both success and failure,
        // so both use the same personalizedAds value.
        InterstitialAd.load(this, getString(R.string.Jax7a5paas5), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        proceedToNextScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Cleared so that the finish() reached through proceedToNextScreen closes
                        // the activity instead of retrying the show.
                        interstitialAd = null;
                        proceedToNextScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears, so the finish() run on dismissal
                        // really closes and onResume will load a fresh ad.
                        interstitialAd = null;
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading while an unshown ad is still held. After the first create, or on return
        // from the detail screen, the field is null, so a new interstitial and a new banner are
        // loaded.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.Ict1zsijdds) {
            // Opens the same URL string the consent form uses. Failures, such as no app handling
            // the link, are swallowed.
            Uri uri = Uri.parse(getString(R.string.itwrjiigvnn));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
            }
        } else if (itemId == R.id.Qmvattik7cghjpa) {
            try {
                loadConsentForm();
            } catch (Exception e) {
            }
        } else if (itemId == R.id.Zrmzabhs) {
            try {
                // MainActivity opens on top without finishing this activity.
                startActivity(new Intent(this, MainActivity.class));
            } catch (Exception e) {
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
        setContentView(R.layout.aea61elggenryicf);

        bannerAd = findViewById(R.id.bannerAdView);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A stored true means non-personalized. A missing key defaults to false, so ads stay
        // personalized until a choice is saved.
        if (prefs.getBoolean(CONSENT_KEY, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        titleText = getIntent().getStringExtra("Ogjmnwhz");
        modId = getIntent().getStringExtra("Qoz9uerzvg");
        fileName = getIntent().getStringExtra("jx0qz8zpwpkti");

        TextView title = findViewById(R.id.yphaxil);
        title.setText(titleText);

        ImageView creatureImage = findViewById(R.id.umusggzl);
        // For example, modId "5" gives "vgktloefonel71p1520". A missing extra yields
        // "...p1null20". getIdentifier returns 0 when no drawable has the name.
        String imageName = "vgktloefonel71p1" + modId + "20";
        int imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
        creatureImage.setImageResource(imageId);

        statusText = findViewById(R.id.u51bitnx6dhjiynzq);
        percentText = findViewById(R.id.O2q1hjxagu9t2lcf);
        progressBar = findViewById(R.id.zzzwjtbub9mljvjs);
        startButton = findViewById(R.id.Bfc12s9dgobmd);
        continueButton = findViewById(R.id.mcff2goalkp);
        continueButton.setVisibility(View.INVISIBLE);

        // Runs off the main thread. It waits 1517 ms, then takes 100 steps that each sleep 4 to
        // 403 ms (nextInt(400) gives 0 to 399), so a full run lasts about 1.9 to 41.8 seconds.
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1517);
                while (progress < 100) {
                    SystemClock.sleep(new Random().nextInt(400) + 4);
                    progress++;
                    // Each posted runnable reads progress when it runs, not when it was posted, so
                    // the shown value can already be past the step that posted it.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(String.valueOf(progress) + "%");
                            progressBar.setProgress(progress);
                        }
                    });
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.Afh4htwkawuhlxjsm));
                        // Resets the counter so the next Start counts from 0. The label is set
                        // directly to 100% rather than read from progress.
                        progress = 0;
                        percentText.setText("100%");
                        continueButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // Disabling and hiding Start stops a second worker from starting while one runs,
                // since both would increment the same counter.
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.Esigsndzxmi));
                statusText.setVisibility(View.VISIBLE);
                new Thread(progressTask).start();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the layout from before Start, so returning from the detail screen shows
                // Start again.
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                // Set before the ad shows, so that its dismissal opens the detail screen instead
                // of finishing the activity.
                proceedAfterAd = true;
                showAdThenProceed();
            }
        });
    }
}
