// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve; ad services
// are not rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner: a plain solid bar where the ad goes. Every request is filled; onAdLoaded reaches the
 * listener on the main thread, so a listener set just after loadAd hears it.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF455A64);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad size or ad unit id is needed here, while the SDK's AdView throws IllegalStateException
     * when either is unset.
     */
    public void loadAd(AdRequest adRequest) {
        // The view keeps the last request as its tag, where what was asked can be read back.
        setTag(adRequest);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
