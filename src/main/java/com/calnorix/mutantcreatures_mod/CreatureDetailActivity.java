/*
 * Shows one creature's detail screen, built from intent extras, and puts a full-screen ad in front
 * of leaving it. onResume loads the interstitial, and its load callback then loads the banner, so
 * the banner is requested only after the interstitial has loaded or failed. Both the Continue
 * button and finish() go through the interstitial. continueToMainOnAdClose, set just before the ad
 * shows, decides whether closing the ad opens MainActivity or closes this screen. Ad requests
 * follow personalizedAds, which onCreate reads from the consent preferences and which changes when
 * the consent form closes.
 */
package com.calnorix.mutantcreatures_mod;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class CreatureDetailActivity extends AppCompatActivity {

    /**
     * Key in the consent preferences file. True means the user chose anything other than
     * personalized ads, and it reads as false if the form was never closed.
     */
    private static final String NON_PERSONALIZED_KEY = "gfqiqn9bqqxmf";
    /**
     * Key in the PREFS_NAME file marking that the rating dialog was already attempted, so it is
     * offered only once.
     */
    private static final String RATING_SHOWN_KEY = "jdozocjrvlnuz";
    /**
     * Set from intent extras in onCreate. Each of these is null when the launching intent did not
     * carry that extra.
     */
    String title;
    String modId;
    String fileName;
    private AdView bannerAd;
    /**
     * Holds a loaded ad that has not yet been shown. It is set to null once it shows or fails to
     * show, so finish() and showAdThenContinue() fall through to their non-ad path.
     */
    private InterstitialAd interstitialAd;
    private boolean personalizedAds;
    private Button launchAppButton;
    private Button continueButton;
    /**
     * Read by continueToMain() after the interstitial ends: true (the Continue button) opens
     * MainActivity, and false (the finish path) closes this activity.
     */
    private boolean continueToMainOnAdClose;
    public static final String PREFS_NAME = "igpdhkddrzdxhzv0";
    public static final String CONSENT_PREFS_NAME = "Ifrtsqda";
    private ConsentForm consentForm;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nnslbosn, menu);
        return true;
    }

    private void showConsentForm() {
        // Stays null if the resource string is not a valid URL, and the form is still built with
        // it.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.itwrjiigvnn));
        } catch (final MalformedURLException e) {
        }
        // The listener fires only after load() below, so the form is shown from
        // onConsentFormLoaded, once it is ready.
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
                        // Any status other than PERSONALIZED turns personalized ads off. Ads
                        // already loaded keep their old request, and only later loads use the new
                        // value.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            // commit() writes synchronously, so the next onCreate reads the stored
                            // choice.
                            getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(NON_PERSONALIZED_KEY, false)
                                    .commit();
                        } else {
                            getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(NON_PERSONALIZED_KEY, true)
                                    .commit();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Three menu items: open the site URL, reopen the consent form, or go to MainActivity. Any
        // other id is still reported as handled by returning true.
        if (id == R.id.Ict1zsijdds) {
            Uri siteUri = Uri.parse(getString(R.string.itwrjiigvnn));
            try {
                // Failures such as having no app to open the link are swallowed without notice.
                startActivity(new Intent(Intent.ACTION_VIEW, siteUri));
            } catch (Exception e) {

            }
        } else if (id == R.id.Qmvattik7cghjpa) {
            try {
                showConsentForm();
            } catch (Exception e)
            {

            }
        } else if (id == R.id.Zrmzabhs) {
            try {
                // Starts MainActivity on top without finishing this screen or showing an ad.
                Intent myIntent = new Intent(CreatureDetailActivity.this, MainActivity.class);

                startActivity(myIntent);
            } catch (Exception e) {
            }
        }
        return true;
    }

    private void showAdThenContinue() {
        // The banner is hidden before the full-screen ad so it is not left showing when the user
        // returns.
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            // Navigation goes on later from the ad's dismissed or failed-to-show callback, not
            // from here.
            interstitialAd.show(this);

        } else
            continueToMain();
    }

    private void continueToMain() {
        // With the flag false this calls the overridden finish(). By then interstitialAd was
        // cleared when the ad showed, so the activity really closes.
        if (continueToMainOnAdClose)
            startActivity(new Intent(this, MainActivity.class));
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zipdyvm2bypqqa4sc);
        // Epoch seconds, compared below with the threshold stored as a string resource.
        long currentSeconds = System.currentTimeMillis() / 1000;
        bannerAd = findViewById(R.id.bannerAdView);
        // A missing key reads as false, so users who never closed the consent form get
        // personalized requests.
        boolean nonPersonalizedAds = getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE)
                .getBoolean(NON_PERSONALIZED_KEY, false);

        if (nonPersonalizedAds)
            personalizedAds = false;
        else
            personalizedAds = true;
        title = getIntent().getStringExtra("Ogjmnwhz");
        modId = getIntent().getStringExtra("Qoz9uerzvg");
        fileName = getIntent().getStringExtra("jx0qz8zpwpkti");
        // The rating prompt is shown once, after the time (in seconds) stored in resources
        long ratingPromptTime = Long.parseLong(getString(R.string.dv67pjpmrbxldc));
        // The test is strictly greater. With a threshold of 1000, a current time of 1001 considers
        // the prompt and 1000 does not.
        if (currentSeconds > ratingPromptTime) {
            boolean shownRating = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(RATING_SHOWN_KEY, false);
            if (!shownRating) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.klsdi6so87u8l, null);

                    final RatingBar ratingBar = layout.findViewById(R.id.m31uiol7aj59md);
                    builder.setMessage(getString(R.string.cpxafsq));
                    builder.setTitle(getString(R.string.jhmjxhhwcw));
                    builder.setCancelable(false);

                    builder.setPositiveButton(getString(R.string.gspvzt5kksuvjl), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Ratings of 4 or more open the store listing, trying the market:
                            // scheme first and the web URL if no app handles it. Lower ratings
                            // only get a toast.
                            if (ratingBar.getRating() >= 4) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                            } else {
                                Toast.makeText(CreatureDetailActivity.this, getString(R.string.vv1rqgn1pm), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    builder.setView(layout);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is written even when building or showing the dialog threw, so the
                // prompt is never retried.
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(RATING_SHOWN_KEY, true).commit();
            }
        }

        TextView titleTextView = findViewById(R.id.yphaxil);
        titleTextView.setText(title);
        ImageView imageView = findViewById(R.id.umusggzl);
        // The drawable name is built by concatenation. For example, modId "7" gives
        // "vgktloefonel71p1720", and a null modId gives "vgktloefonel71p1null20".
        String completeImageName = "vgktloefonel71p1" + modId + "20";
        // getIdentifier returns 0 when no drawable has that name.
        int completeImageId = getResources().getIdentifier(completeImageName, "drawable", this.getPackageName());

        imageView.setImageResource(completeImageId);

        continueButton = findViewById(R.id.n8h40e7);
        launchAppButton = findViewById(R.id.g3vahw8);
        launchAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // getLaunchIntentForPackage returns null when that package is not installed or
                    // has no launcher entry, which chooses the dialog branch.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.elbukgbajxccgg1q));
                    if (launchIntent != null) {
                        // The new-task flag makes the other app start in its own task rather than
                        // on this one.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    } else {
                        // The app to launch is not installed
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreatureDetailActivity.this);
                        builder.setMessage(getString(R.string.by3uolzegrfges))
                                .setTitle(getString(R.string.a1x8yorwtn1ls9i))
                                .setPositiveButton(getString(R.string.heoj9soepfw),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        builder.create();
                        builder.show();
                    }
                } catch (Exception e) {
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showing so that the ad callbacks' continueToMain() opens MainActivity
                // instead of finishing.
                continueToMainOnAdClose = true;
                showAdThenContinue();
            }
        });
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        // This request mirrors the interstitial one and is non-personalized when the stored
        // consent says so.
        if (personalizedAds)
            adRequest = new AdRequest.Builder().build();
        else {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        bannerAd.loadAd(adRequest);

        // The banner is made visible only on a successful load. On failure its visibility is left
        // as it was.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    @Override
    public void finish() {
        // Back and every other finish() call clear the flag, so after the ad the user leaves this
        // screen instead of moving to MainActivity.
        continueToMainOnAdClose = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            // This does not finish yet. onAdDismissedFullScreenContent calls continueToMain(),
            // which calls finish() again and reaches super.finish(), because the ad reference was
            // cleared when the ad showed.
            interstitialAd.show(this);

        } else
            super.finish();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        String interstitialAdId = getString(R.string.N2d7bicrfhi7fydj);
        if (personalizedAds)
            adRequest = new AdRequest.Builder().build();
        else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        // Loading is asynchronous. Both success and failure then load the banner, so one banner
        // request follows each interstitial load attempt.
        InterstitialAd.load(this, interstitialAdId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitial) {
                interstitialAd = interstitial;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // interstitialAd was already nulled in onAdShowedFullScreenContent, so the
                        // finish() reached through continueToMain won't show it again.
                        continueToMain();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        continueToMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad shows, so it is never shown twice and the next
                        // onResume loads a fresh one.
                        interstitialAd = null;
                    }
                });

                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no unshown ad is held, so returning here after an ad was shown fetches a
        // new one.
        if (interstitialAd == null)
            loadInterstitialAd();
    }
}
