/*
 * Settles the ad consent choice before the main screen opens. onCreate asks the consent SDK for
 * the publisher's status. A request from outside the EEA counts as personalized, a known EEA
 * status is saved as is, and an unknown one opens the consent form. Every path, including SDK and
 * form errors, ends in saveConsentAndOpenMain. That method writes the flag that LoadingActivity
 * reads from the same preference file and key, starts MainActivity and finishes this screen.
 */
package com.calnorix.mutantcreatures_mod;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

    // True when the user chose non-personalized ads
    private static final String CONSENT_KEY = "gfqiqn9bqqxmf";
    /**
     * Must equal LoadingActivity.PREFS_NAME, or the choice saved here would not reach that
     * screen's ad requests.
     */
    public static final String PREFS_NAME = "Ifrtsqda";
    private ConsentForm consentForm;

    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            // If the string is not a valid URL, the exception is swallowed and the builder
            // receives a null URL.
            privacyUrl = new URL(getString(R.string.itwrjiigvnn));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is shown only after the asynchronous load started by load()
                        // below completes.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only PERSONALIZED keeps personalized ads, while NON_PERSONALIZED or
                        // UNKNOWN both save the non-personalized choice.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsentAndOpenMain(true);
                        } else {
                            saveConsentAndOpenMain(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form that cannot load still lets the user through, with
                        // non-personalized ads as the default.
                        saveConsentAndOpenMain(false);
                    }
                }).withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    private void requestConsentInfo() {
        String[] publisherIds = {getString(R.string.Kvlgdfluxgsdmwf)};
        ConsentInformation consentInfo = ConsentInformation.getInstance(this);
        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation info = ConsentInformation.getInstance(getBaseContext());
                // Only requests in or possibly in the EEA can be asked for consent. Elsewhere
                // personalized ads are saved without asking.
                if (info.isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case UNKNOWN:
                            loadConsentForm();
                            break;
                        case NON_PERSONALIZED:
                            saveConsentAndOpenMain(false);
                            break;
                        case PERSONALIZED:
                            saveConsentAndOpenMain(true);
                            break;
                    }
                } else {
                    saveConsentAndOpenMain(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed status lookup still opens the main screen, saving non-personalized ads.
                saveConsentAndOpenMain(false);
            }
        });
    }

    private void saveConsentAndOpenMain(boolean isPersonalized) {
        if (isPersonalized) {
            // The stored value is the inverse, so personalized saves false. commit() writes
            // synchronously, so the flag is on disk before any later screen reads it.
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(CONSENT_KEY, false).commit();
        } else {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(CONSENT_KEY, true).commit();
        }
        startActivity(new Intent(this, MainActivity.class));
        // Removes this screen from the back stack, so Back from MainActivity does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tdeetrlbmfx31h);
        requestConsentInfo();
    }
}
