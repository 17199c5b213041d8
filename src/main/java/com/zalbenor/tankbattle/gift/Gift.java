package com.zalbenor.tankbattle.gift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalbenor.tankbattle.item.GameState;

/**
 * class: a gift
 * see {@link GiftMult} and {@link GiftLaser} for examples
 * 礼物 接口
 * */
public interface Gift {

    /** Get the bitmap of the gift.
     * @return the bitmap
     */
    Bitmap getBitmap ();

    /** Draw the gift flying from src to dst, then fading out at dst.
     * @param canvas canvas to draw
     * @param paint paint
     * @param src the rect where the gift starts (in 2D space)
     * @param dst the rect where the gift arrives (in 2D space)
     * @return true if animation continues
     */
    boolean drawFlight (Canvas canvas, Paint paint, Rect src, Rect dst);

    /** Apply the gift to game.
     * @return true if apply successfully (it should only apply once)
     */
    boolean apply (GameState state);

    /** Draw the gift growing at dst, then flying back to src.
     * @param canvas canvas to draw
     * @param paint paint
     * @param src the rect where the gift returns to (in 2D space)
     * @param dst the rect where the gift appears (in 2D space)
     * @return true if animation continues
     */
    boolean drawBurst (Canvas canvas, Paint paint, Rect src, Rect dst);

    /** Get a new copy of this gift. */
    Gift clone();

    /** Get the name. */
    String getId ();

    /** Get the source gift. */
    Gift getKey ();
}
