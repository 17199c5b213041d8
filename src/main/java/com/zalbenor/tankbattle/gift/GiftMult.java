/*
 * Fires one extra Missile from the current tank's barrel when applied, and draws the gift's icon
 * on screen. Each instance applies once and plays each animation once, guarded by the applied flag
 * and frame counters that only increase. clone yields a fresh instance sharing the bitmap, whose
 * getKey returns the instance it was copied from.
 */
package com.zalbenor.tankbattle.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Missile;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.Tank;

/**
 * 多子弹
 * */
public class GiftMult implements Gift {
    /**
     * Decoded in the public constructor; clones keep the same reference.
     */
    private Bitmap bitmap = null;
    private boolean applied = false;
    /**
     * Frame counters advance one per draw call and are never reset, so a fresh animation needs a
     * clone.
     */
    private int flightFrame = 0;
    private int burstFrame = 0;
    /**
     * Frames per animation; 0 or less ends both animations at once without drawing.
     */
    private int duration = 20;
    /**
     * Set only by clone; null for an original.
     */
    private Gift source = null;

    /**
     * Used only by clone, which fills in the fields itself.
     */
    private GiftMult() {}

    public GiftMult (Context context, int duration) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.gift_mult, options);
        this.duration = duration;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builds and launches the missile but does not add it to the state; apply does that with
     * addBullet.
     */
    public Shell2 spawnMissile (Tank tank, GameState state) {
        // The tank's side is passed on, so the missile belongs to the same side as the shooter.
        Shell2 missile = new Missile (tank.isEnemy(), state);
        // start point in front of the barrel, relative to the tank
        double pitchRad = (90.0 - tank.getElevation()) / 180.0 * Math.PI;
        // Pitch is measured from vertical: elevation 0 gives π/2 and elevation 90 gives 0.
        missile.setPitch(pitchRad);
        // Radius 3.5 along the barrel: at elevation 0 the start is 2 up and 4.55 out along the
        // heading; at elevation 90 it is 5.5 up and 1.05 out.
        double y = Math.cos(pitchRad) * 3.5 + 2;
        double xz = Math.sin(pitchRad) * 3.5 + 1.05f;
        // The sum of hull and turret angles is fed straight to cos and sin, so both are radians.
        double yawRad = tank.getAngle() + tank.getTurretAngle();
        double x = Math.cos(yawRad) * xz;
        double z = Math.sin(yawRad) * xz;
        missile.setX((float)x + tank.getX());
        missile.setY((float)y + tank.getY());
        missile.setZ((float)z + tank.getZ());
        missile.setYaw(yawRad);
        // launch is called only after pitch, position and yaw have all been set.
        missile.launch();
        return missile;
    }

    /**
     * For the first half of the frames, the icon moves from the src centre to the dst centre while
     * its half-width grows from half of src to 2.5 times src. With duration 20, frame 5 has ratio
     * 0.5. The second half holds it at dst at full size and fades it.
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
                // Alpha goes from 255 at frame 10 of 20, through 127 at frame 15, to 0 at frame
                // 20.
                paint.setAlpha((int)((duration - flightFrame) * 2.0f / duration * 255.0f));
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
                // Full opacity is restored because the caller reuses this paint.
                paint.setAlpha(255);
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean apply(GameState state) {
        // Only the first call fires a missile; later calls return false.
        if (!applied) {
            Shell2 missile = spawnMissile(state.getCurrentTank(), state);
            state.addBullet(missile);
            applied = true;
            return true;
        }
        return false;
    }

    /**
     * Grows the icon at dst from nothing for half the frames, then shrinks it back toward src size
     * while moving it to the src centre.
     */
    @Override
    public boolean drawBurst(Canvas canvas, Paint paint, Rect src, Rect dst) {
        if (burstFrame < duration) {
            burstFrame += 1;
            int defaultWidth = 5 * src.width();
            int defaultHeight = 5 * src.height();
            if (burstFrame < duration / 2) {
                // Evaluated left to right with multiplication before the division by duration, so
                // frame 5 of 20 with half-width 100 gives 50, not 0.
                int w = defaultWidth / 2 * burstFrame * 2 / duration;
                int h = defaultHeight / 2 * burstFrame * 2 / duration;
                int x = dst.centerX();
                int y = dst.centerY();
                Rect rect = new Rect (x - w, y - h, x + w, y + h);
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            }else {
                // Goes from 0 at frame duration/2 to 1 at the last frame.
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
     * The bitmap and duration carry over; the counters and applied flag start fresh in the copy.
     */
    @Override
    public Gift clone() {
        GiftMult mult = new GiftMult();
        mult.bitmap = bitmap;
        mult.duration = duration;
        mult.flightFrame = 0;
        mult.burstFrame = 0;
        mult.source = this;
        return mult;
    }

    @Override
    public String getId() {
        return "GIFT_MULT";
    }

    @Override
    public Gift getKey() {
        return source;
    }
}
