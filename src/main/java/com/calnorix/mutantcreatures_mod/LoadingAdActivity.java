/*
 * Shows an item's title and a drawable picked from its id, both read with a file name from the
 * launching intent, then runs a timed progress count and leads on through an interstitial ad.
 * Start runs progressRunnable on a new thread, which posts each step to the main thread and
 * finally reveals Next. Next resets the screen, sets proceedAfterAd and shows a waiting
 * interstitial. Closing the ad, or having none, calls proceedToNext, which opens
 * ModDetailsActivity or finishes. onResume loads an interstitial whenever none is held, and each
 * attempt then loads the banner. Both pick personalized or non-personalized requests from
 * personalizedAds, which onCreate reads from shared preferences and the consent form rewrites.
 */
package com.calnorix.mutantcreatures_mod;

import android.content.Context;
import android.content.Intent;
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

/**
 * Shows an item's title and image, runs a timed progress count, then shows an interstitial before
 * opening ModDetailsActivity.
 */
public class LoadingAdActivity extends AppCompatActivity {
    /**
     * Set by the load callback and cleared once the ad shows or fails to show; while non-null,
     * both finish() and Next show it instead of moving on, and onResume skips loading another.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private ConsentForm consentForm;
    /**
     * personalizedAds picks the request type for every later ad load; proceedAfterAd is set by
     * Next and cleared by finish() before an ad is shown.
     */
    private boolean personalizedAds, proceedAfterAd;
    /**
     * The opt-out flag is stored under this key in the preferences file named by PREFS_NAME.
     */
    private static final String adsOptOutKey = "dhfjchdymhakuv";
    public static final String PREFS_NAME = "N6zfqrgtfgt5uh";
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * runnables posted here run on that thread and may touch views.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Written by the background thread in progressRunnable, and reset to 0 on the main thread at
     * the end of a run and by Next.
     */
    private int progress=0;
    private ProgressBar progressBar;
    private Button startButton;
    private Button nextButton;
    private TextView statusText;
    private TextView percentText;
    /**
     * Read from the launching intent in onCreate and passed on under the same keys to
     * ModDetailsActivity.
     */
    String title;
    String modId;
    String fileName;

    // Consent Form Functions
    private void showConsentForm() {
        // Stays null if the string resource is not a valid URL, and the builder then receives
        // null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Q6qobvjwamq));
        } catch (MalformedURLException e) {
        }
        // Loading is asynchronous: the form appears only when onConsentFormLoaded fires, and load
        // or display errors are ignored.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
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
                        // The inverse of the stored opt-out value, as in onCreate.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            // commit writes synchronously, so the next onCreate sees the choice;
                            // ads already loaded keep their request type and only later loads use
                            // the new value.
                            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(adsOptOutKey, false).commit();
                        } else {
                            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(adsOptOutKey, true).commit();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        // Without personalization the request carries an AdMob adapter extras bundle with npa set
        // to 1, which asks for non-personalized ads.
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAdView.loadAd(adRequest);
        // The banner is made visible only after an ad loads; a failed load changes nothing.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    private void showInterstitial() {
        // The banner stays hidden until a later successful banner load shows it again.
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            // Moving on then happens in the full-screen callbacks set in loadInterstitialAd, not
            // here.
            interstitialAd.show(LoadingAdActivity.this);
        } else {
            proceedToNext();
        }
    }

    private void proceedToNext() {
        // false means this came from finish(): the activity closes. True means Next was pressed:
        // ModDetailsActivity opens and this activity stays in the stack.
        if (proceedAfterAd) {
            // The extras use the same keys onCreate reads, so ModDetailsActivity gets the values
            // this activity received.
            Intent i = new Intent(this, ModDetailsActivity.class);
            i.putExtra("xs4jr8cqnwi92", title);
            i.putExtra("rsezyltj", fileName);
            i.putExtra("M8pot0b79vxyrqsa4", modId);
            startActivity(i);
        } else {
            // Calls the overridden finish(), which sees interstitialAd as null, cleared when the
            // ad showed or failed, and so reaches super.finish().
            finish();
        }
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // An initial 1403 ms pause, then 100 steps of 4 to 343 ms each (nextInt(340) gives 0
            // to 339), so a run takes from about 1.8 s to 35.7 s, about 18.8 s on average.
            SystemClock.sleep(1403);
            while (progress < 100) {
                SystemClock.sleep(new Random().nextInt(340) + 4);
                progress += 1;
                // Each update reads progress when it runs, not when posted, so a busy main thread
                // may skip a value or show one twice.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText(String.valueOf(progress) + "%");
                        progressBar.setProgress(progress);
                    }
                });
            }
            // Posted after the last step, so it runs after every step update; it shows 100% and
            // resets progress for the next run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(getString(R.string.Il5vzw7it));
                    progress = 0;
                    percentText.setText("100%");
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        // The banner load follows both success and failure, so it is requested only after the
        // interstitial attempt settles.
        InterstitialAd.load(this, getString(R.string.q90o0za9), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                loadBannerAd();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        proceedToNext();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad shows, so it is never shown twice and the
                        // later finish() or onResume sees null.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        proceedToNext();
                    }
                });
                loadBannerAd();
            }
        });
    }
    /**
     * Closing first shows a waiting interstitial; its dismissal calls proceedToNext, which with
     * proceedAfterAd false calls finish() again and, with the ad now cleared, ends the activity.
     */
    @Override
    public void finish() {
        // Cleared before any ad shows, so closing that ad ends the activity rather than opening
        // ModDetailsActivity.
        proceedAfterAd = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(LoadingAdActivity.this);
        } else {
            super.finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning from ModDetailsActivity loads a fresh ad only if none is waiting.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }
    // Menu and Settings Functions
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three ids are checked in turn, exceptions from each action are swallowed, and every
        // item, known or not, returns true.
        int id = item.getItemId();

        if (id == R.id.Wynaeniuqiomeog) {
            try {
                // Show the Consent Form
                showConsentForm();
            } catch (Exception e) {
            }
        }

        if (id == R.id.camjshev) {
            // Opens the same privacy URL the consent form uses; if no app can handle it, the
            // exception is ignored.
            Uri uri = Uri.parse(getString(R.string.Q6qobvjwamq));
            try {
                Intent privacyPolicy = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(privacyPolicy);
            } catch (Exception e) {
            }
        }
        if (id == R.id.Kfa7waco1ua0) {
            try {
                // Starts MainActivity on top of this one without finishing it.
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.txiogy4p5v5z63l7l, menu);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize the activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u6gnujxq35fsccm5p);
        bannerAdView  = findViewById(R.id.bannerAdView);
        // The flag is the inverse of the stored opt-out value. A missing key reads as false, which
        // sets personalizedAds to true.
        if (getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(adsOptOutKey, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }
        // Each value is null if the intent lacks that extra.
        title = getIntent().getStringExtra("xs4jr8cqnwi92");
        modId = getIntent().getStringExtra("M8pot0b79vxyrqsa4");
        fileName = getIntent().getStringExtra("rsezyltj");
        TextView txtTitle = findViewById(R.id.L7816v4);
        txtTitle.setText(title);
        ImageView iv = findViewById(R.id.Qq6vg7lt);
        // A null modId becomes the text "null". getIdentifier returns 0 when no drawable has
        // the built name.
        String src = "ceelerylp7tcrbr" + modId + "10";
        iv.setImageResource(getResources().getIdentifier(src, "drawable", getPackageName()));
        statusText = findViewById(R.id.Nq9mvnwhd);
        percentText = findViewById(R.id.Rw4t1cdn74jwncr);

        progressBar = findViewById(R.id.Edzoir7q);
        startButton = findViewById(R.id.t1esiqegit);
        nextButton = findViewById(R.id.ygfamsuj);
        // Next stays hidden until a progress run completes.
        nextButton.setVisibility(View.INVISIBLE);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // Disabling and hiding Start keeps a second thread from starting while one runs;
                // only Next restores it.
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.Sjdlq5zefq2x0nny));
                statusText.setVisibility(View.VISIBLE);
                // The runnable sleeps, so it runs on a new thread rather than through mainHandler.
                new Thread(progressRunnable).start();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns every view to its state before Start, so the screen is ready for another
                // run on return.
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                // Set before showInterstitial so that closing the ad leads on to
                // ModDetailsActivity.
                proceedAfterAd = true;
                showInterstitial();
            }
        });
    }

}
