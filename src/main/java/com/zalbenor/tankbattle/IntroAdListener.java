/*
 * Ad listener bound to an IntroduceActivity whose load-failure override only defers to the base
 * class.
 */
package com.zalbenor.tankbattle;

import com.google.android.gms.ads.AdListener;

class IntroAdListener extends AdListener {
    final IntroduceActivity activity;

    IntroAdListener(IntroduceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }
}
