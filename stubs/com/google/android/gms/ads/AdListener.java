/*
 * Stand-in for the Google Mobile Ads listener, which no registry here serves: callbacks that do
 * nothing until a subclass overrides them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
