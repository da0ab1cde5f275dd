// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve; ad services
// are not rebuilt. Only the members this app calls.
package com.google.android.gms.ads;

/**
 * This carries no code, message or response info, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
}
