package com.zalbenor.tankbattle;

import com.google.android.gms.ads.AdListener;

/**
 * Load failures are only passed to the base class, with no retry.
 */
class LevelAdListener extends AdListener {
    final LevelListActivity activity;

    LevelAdListener(LevelListActivity level_list_activity) {
        activity = level_list_activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }
}
