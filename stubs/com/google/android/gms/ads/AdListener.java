/*
 * Stand-in for Google Mobile Ads, which no reachable registry serves: the app's ad service here
 * never fills, so only the failed-load callback is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
