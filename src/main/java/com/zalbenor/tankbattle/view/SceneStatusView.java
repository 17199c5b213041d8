/*
 * Draws a heads-up overlay over the game scene: a clock, a score box, the current tank's ammo bar,
 * small bars above objects in the 3D world, cards that fly to the centre, and a row of gift
 * counters with animated gifts. Each draw call runs drawHud, which lays out rectangles in dp and
 * paints the layers in a fixed order, each on top of the previous ones. The block engine must be
 * set before the first draw, and the screen mapper before addCard, since both are dereferenced
 * without checks. The card and sprite lists are filled through synchronized add methods and used
 * up during drawing. handleTouch rebuilds the panel layout so that touches land on the same slots
 * that drawHitCounts paints.
 */
package com.zalbenor.tankbattle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.tankbattle.ProgressManager;
import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.gift.Gift;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.Turret;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * This class draws floating information on the screen, including:
 * <ul>
 * <li>status bars of tanks, turrets and armories
 * <li>the player's ammo bar
 * <li>clock and score boxes
 * <li>flying cards and gift counters
 * </ul>
 */
public class SceneStatusView extends View {
	/**
	 * Projects world points into view coordinates; the bar methods call isOnScreen before
	 * toScreenPoint and then also check the returned depth and position.
	 */
	public interface OnScreenMapper {
		public BlockEngineInterface.HitResult toScreenPoint(float x, float y,
				float z);

		public boolean isOnScreen(float x, float y, float z);
	}

	/**
	 * Callbacks fired by handleTouch: one for a touch on the centre area, one for a touch on a
	 * gift slot in the panel.
	 */
	public interface HitListener {
		void onHitAll();
		void onHitCard(Gift card);
	}

	/**
	 * A card flying from a start point to the view centre; frame counts the drawHud calls so far,
	 * and duration is the number of calls the flight takes.
	 */
	static public class CardSprite {
		private Bitmap bitmap;
		private float x, y;
		private int duration;
		private int frame;

		public CardSprite(Bitmap bitmap, float x, float y,int duration) {
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
			this.duration=duration;
		}
	}

	private BlockEngine blockEngine = null;
	private String timeText = null;
	private String scoreText = null;
	private String stageText = null;
	private String playerText = null;
	private OnScreenMapper onScreenPosition = null;
	private Bitmap[] cardBitmaps = null;
	private Bitmap hitOverlay = null;
	/**
	 * Picks which card bitmap addCard uses for each new card.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Flying cards; drawCardEffects never removes them, so a finished card stays at the centre
	 * until getCardInfo pops it.
	 */
	private Vector<CardSprite> cards = new Vector<SceneStatusView.CardSprite>();
	/**
	 * Gifts drawn with drawFlight; each is applied to the game state and dropped when its flight
	 * ends.
	 */
	private Vector<Gift> mapSprites = new Vector<Gift>();
	/**
	 * Gifts drawn with drawBurst; each is added to the player's stock and dropped when its burst
	 * ends.
	 */
	private Vector<Gift> effectSprites = new Vector<Gift>();

	private HitListener hitListener=null;

	public SceneStatusView(Context context) {
		this(context, null);
	}

	public SceneStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SceneStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		playerText = context.getResources().getString(R.string.player);
		timeText = context.getResources().getString(R.string.time);
		scoreText = context.getResources().getString(R.string.score);
		stageText = context.getResources().getString(R.string.stage);

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		cardBitmaps = new Bitmap[] {
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.card_black),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.card_red) };
		hitOverlay=BitmapFactory.decodeResource(context.getResources(),
						R.drawable.hit);
	}

	/**
	 * The gift panel is inset 100dp on each side and runs from 40dp to 70dp below the top, so it
	 * is 30dp tall; drawing and handleTouch share it so that their slots line up.
	 */
	private Rect getPanelRect(Rect rect) {
		Rect panelRect = new Rect(rect.left + dpToPx(100),
				rect.top + dpToPx(40), rect.right - dpToPx(100), rect.top
						+ dpToPx(70));
		return panelRect;
	}

	/**
	 * Slots are squares as tall as the panel, separated by gaps of half that; with a 30px panel,
	 * slots start at left, left+45 and left+90. The sprite gets the slot of the stock entry whose
	 * key is the same reference as sprite.getKey(); if no entry matches, it gets the slot just
	 * after the last one.
	 */
	private Rect getSpriteSlot(Rect panelRect, Gift sprite) {
		Rect spriteRect;
		int left = panelRect.left;
		int spriteDistance = panelRect.height() / 2;
		int spriteWidth = panelRect.height();

		HashMap<Gift, Vector<?>> giftStock = new HashMap<Gift, Vector<?>>();
		giftStock.putAll(ProgressManager.getInstance().getGiftStock());

		for (Map.Entry<Gift, Vector<?>> entry : giftStock.entrySet()) {
			if (entry.getKey() == sprite.getKey()) {
				// slot of the matching gift
				spriteRect = new Rect(left, panelRect.top, left + spriteWidth,
						panelRect.bottom);

				return spriteRect;
			}
			left += spriteDistance + spriteWidth;
		}

		spriteRect = new Rect(left, panelRect.top, left + spriteWidth,
				panelRect.bottom);

		return spriteRect;
	}

	private void drawCardEffects(Canvas canvas, Paint paint, Rect hudRect) {
		for (CardSprite card : cards) {
			float x, y, cardWidth, cardScale;
			Bitmap bitmap;
			

			if(card==null){
				continue;
			}
			
			// Clamps the start point into the view so that the flight always starts on screen; the
			// clamped value is written back into the card.
			if(card.x<0){
				card.x=0;
			}
			else if(card.x>hudRect.width()){
				card.x=hudRect.width();
			}
			
			if(card.y<0){
				card.y=0;
			}
			else if(card.y>hudRect.height()){
				card.y=hudRect.height();
			}
			
			cardWidth = dpToPx(80);
			cardScale = cardWidth / card.bitmap.getWidth();
			// Counted before the test, so the first drawn frame is 1 and the scale is never zero
			// during the flight.
			card.frame++;
			Matrix matrix=new Matrix();
			// Linear interpolation from the start point to the centre, with size growing from
			// nothing to 80dp and five full turns over the flight. With duration 10 at frame 5,
			// the card is halfway there at half size and turned 900 degrees.
			if (card.frame < card.duration) {
				x = (hudRect.centerX() * card.frame + card.x
						* (card.duration - card.frame)) / card.duration;
				y = (hudRect.centerY() * card.frame + card.y
						* (card.duration - card.frame)) / card.duration;
				cardScale=(cardScale * card.frame)/card.duration;
				matrix.postRotate((1.0f * card.frame / card.duration* 360) * 5, card.bitmap.getWidth()/2, card.bitmap.getHeight()/2.0f);
			} else {
				x = hudRect.centerX();
				y = hudRect.centerY();
			}
			if (cardScale > 0) {
				matrix.postScale(cardScale, cardScale);
				// A new scaled and rotated bitmap is built on every frame, then centred on (x, y).
				bitmap = Bitmap.createBitmap(card.bitmap, 0, 0,
						card.bitmap.getWidth(), card.bitmap.getHeight(), matrix,
						true);
				canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y
						- bitmap.getHeight() / 2, paint);
			}
		}
	}

	/**
	 * Converts dp to pixels against the 160 dpi baseline and truncates the result: 100dp at 320
	 * dpi gives 200px.
	 */
	protected int dpToPx(double dp) {
		return (int) (dp * getContext().getResources()
				.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	public void handleTouch(float x, float y) {
		Rect hudRect = new Rect(0, 0, getWidth(), getHeight());

		// The centre box is 80dp wide, the width of a resting card, and 70dp tall; a touch here
		// takes priority over the panel.
		if (Math.abs(x - hudRect.centerX()) < dpToPx(80) / 2
				 && Math.abs(y - hudRect.centerY()) < dpToPx(70) / 2) {
			if(hitListener!=null){
				hitListener.onHitAll();
			}
		} 
		else{
			Rect panelRect = getPanelRect(hudRect);
			if (y > panelRect.top && y < panelRect.bottom
					&& x > panelRect.left && x < panelRect.right) {
				int left = panelRect.left;
				int spriteWidth = panelRect.height();
				int spriteDistance = panelRect.height() / 2;

				if (hitListener != null) {
					HashMap<Gift, Vector<?>> giftStock = new HashMap<Gift, Vector<?>>();
					giftStock
							.putAll(ProgressManager.getInstance().getGiftStock());

					// Walks the stock entries the same way drawHitCounts places them, left to
					// right, and fires onHitCard for the first slot whose x range strictly
					// contains the touch. Touches in the gaps or on the slot edges do nothing.
					for (Map.Entry<Gift, Vector<?>> entry : giftStock
							.entrySet()) {
						Rect action = new Rect(left, hudRect.top, left
								+ spriteWidth, hudRect.bottom);

						if (x > action.left && x < action.right) {
							hitListener.onHitCard(entry.getKey());
							break;
						}

						left += spriteWidth + spriteDistance;
					}
				}
			}
		}
	}

	/**
	 * Adds a card that flies from the screen position of the given point to
	 * the centre of the view over the given number of frames.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param duration
	 */
	public synchronized void addCard(float x, float y, float z,int duration) {
		// Requires onScreenPosition to be set; the projected point may lie outside the view, and
		// drawCardEffects clamps it later.
		BlockEngineInterface.HitResult coord = onScreenPosition.toScreenPoint(x,
				y, z);
		cards.add(new CardSprite(cardBitmaps[random.nextInt(cardBitmaps.length)],
				coord.screenX, coord.screenY,duration));
	}

	/**
	 * Drawing procedure for HUD.
	 * 
	 */
	protected synchronized void drawHud(Canvas canvas) {
		if (canvas == null) {
			return;
		}

		// One Paint is shared by every layer, so each draw method sets the colour, style and alpha
		// it needs before drawing.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Rect hudRect = new Rect(0, 0, getWidth(), getHeight());
		// The ammo bar starts 100dp from the left, ends 190dp from the right, and lies 8dp to 23dp
		// from the top.
		Rect weaponReloadRect = new Rect(hudRect.left + dpToPx(100),
				hudRect.top + dpToPx(8), hudRect.right - dpToPx(190),
				hudRect.top + dpToPx(23));
		Rect clockRect = new Rect(hudRect.left + dpToPx(5), hudRect.top
				+ dpToPx(5), hudRect.left + dpToPx(80), hudRect.top
				+ dpToPx(26));
		Rect scoreRect = new Rect(hudRect.right - dpToPx(80), hudRect.top
				+ dpToPx(5), hudRect.right - dpToPx(5), hudRect.top
				+ dpToPx(26));
		
		Rect panelRect=getPanelRect(hudRect);

		// Layers are painted in call order, so the gift panel and its sprites end up on top of the
		// bars and cards.
		drawTimeBox(canvas, clockRect, paint);

		drawScoreBox(canvas, scoreRect, paint);

		// draw the player's ammo bar
		drawProgressBar(canvas, paint, weaponReloadRect, blockEngine
				.getGameState().getCurrentTank()
				.getAmmo(), blockEngine.getGameState().getCurrentTank()
				.getMaxAmmo());

		// draw the bars for all the tanks
		drawTankBars(canvas, paint, hudRect);

		drawTurretBars(canvas, paint, hudRect);

		drawArmoryBars(canvas, paint, hudRect);

		// draw card effects
		drawCardEffects(canvas, paint, hudRect);

		// draw hit counters
		drawHitCounts(canvas, paint, panelRect);

		// draw card sprites
		drawCardSprites(canvas, paint, panelRect, hudRect);
		
		// draw sprites
		drawSprites(canvas, paint, panelRect, hudRect);
	}

	protected void drawArmoryBars(Canvas canvas, Paint paint, Rect hudRect) {
		for (Armory armory : blockEngine.getGameState()
				.getArmories()) {
			drawArmoryBar(canvas, paint, armory, hudRect);
		}
	}

	/**
	 * The filled width uses integer arithmetic, width*value/max: a width of 100 with value 3 of
	 * max 4 fills 75. max must be non-zero.
	 */
	protected void drawProgressBar(Canvas canvas, Paint paint, Rect rect,
			int value, int max) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		paint.setAlpha(128);
		canvas.drawRect(rect.left, rect.top, rect.left + rect.width() * value
				/ max, rect.bottom, paint);

		// setColor replaces the alpha as well, so the outline is opaque while the fill stays half
		// transparent.
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
	}

	protected void drawSprites(Canvas canvas, Paint paint, Rect panelRect, Rect hudRect) {
		Rect spriteRect;
		Vector<Gift> endedSprites = new Vector<Gift>();

		// draw the sprites on the card
		for (Gift sprite : effectSprites) {
			spriteRect=getSpriteSlot(panelRect, sprite);
			
			// Removal is put off until after the loop, because removing from the Vector while
			// iterating it would throw ConcurrentModificationException.
			if (!sprite.drawBurst(canvas, paint, spriteRect, hudRect)) {
				// A finished burst puts the gift into the player's stock, so it shows up in the
				// hit counters, and saves it.
				ProgressManager.getInstance().addGift(sprite);
				ProgressManager.getInstance().save(getContext());
				endedSprites.add(sprite);
			}
		}

		effectSprites.removeAll(endedSprites);
	}

	protected void drawArmoryBar(Canvas canvas, Paint paint, Armory armory,
			Rect hudRect) {
		// Bars are only shown for objects that are still alive and not full, which keeps the
		// screen clear for most of the scene.
		if (armory.isDestroyed()) {
			return;
		}

		if (armory.getAmmo() == armory.getMaxAmmo()) {
			return;
		}

		if (onScreenPosition == null) {
			return;
		}

		int barWidth = dpToPx(50);
		int barHeight = dpToPx(10);

		// The anchor is the top of the armory, found by adding its height to y.
		if (onScreenPosition.isOnScreen(armory.getX(), armory.getY()
				+ armory.getHeight(), armory.getZ())) {
			BlockEngineInterface.HitResult coord = onScreenPosition
					.toScreenPoint(armory.getX(),
							armory.getY() + armory.getHeight(),
							armory.getZ());
			
			// Draws only when the projected depth is below 1 and the point lies strictly inside
			// the view.
			if (coord.depth < 1
					&& coord.screenX > hudRect.left
					&& coord.screenX < hudRect.right
					&& coord.screenY > hudRect.top
					&& coord.screenY < hudRect.bottom) {
				// barWidth is a half-width, so the bar is 100dp wide, centred on the point, and
				// sits between 20dp and 10dp above it.
				drawProgressBar(canvas, paint, new Rect(
						(int) (coord.screenX - barWidth),
						(int) (coord.screenY - barHeight - barHeight),
						(int) (coord.screenX + barWidth),
						(int) coord.screenY - barHeight),
						armory.getAmmo(), armory.getMaxAmmo());
			}
		}
	}

	protected void drawTurretBar(Canvas canvas, Paint paint, Turret turret,
			Rect hudRect) {
		if (turret.isDestroyed()) {
			return;
		}

		if (turret.getHealth() == turret.getMaxHealth()) {
			return;
		}

		if (onScreenPosition == null) {
			return;
		}

		// Turret bars are 50dp wide and 5dp tall, drawn 5dp to 10dp above the turret's top.
		int barWidth = dpToPx(25);
		int barHeight = dpToPx(5);

		if (onScreenPosition.isOnScreen(turret.getX(), turret.getY()
				+ turret.getSize(), turret.getZ())) {
			BlockEngineInterface.HitResult coord = onScreenPosition
					.toScreenPoint(turret.getX(), turret.getY() + turret.getSize(),
							turret.getZ());

			if (coord.depth < 1
					&& coord.screenX > hudRect.left
					&& coord.screenX < hudRect.right
					&& coord.screenY > hudRect.top
					&& coord.screenY < hudRect.bottom) {
				drawProgressBar(canvas, paint, new Rect(
						(int) (coord.screenX - barWidth),
						(int) (coord.screenY - barHeight - barHeight),
						(int) (coord.screenX + barWidth),
						(int) coord.screenY - barHeight), turret.getHealth(),
						turret.getMaxHealth());
			}
		}
	}

	public synchronized void addSprite(Gift sprite) {
		effectSprites.add(sprite);
	}

	protected void drawTankBars(Canvas canvas, Paint paint, Rect hudRect) {
		for (Tank tank : blockEngine.getGameState()
				.getTanks()) {
			drawTankBar(canvas, paint, tank, hudRect);
		}
	}

	protected void drawCardSprites(Canvas canvas, Paint paint, Rect panelRect, Rect hudRect) {
		Rect spriteRect;
		Vector<Gift> endedSprites = new Vector<Gift>();

		// draw the sprites on the card
		for (Gift sprite : mapSprites) {
			spriteRect=getSpriteSlot(panelRect, sprite);
			// When the flight ends, the gift takes effect on the game state, and it is removed
			// after the loop for the same iteration reason as in drawSprites.
			if (!sprite.drawFlight(canvas, paint, spriteRect, hudRect)) {
				sprite.apply(blockEngine.getGameState());
				endedSprites.add(sprite);
			}
		}

		mapSprites.removeAll(endedSprites);
	}

	protected void drawTankBar(Canvas canvas, Paint paint, Tank tank,
			Rect hudRect) {
		if (tank.isDestroyed()) {
			return;
		}

		if (tank.getAmmo() == tank.getMaxAmmo()) {
			return;
		}

		if (onScreenPosition == null) {
			return;
		}

		// Tank bars show ammo rather than health, anchored at the end of the barrel's height above
		// the tank.
		int barWidth = dpToPx(25);
		int barHeight = dpToPx(5);

		if (onScreenPosition.isOnScreen(tank.getX(), tank.getY()
				+ tank.getBarrelLength(), tank.getZ())) {
			BlockEngineInterface.HitResult coord = onScreenPosition
					.toScreenPoint(tank.getX(),
							tank.getY() + tank.getBarrelLength(),
							tank.getZ());

			if (coord.depth < 1
					&& coord.screenX > hudRect.left
					&& coord.screenX < hudRect.right
					&& coord.screenY > hudRect.top
					&& coord.screenY < hudRect.bottom) {
				drawProgressBar(canvas, paint, new Rect(
						(int) (coord.screenX - barWidth),
						(int) (coord.screenY - barHeight - barHeight),
						(int) (coord.screenX + barWidth),
						(int) coord.screenY - barHeight), tank.getAmmo(),
						tank.getMaxAmmo());
			}
		}
	}

	protected void drawTimeBox(Canvas canvas, Rect clockRect, Paint paint) {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// Red translucent fill, then an opaque-black outline drawn with alpha reset to 160, then
		// white text.
		paint.setAlpha(160);
		canvas.drawRect(clockRect, paint);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(160);
		canvas.drawRect(clockRect, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(14));

		String clock = getTime();
		// Centres the text horizontally and uses top plus text size as the baseline, so the glyphs
		// sit just inside the box.
		canvas.drawText(clock, clockRect.centerX()
				- paint.measureText(clock) / 2, clockRect.top
				+ paint.getTextSize(), paint);
	}

	protected void drawScoreBox(Canvas canvas, Rect scoreRect, Paint paint) {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(160);
		canvas.drawRect(scoreRect, paint);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(160);
		canvas.drawRect(scoreRect, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(14));

		// Joins the localized label with the current score from the game state.
		String score = scoreText + ":  " + blockEngine.getGameState().getScore();
		canvas.drawText(score, scoreRect.centerX()
				- paint.measureText(score) / 2, scoreRect.top
				+ paint.getTextSize(), paint);

		canvas.drawText(score, scoreRect.centerX()
				- paint.measureText(score) / 2, scoreRect.top
				+ paint.getTextSize(), paint);
	}

	public synchronized void addCardSprite(Gift sprite) {
		mapSprites.add(sprite);
	}

	protected void drawHitCounts(Canvas canvas, Paint paint, Rect panelRect) {
		int left;
		int spriteWidth;
		int spriteDistance;
		int spriteOffset;
		Rect spriteRect;
		Rect cardRect;
		HashMap<Gift, Vector<?>> giftStock = new HashMap<Gift, Vector<?>>();

		left = panelRect.left;
		spriteWidth = panelRect.height();
		spriteDistance = panelRect.height() / 2;
		// The glow overlay reaches a third of the gap beyond each side of the slot: with a 30px
		// panel the gap is 15, the offset 5, and the glow covers 40px square.
		spriteOffset = spriteDistance / 3;

		// draw the card hit count
		giftStock.putAll(ProgressManager.getInstance().getGiftStock());

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setTextSize(dpToPx(12));

		// The shadow applies to the bitmaps and counts drawn in this loop and is cleared at the
		// end, so that later layers are drawn without it.
		paint.setShadowLayer(dpToPx(5), dpToPx(3), dpToPx(3), Color.BLACK);
		for (Map.Entry<Gift, Vector<?>> entry : giftStock.entrySet()) {
			cardRect = new Rect(left, panelRect.top, left + spriteWidth,
					panelRect.bottom);

			spriteRect = new Rect(left - spriteOffset, panelRect.top
					- spriteOffset, left + spriteWidth + spriteOffset,
					panelRect.bottom + spriteOffset)
					;
			// Draws the glow at about half opacity, then resets alpha to full for the card and its
			// count.
			paint.setAlpha(127-6);
			canvas.drawBitmap(hitOverlay, new Rect(0, 0,
					hitOverlay.getWidth(), hitOverlay.getHeight()), spriteRect,
					paint);

			paint.setAlpha(255);
			Bitmap cardBitmap = entry.getKey().getBitmap();
			canvas.drawBitmap(cardBitmap, new Rect(0, 0,
					cardBitmap.getWidth(), cardBitmap.getHeight()), cardRect, paint);

			// The count is the size of the entry's stock vector, drawn with its baseline at the
			// card's bottom-right corner.
			canvas.drawText(Integer.toString(entry.getValue().size()),
					cardRect.right, cardRect.bottom, paint);

			left = left + spriteWidth + spriteDistance;
		}

		paint.setShadowLayer(0, 0, 0, Color.BLACK);
	}

	protected void drawTurretBars(Canvas canvas, Paint paint, Rect hudRect) {
		for (Turret turret : blockEngine.getGameState()
				.getTurrets()) {
			drawTurretBar(canvas, paint, turret, hudRect);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The base view draws first, so the HUD lies over the view's own background.
		super.draw(canvas);

		drawHud(canvas);
	}

	public BlockEngine getBlockEngine() {
		return blockEngine;
	}

	/**
	 * Pops the most recently added card, or returns null when there is none; it is synchronized
	 * with addCard and drawHud.
	 */
	public synchronized CardSprite getCardInfo() {
		if (cards.size() > 0) {
			CardSprite card = cards.lastElement();
			cards.remove(card);
			return card;
		} else {
			return null;
		}
	}

	public HitListener getOnHitListener() {
		return hitListener;
	}

	public OnScreenMapper getOnScreenPosition() {
		return onScreenPosition;
	}

	protected String getTime() {
		DecimalFormat timeFormat = new DecimalFormat("00");

		// Elapsed play time as mm:ss, with negative values clamped to zero: 125000 ms gives 125
		// seconds, shown as "02:05". Minutes above 99 show more digits.
		long nTime = System.currentTimeMillis() - blockEngine.getStartTime();
		if (nTime < 0) {
			nTime = 0;
		}
		int nSeconds = (int) (nTime / 1000);

		return timeFormat.format(nSeconds / 60) + ":"
				+ timeFormat.format(nSeconds % 60);
	}

	public void setBlockEngine(BlockEngine blockEngine) {
		this.blockEngine = blockEngine;
	}

	public void setOnHitListener(HitListener hitListener) {
		this.hitListener = hitListener;
	}

	public void setOnScreenPosition(OnScreenMapper onScreenPosition) {
		this.onScreenPosition = onScreenPosition;
	}
}
