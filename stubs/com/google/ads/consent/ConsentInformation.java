// Stand-in for Google's consent SDK, which the registries here do not serve. Only the members
// this app calls.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent status and the device's location, kept in the stand-in's own preferences
 * "consent_stand_in": "status" holds the name of the status the last form stored (UNKNOWN until
 * then), "in_eea_or_unknown" whether the device may be in the EEA. The stand-in cannot locate the
 * device, so the location is unknown (true) until something stores otherwise. Answers come on the
 * main thread; with no network, or no publisher id, the update fails as the real one does.
 */
public class ConsentInformation {
    static final String PREFS_NAME = "consent_stand_in";
    static final String STATUS_KEY = "status";
    static final String IN_EEA_OR_UNKNOWN_KEY = "in_eea_or_unknown";

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * This returns a new object on every call, where the SDK hands back one shared instance; the
     * status still carries over because it lives in the preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String failure = null;
        if (publisherIds == null || publisherIds.length == 0) {
            failure = "No publisher id";
        } else {
            for (String publisherId : publisherIds) {
                if (publisherId == null || publisherId.isEmpty()) {
                    failure = "Empty publisher id";
                }
            }
        }
        if (failure == null && !isOnline(context)) {
            failure = "No network";
        }
        final String reason = failure;
        final ConsentStatus status = ConsentStatus.valueOf(
                preferences(context).getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    listener.onFailedToUpdateConsentInfo(reason);
                } else {
                    listener.onConsentInfoUpdated(status);
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences(context).getBoolean(IN_EEA_OR_UNKNOWN_KEY, true);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static boolean isOnline(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
