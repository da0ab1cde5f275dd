/*
 * Shows a details screen for one item described by Intent extras: a title, an image found by id, a
 * button that launches another app by package name, and a Continue button that leads to
 * MainActivity. onCreate reads the stored ad-consent choice, and every banner and interstitial
 * request follows it. onResume loads an interstitial, and its load callback then loads the banner,
 * whether the interstitial loaded or failed. Continue and finish() both show a loaded interstitial
 * first, and its callbacks call openMainOrFinish, where proceedToMain decides the next step. A
 * one-time rating dialog appears once a stored time threshold has passed.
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

import androidx.annotation.NonNull;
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

public class ModDetailsActivity extends AppCompatActivity {

    /**
     * Preferences file holding the flag that records that the rating prompt has been tried.
     */
    public static final String PREFS_NAME = "hhhuwwohq7y2t";
    private static final String RATING_SHOWN_KEY = "lekdtqk46ch9zw7dc";

    /**
     * Preferences file for the consent choice; NON_PERSONALIZED_KEY in it is true when the user
     * did not pick personalized ads.
     */
    public static final String CONSENT_PREFS_NAME = "N6zfqrgtfgt5uh";
    private static final String NON_PERSONALIZED_KEY = "dhfjchdymhakuv";
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Read each time an ad request is built, so onCreate sets it before onResume starts the first
     * load.
     */
    private boolean personalizedAds;
    /**
     * Picks what follows the interstitial: true opens MainActivity, false finishes. Only the
     * Continue button sets it true, and finish() sets it false.
     */
    private boolean proceedToMain;

    /**
     * Read from Intent extras in onCreate; getStringExtra gives null when the launcher left an
     * extra out.
     */
    String extraTitle;
    String extraModId;
    String extraFileName;

    private Button continueButton;
    private Button openAppButton;
    private ConsentForm consentForm;

    private void showConsentForm() {

        // If the resource string is not a valid URL, the exception is swallowed and the builder
        // gets a null URL.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Q6qobvjwamq));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can only be shown once its content has loaded, and the load()
                        // call at the end of showConsentForm starts that.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Do nothing.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including UNKNOWN, stores true.
                        // commit() writes synchronously before returning. The field is the
                        // inverse of the stored value, as in onCreate.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(CONSENT_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY,false).commit();
                        } else {
                            getSharedPreferences(CONSENT_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY,true).commit();

                        }
                    }

                    // Load or display errors are ignored, so the consent value saved earlier stays
                    // as it was.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    /**
     * Called from Continue with proceedToMain already true. With no loaded ad it moves on at once;
     * otherwise the ad's dismiss or show-failure callback moves on.
     */
    private void showInterstitialThenProceed() {
        // Hide the banner while the interstitial is shown
        bannerAdView.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(ModDetailsActivity.this);
        } else {
            openMainOrFinish();
        }
    }

    /**
     * MainActivity is started without closing this activity. The false branch goes through the
     * overridden finish(), not straight to the framework.
     */
    private void openMainOrFinish() {
        if (proceedToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        // The "npa" = "1" extras bundle is attached only when personalizedAds is false.
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        }
        bannerAdView.loadAd(adRequest);
        // The banner is made visible only after a successful load; a failure changes nothing.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

        });
    }

    /**
     * Shows a loaded interstitial before closing. Clearing proceedToMain makes the ad's dismiss
     * callback call finish() again. By then onAdShowedFullScreenContent has cleared
     * interstitialAd, so that second call reaches super.finish().
     */
    @Override
    public void finish() {
        // Show the interstitial (or another action) before actually closing the activity.

        proceedToMain = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(ModDetailsActivity.this);
        } else {
            super.finish();
        }
    }

    /**
     * Builds the request the same way loadBannerAd does, so both ads follow the same consent
     * choice.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        }

        // The ad unit id comes from a string resource. The callback fires later, so interstitialAd
        // stays null, and Continue or finish() skip the ad, until the load succeeds.
        InterstitialAd.load(this, getString(R.string.Vx2lcj2bzlmdynct), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After closing the ad, return to Main Activity or finish
                                openMainOrFinish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // If ad fails to show, drop it and just proceed
                                interstitialAd = null;
                                openMainOrFinish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing it once shown means each loaded ad is shown at most
                                // once, and the next onResume loads a new one.
                                interstitialAd = null;
                            }
                        });

                        // The banner is requested only after the interstitial load ends in either
                        // outcome, so the two requests never run side by side.
                        loadBannerAd();

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the activity comes back to the foreground; a loaded ad that has not been
        // shown is kept, not replaced.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuitem) {
        int opt = menuitem.getItemId();
        // Exceptions from any branch are caught and ignored. The method returns true for every
        // item, so the selection is always treated as handled.
        if(opt == R.id.Kfa7waco1ua0) {
            try {
                startActivity(new Intent(this, MainActivity.class));
            }
            catch (Exception ex) { }
        }
        else if (opt == R.id.Wynaeniuqiomeog){
            try {
                showConsentForm();
            }
            catch (Exception ex) { }
        }
        else if (opt == R.id.camjshev){
            // Opens the same string resource the consent form uses as its privacy URL, in
            // whichever app handles ACTION_VIEW.
            Uri url = Uri.parse(getString(R.string.Q6qobvjwamq));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            } catch (Exception ex) { }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.txiogy4p5v5z63l7l, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.syoqo5qx5brr4);

        // Time and Rating
        long currentSeconds = System.currentTimeMillis() / 1000;

        // Banner Handling
        bannerAdView = findViewById(R.id.bannerAdView);

        // A missing key counts as false, so a user who never saw the consent form gets
        // personalized requests.
        if(getSharedPreferences(CONSENT_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(NON_PERSONALIZED_KEY,false)){
            personalizedAds = false;
        }else{
            personalizedAds = true;
        }

        extraTitle = getIntent().getStringExtra("xs4jr8cqnwi92");
        extraModId = getIntent().getStringExtra("M8pot0b79vxyrqsa4");
        extraFileName = getIntent().getStringExtra("rsezyltj");

        // Ask for a rating once, after the configured time has passed
        if(currentSeconds > Long.parseLong(getString(R.string.Z2p0xkshuvwkp)) && !getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(RATING_SHOWN_KEY, false)) {
            // Reached only when the current Unix time in seconds is greater than the integer in
            // the threshold string resource and the shown flag is still false.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dhekala, null);
                final RatingBar ratingBar = layout.findViewById(R.id.g49beion);
                builder.setMessage(getString(R.string.zdukildjapgfz)).setTitle(getString(R.string.t9ebezlj0y0znk)).setCancelable(false)
                        .setPositiveButton(getString(R.string.Gvihnmlve7bbzo29p), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // A rating of 4 stars or more opens the store listing; anything
                                // lower only shows a toast.
                                if (ratingBar.getRating() >= 4.0) {
                                    // The market: scheme needs an installed store app. Without
                                    // one, ActivityNotFoundException is caught and the web listing
                                    // for the same package is opened.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                    } catch (ActivityNotFoundException ex) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                    }
                                } else {
                                    Toast.makeText(ModDetailsActivity.this, getString(R.string.Ri72bqv0hv), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                // The rating bar layout appears under the message. Because the dialog cannot be
                // cancelled, only the positive button closes it.
                builder.setView(layout);
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Written whether or not the dialog could be built, so the prompt is tried at most
            // once for as long as this preference stays stored.
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(RATING_SHOWN_KEY, true).commit();
        }

        TextView titleView = findViewById(R.id.L7816v4);
        titleView.setText(this.extraTitle);

        ImageView imageView = findViewById(R.id.Qq6vg7lt);
        // For extraModId "7" the lookup name is the prefix, then 7, then 20. A null id puts the
        // text null in its place, and getIdentifier returns 0 when no drawable has that name.
        String imageName = "ceelerylp7tcrbr" + this.extraModId + "20";
        int imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());
        imageView.setImageResource(imageResource);

        continueButton = findViewById(R.id.of36tvx);
        openAppButton = findViewById(R.id.rry1o45wjwlps9kp);

        // If "Open App" clicked
        openAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The target package name comes from a string resource.
                    // getLaunchIntentForPackage returns null when that package is not installed or
                    // has no launcher activity, and that case opens the dialog below.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.D8ha8kvw5isky));
                    if (launchIntent != null) {
                        // Starts the other app in its own task, not on top of this one.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    } else {
                        AlertDialog.Builder openAppDialogBuilder = new AlertDialog.Builder(ModDetailsActivity.this);
                        openAppDialogBuilder.setMessage(getString(R.string.Wxoxpc3vb2mlbyxy)).setTitle(getString(R.string.Pfkuot6khkdmaj));
                        openAppDialogBuilder.setPositiveButton(getString(R.string.hqz3n7raks6m), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing but close the dialog
                                dialog.cancel();
                            }
                        });
                        openAppDialogBuilder.create();
                        openAppDialogBuilder.show();
                    }
                } catch (Exception ex) {
                }
            }
        });

        // If "Continue" clicked
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the ad is shown so its callbacks open MainActivity instead of
                // finishing.
                proceedToMain = true;
                showInterstitialThenProceed();
            }
        });
    }

}
