/*
 * Ad listener bound to a LevelListActivity whose load-failure override only defers to the base
 * class.
 */
package com.zalbenor.tankbattle;

import com.google.android.gms.ads.AdListener;

class LevelAdListener extends AdListener {
    final LevelListActivity activity;

    LevelAdListener(LevelListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }
}
