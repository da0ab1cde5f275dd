// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve; ad services
// are not rebuilt. Only the members this app calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A full-screen ad that every load fills. The stand-in ad closes as soon as it is shown: show
 * reports it shown, logs it under the tag "InterstitialAd", then reports it dismissed. An ad held
 * for more than an hour has expired: show reports that it failed to show.
 */
public class InterstitialAd {
    private static final long EXPIRY_MILLIS = 60 * 60 * 1000;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * The context, ad unit id and request go unused, and onAdFailedToLoad is never called.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Every callback runs inside this call, while the SDK reports them later as the ad opens and
     * closes. Unlike the SDK, where the callback is optional, this throws NullPointerException
     * when no callback was set.
     */
    public void show(Activity activity) {
        if (SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MILLIS) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        fullScreenContentCallback.onAdShowedFullScreenContent();
        Log.i("InterstitialAd", "shown over " + activity.getClass().getSimpleName());
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
