/*
 * Restores ammo for the current tank when applied, playing a sound first, and draws the gift's
 * icon on screen. One instance animates its flight once, applies once and animates its burst once,
 * because its frame counters only increase and applied is never cleared. clone makes a fresh
 * instance sharing the bitmap, and getKey on that copy returns the original.
 */
package com.zalbenor.tankbattle.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.engine.SoundManager;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Tank;

/**
 * 补给: +5, 不超过上限
 * */
public class GiftLife implements Gift {
    /**
     * Decoded once in the public constructor and shared by every clone.
     */
    private Bitmap bitmap = null;
    /**
     * Blocks a second ammo grant from the same instance.
     */
    private boolean applied = false;
    /**
     * Frames already drawn; never reset, so a replay needs a clone.
     */
    private int flightFrame = 0;
    private int burstFrame = 0;
    /**
     * Frames per animation; 0 or less makes both draw methods return false without drawing.
     */
    private int duration = 20;
    /**
     * Original instance for a clone, null otherwise; returned by getKey.
     */
    private Gift source = null;

    private GiftLife() {}

    public GiftLife (Context context, int duration) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.gift_life, options);
        this.duration = duration;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The first half of the frames moves the icon from the src centre to the dst centre while its
     * half-width grows from half of src to 2.5 times src. The rest hold it at dst at 5 times src
     * size and fade it out.
     */
    @Override
    public boolean drawFlight(Canvas canvas, Paint paint, Rect src, Rect dst) {
        if (flightFrame < duration) {
            flightFrame += 1;
            int defaultWidth = 5 * src.width();
            int defaultHeight = 5 * src.height();
            if (flightFrame < duration / 2) {
                float ratio1 = flightFrame * 2.0f / duration;
                int w = (int) (defaultWidth / 2 * ratio1 + src.width() / 2 * (1 - ratio1));
                int h = (int) (defaultHeight / 2 * ratio1 + src.height() / 2 * (1 - ratio1));
                int x = (int) (dst.centerX() * ratio1 + src.centerX() * (1 - ratio1));
                int y = (int) (dst.centerY() * ratio1 + src.centerY() * (1 - ratio1));
                Rect rect = new Rect (x - w, y - h, x + w, y + h);
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);

            }else {
                int w = defaultWidth / 2;
                int h = defaultHeight / 2;
                int x = dst.centerX();
                int y = dst.centerY();
                Rect rect = new Rect (x - w, y - h, x + w, y + h);
                // With duration 20, alpha is 255 at frame 10, 127 at frame 15 and 0 at frame 20.
                paint.setAlpha((int)((duration - flightFrame) * 2.0f / duration * 255.0f));
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
                // The caller's paint is reused elsewhere, so opacity is set back to full.
                paint.setAlpha(255);
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean apply(GameState state) {
        if (!applied) {
            SoundManager.getInstance().playLifeSound();
            Tank tank = state.getCurrentTank();
            int ammo = tank.getAmmo() + 5;
            // Clamped to the tank's maximum: ammo 8 with a maximum of 10 becomes 13, then 10.
            ammo = ammo > tank.getMaxAmmo() ? tank.getMaxAmmo() : ammo;
            tank.setAmmo(ammo);
            applied = true;
            return true;
        }
        return false;
    }

    /**
     * Grows the icon from zero size at dst, then shrinks it while moving it back to src.
     */
    @Override
    public boolean drawBurst(Canvas canvas, Paint paint, Rect src, Rect dst) {
        if (burstFrame < duration) {
            burstFrame += 1;
            int defaultWidth = 5 * src.width();
            int defaultHeight = 5 * src.height();
            if (burstFrame < duration / 2) {
                // Multiplying before dividing keeps early frames from truncating to 0: 100*5*2/20
                // = 50 at frame 5 of 20.
                int w = defaultWidth / 2 * burstFrame * 2 / duration;
                int h = defaultHeight / 2 * burstFrame * 2 / duration;
                int x = dst.centerX();
                int y = dst.centerY();
                Rect rect = new Rect (x - w, y - h, x + w, y + h);
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            }else {
                // 0 at frame duration/2 and 1 at the last frame, so the icon ends exactly on src.
                float ratio2 = (burstFrame - duration / 2) * 2.0f / duration;
                float ratio1 = (1 - ratio2);
                int w = (int) (defaultWidth / 2 * ratio1 + src.width() / 2 * ratio2);
                int h = (int) (defaultHeight / 2 * ratio1 + src.height() / 2 * ratio2);
                int x = (int) (dst.centerX() * ratio1 + src.centerX() * ratio2);
                int y = (int) (dst.centerY() * ratio1 + src.centerY() * ratio2);
                Rect rect = new Rect (x - w, y - h, x + w, y + h);
                canvas.drawBitmap (bitmap, new Rect (0,0,bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the concrete type; the counters and applied start fresh while the bitmap is shared.
     */
    @Override
    public GiftLife clone() {
        GiftLife life = new GiftLife();
        life.bitmap = bitmap;
        life.duration = duration;
        life.flightFrame = 0;
        life.burstFrame = 0;
        life.source = this;
        return life;
    }

    @Override
    public String getId() {
        return "GIFT_LIFE";
    }

    /**
     * Null unless this instance came from clone.
     */
    @Override
    public Gift getKey() {
        return source;
    }
}
