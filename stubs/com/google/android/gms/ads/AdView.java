/*
 * Stand-in for the Google Mobile Ads banner view, which no registry here serves. It is a plain,
 * empty view that loads no ad: an offline device's answer.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** No network here: every request fails with code 2 (a network error). */
    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdFailedToLoad(2);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
