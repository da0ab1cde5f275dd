// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve; ad services
// are not rebuilt. Only the members this app calls.
package com.google.ads.mediation.admob;

/** Names the AdMob network when a request carries extras for it. */
public class AdMobAdapter {
}
