// Stand-in for Google's consent SDK, which the registries here do not serve. Only the members
// this app calls.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
