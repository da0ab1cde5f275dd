/*
 * Shows a mod's title and cover, copies the mod's file from the app's assets into private storage
 * while a timed progress animation runs, then passes the title, mod id and output file name on to
 * LoadingAdActivity. The intent extras read in onCreate are kept in fields and sent on again by
 * openNextScreen. Ads run alongside this: onResume requests an interstitial, and either load
 * outcome then requests the banner. Both requests follow the personalized-ads choice, which comes
 * from shared preferences or from the consent form. The nextPending flag is set by the continue
 * button and cleared by finish, and it decides whether closing the interstitial opens the next
 * screen or closes this activity.
 */
package com.calnorix.mutantcreatures_mod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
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

public class ModLoadingActivity extends AppCompatActivity {


    /////////MODDING///........

    String title,modId,outputFileName;

    private TextView statusText, percentText;
    private ProgressBar progressBar;
    private Button startButton, continueButton;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * progress worker thread run on the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Counts 0 to 100; the worker thread increments it, posted runnables read it, and both the
     * completion runnable and the continue button reset it to 0.
     */
    private int progress = 0;

    ///////////////////////////ADMOB & FORM/////////////////////
    private AdView bannerAd;
    /**
     * Holds a loaded ad until it is shown; null means none is ready, which is the state that
     * onResume, finish and showInterstitialThenContinue test.
     */
    private InterstitialAd interstitialAd;
    private boolean nextPending;

    private ConsentForm consentForm;
    /**
     * Only affects requests built after it changes; ads already loaded keep the setting they were
     * requested with.
     */
    private boolean personalizedAds;
    /**
     * Public so other classes can open the same preferences file.
     */
    public static final String PREFS_NAME = "N6zfqrgtfgt5uh";
    private static final String CONSENT_PREF_KEY = "dhfjchdymhakuv";

    /**
     * Builds a form that offers both personalized and non-personalized options, with no ad-free
     * option added. The stored choice takes effect on the next banner or interstitial request.
     */
    private void showConsentForm(){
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
                        // Formulario cargado y listo para mostrarse
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Formulario mostrándose
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Formulario cerrado, guardar selección del usuario
                        // personalizedAds is the inverse of the stored flag, as in onCreate.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            // commit() writes synchronously.
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(CONSENT_PREF_KEY, false).commit();
                        } else {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(CONSENT_PREF_KEY, true).commit();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .build();
        // Loading is asynchronous, and show() is called only from onConsentFormLoaded, so the form
        // never opens before it is ready.
        consentForm.load();
    }

    /**
     * With a loaded ad, the full-screen callbacks later call openNextScreen; with none loaded it
     * is called directly.
     */
    private void showInterstitialThenContinue() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            openNextScreen();
        }
    }

    /**
     * Every continue path ends here, whether the ad was dismissed, failed to show or was never
     * loaded. This activity is not finished when the next one opens, so returning lands here again
     * and onResume requests a fresh interstitial.
     */
    private void openNextScreen() {
        if (nextPending) {
            Intent nextIntent = new Intent(ModLoadingActivity.this, LoadingAdActivity.class);
            // These keys are the same ones onCreate reads, so the values are passed on under the
            // same names.
            nextIntent.putExtra("xs4jr8cqnwi92",title);
            nextIntent.putExtra("rsezyltj", outputFileName);
            nextIntent.putExtra("M8pot0b79vxyrqsa4", modId);
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

    /**
     * Called only from the interstitial load callbacks, so the banner request always waits for the
     * interstitial's outcome.
     */
    private void loadBannerAd() {
        final AdRequest bannerRequest;
        // When personalizedAds is true a plain request is sent. Otherwise the AdMob extra
        // "npa"="1" is added to ask for non-personalized ads.
        if (personalizedAds){
            bannerRequest = new AdRequest.Builder().build();
        } else{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        // Cargamos el banner
        bannerAd.loadAd(bannerRequest);

        // Añadimos un AdListener para asegurarnos de mostrar el banner solo cuando cargue
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Mostramos el banner cuando se haya cargado
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }

    @Override
    public void finish() {
        // Clearing nextPending makes the dismiss callback route back into finish() rather than
        // open LoadingAdActivity. On that second call interstitialAd is already null, because
        // onAdShowedFullScreenContent cleared it, so super.finish() runs.
        nextPending = false;
        // Ocultar el banner antes de mostrar el intersticial
        bannerAd.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    /**
     * Uses the same npa rule as the banner; the ad unit id comes from a string resource.
     */
    private void loadInterstitialAd() {
        final AdRequest adRequest;
        if (personalizedAds){
            adRequest = new AdRequest.Builder().build();
        } else{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        InterstitialAd.load(this, getString(R.string.itch9bi91xupddcon), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Leaving the field null makes finish and the continue path skip the ad, and lets
                // the next onResume try again.
                interstitialAd = null;
                loadBannerAd();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // The callback is attached before the ad is stored for use, so any later show
                // reports back through it.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        openNextScreen();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        openNextScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown so the same ad object is never shown twice; after a
                        // dismissal, finish() sees null and really closes.
                        interstitialAd = null;
                    }
                });
                loadBannerAd();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipping the load while an ad is still unshown keeps it from being replaced on every
        // resume.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /////////MENU OPTIONS

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles three menu ids. True is returned for any item, so the event counts as consumed
        // even for ids not matched here.
        int id = item.getItemId();
        // Manejar las selecciones de elementos de menú
        if (id == R.id.Kfa7waco1ua0) {
            try {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (id == R.id.camjshev) {
            // Same string resource the consent form uses as its privacy URL.
            String url = getString(R.string.Q6qobvjwamq);
            Uri uri = Uri.parse(url);
            try {
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(openLinkIntent);
            } catch (Exception e) {
            }
        } else if (id == R.id.Wynaeniuqiomeog) {
            try {
                showConsentForm();
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.txiogy4p5v5z63l7l, menu);
        return true;
    }

    ////////AQUI EL CODIGO PRINCIPAL(_)(_)(_)(_)(_)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jt6hmwvtc4th);

        bannerAd = findViewById(R.id.bannerAdView);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The stored flag is true after any choice other than PERSONALIZED, and false by default.
        // personalizedAds is its inverse: true by default and after a personalized choice.
        personalizedAds = !prefs.getBoolean(CONSENT_PREF_KEY, false);

        title = getIntent().getStringExtra("xs4jr8cqnwi92");
        modId = getIntent().getStringExtra("M8pot0b79vxyrqsa4");
        outputFileName = getIntent().getStringExtra("rsezyltj");

        TextView titleView = findViewById(R.id.L7816v4);
        titleView.setText(title);

        ImageView cover = findViewById(R.id.Qq6vg7lt);
        // The name is built by plain concatenation, e.g. modId "7" gives "ceelerylp7tcrbr710";
        // getIdentifier looks it up at runtime and returns 0 when no drawable has that name.
        String coverName = "ceelerylp7tcrbr" + this.modId + "10";
        int resourceId = getResources().getIdentifier(coverName, "drawable", getPackageName());
        cover.setImageResource(resourceId);

        statusText = findViewById(R.id.Nq9mvnwhd);
        percentText = findViewById(R.id.Rw4t1cdn74jwncr);
        progressBar = findViewById(R.id.Edzoir7q);
        startButton = findViewById(R.id.R6as7kb);
        continueButton = findViewById(R.id.ygfamsuj);
        // Stays hidden until the completion runnable reveals it at 100%.
        continueButton.setVisibility(View.INVISIBLE);

        // Creamos el hilo para la barra de progreso
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Step pauses are random: nextInt(470) gives 0 to 469, plus 4 gives 4 to 473 ms.
                // Over 100 steps after this 1531 ms wait, a run lasts from 1531 + 400 = 1931 ms up
                // to 1531 + 47300 = 48831 ms.
                SystemClock.sleep(1531);
                while (progress < 100) {
                    // Pausa en la ejecución del hilo para simular una barra de progreso más lenta
                    SystemClock.sleep(new Random().nextInt(470) + 4);
                    progress++;
                    // Actualizamos la barra de progreso en el hilo principal
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(String.valueOf(progress) + "%");
                            progressBar.setProgress(progress);
                        }
                    });
                }
                // La barra de progreso ha llegado al 100%, actualizamos el texto de estado
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.nmoczbgrxqahj9qb));
                        progress = 0;
                        percentText.setText("100%");
                        continueButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // Agregamos un listener al botón de inicio
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the bar left at 100 by the previous run before the new thread starts.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // Deshabilitamos el botón de inicio
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.Plocy1oz));
                statusText.setVisibility(View.VISIBLE);
                // Iniciamos el hilo de la barra de progreso
                new Thread(progressRunnable).start();
                // Copiamos el mod desde assets al almacenamiento interno
                try (InputStream in = getAssets().open("mods/" + ModLoadingActivity.this.modId + getString(R.string.Hh0lbia1newpjrjxv));
                     FileOutputStream out = openFileOutput(ModLoadingActivity.this.outputFileName, Context.MODE_PRIVATE)
                ) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // read returns -1 at end of stream, which ends the loop; a 2500-byte asset is
                    // copied as 1024, 1024, then 452 bytes.
                    while ((bytesRead = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    // A failed copy only logs the trace; the progress run and continue button
                    // still go ahead.
                    e.printStackTrace();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the screen back in its pre-start state, so coming back from the next
                // activity allows another run.
                progress = 0;
                percentText.setText("");
                // Habilitamos el botón de inicio
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);

                // This must be set before showing, since the dismiss or show-failure callback
                // reads it to decide between LoadingAdActivity and finish().
                nextPending = true;
                showInterstitialThenContinue();

            }
        });

    }

}
