/*
 * Reacts to hits reported by the status view. Hitting everything adds a random gift sprite and
 * plays the gift sound, but only when card info is present. Hitting a card takes that gift from
 * progress, saves the progress and shows the returned copy.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.SoundManager;
import com.zalbenor.tankbattle.gift.Gift;
import com.zalbenor.tankbattle.view.SceneStatusView;

class CardListener implements SceneStatusView.HitListener {
	final MainActivity activity;
	CardListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onHitAll() {
		if (activity.statusView.getCardInfo() != null) {
			// Picks uniformly across the gift array, so an empty array makes nextInt(0) throw.
			Gift gift = ProgressManager.getInstance().getGifts()[activity.random.nextInt(ProgressManager.getInstance().getGifts().length)];
			activity.statusView.addSprite(gift.clone());
			SoundManager.getInstance().playGiftSound();
		}
	}
	
	@Override
	public void onHitCard(Gift card) {
		// A null result means nothing was taken, so nothing is saved or shown.
		Gift copy = ProgressManager.getInstance().takeGift(card);
		if (copy != null) {
			ProgressManager.getInstance().save(activity);
			activity.statusView.addCardSprite(copy);
		}
	}
}
