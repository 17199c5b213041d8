/*
 * Turns a tap on a row of the level list into a game start. The row position within the current
 * album is mapped to a global level index. A tap is acted on only if that level is unlocked and
 * the row has a bundle. In that case the choice is recorded as the current level and saved, a
 * click sounds, and MainActivity is launched with the bundle.
 */
package com.zalbenor.tankbattle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.engine.SoundManager;

class LevelItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LevelListActivity activity;
    LevelItemClickListener(LevelListActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Global index from the last album id and the row position. For example, if it yields 7
        // while the unlock level is 5, canSelect is false and the tap does nothing.
        int realLevel = AlbumLevelCreater.getInstance().toGlobalIndex(ProgressManager.getInstance().getLastAlbumId(), position);
        AlbumLevelCreater.LevelBundle level = activity.currentSeries.getBundles().get(position);
        boolean canSelect = realLevel <= ProgressManager.getInstance().getUnlockLevel();
        if(canSelect && level != null)
        {
            // The current level is saved before launching, so MainActivity's unlockNextLevel
            // computes the next level from this one.
            ProgressManager.getInstance().setCurrentLevel(realLevel);
            ProgressManager.getInstance().save(activity);
            SoundManager.getInstance().playClickSound();
            Intent intent = new Intent(activity, com.zalbenor.tankbattle.MainActivity.class);
            // The same key MainActivity reads in onCreate; request code 1 makes the result come
            // back to this list activity.
            intent.putExtra("game_level_bundle", level);
            activity.startActivityForResult(intent, 1);
        }
    }
}
