/*
 * Adds one Attachment in front of the current tank's barrel when applied, and draws the gift's
 * icon on screen. Each instance has a one-shot applied flag and two frame counters, so drawFlight,
 * apply and drawBurst each take effect once per instance. clone gives a fresh instance that shares
 * the decoded bitmap, and getKey on the copy returns the instance it came from.
 */
package com.zalbenor.tankbattle.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.item.Attachment;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Tank;

/**
 * 激光
 * */
public class GiftLaser implements Gift {
    /**
     * Decoded by the public constructor; clones reuse this same reference rather than decoding
     * again.
     */
    private Bitmap bitmap = null;
    /**
     * Set by the first apply; a clone starts at false because the private constructor leaves the
     * default.
     */
    private boolean applied = false;
    /**
     * Frame counters only ever increase, so one instance plays each animation once; only a clone
     * starts them at 0 again.
     */
    private int flightFrame = 0;
    private int burstFrame = 0;
    /**
     * Frames per animation; with 0 or less, both draw methods return false at once without
     * drawing.
     */
    private int duration = 20;
    /**
     * The instance this one was cloned from; null for an instance built by the public constructor.
     */
    private Gift source = null;

    private GiftLaser() {}

    public GiftLaser (Context context, int duration) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.gift_laser, options);
        this.duration = duration;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builds the attachment for a tank without adding it to the state; apply does the adding.
     */
    public Attachment spawnLaser (Tank tank, GameState state) {
        Attachment laser = new Attachment (tank, 30.0f);
        // start point in front of the barrel, relative to the tank
        double pitchRad = (90.0 - tank.getElevation()) / 180.0 * Math.PI;
        // Radius 3 along the barrel plus fixed offsets: at elevation 0 the pitch is π/2, giving y
        // = 2 and a horizontal reach of 4.05; at elevation 90 it gives y = 5 and a reach of 1.05.
        double y = Math.cos(pitchRad) * 3 + 2;
        double xz = Math.sin(pitchRad) * 3 + 1.05f;
        // Hull angle plus turret angle is used directly in cos and sin, so both are in radians.
        double yawRad = tank.getAngle() + tank.getTurretAngle();
        double x = Math.cos(yawRad) * xz;
        double z = Math.sin(yawRad) * xz;
        laser.setX((float)x + tank.getX());
        laser.setY((float)y + tank.getY());
        laser.setZ((float)z + tank.getZ());
        laser.setAngle(yawRad);
        laser.setOffsetX(tank.getVx());
        laser.setOffsetY(tank.getVy());
        laser.setOffsetZ(tank.getVz());
        return laser;
    }

    /**
     * Until duration/2, the icon moves from the src centre to the dst centre, its half-width
     * growing from half of src toward 2.5 times src. With duration 20 and a 40-pixel src, frame 5
     * has ratio 0.5 and half-width 100*0.5 + 20*0.5 = 60.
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
                // Linear fade over the second half: with duration 20, frame 10 gives 255, 15 gives
                // 127 and 20 gives 0.
                paint.setAlpha((int)((duration - flightFrame) * 2.0f / duration * 255.0f));
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
                // The paint belongs to the caller and is reused, so full opacity is restored.
                paint.setAlpha(255);
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean apply(GameState state) {
        // Repeated calls on one instance add only one attachment; later calls return false.
        if (!applied) {
            Attachment laser = spawnLaser(state.getCurrentTank(), state);
            state.addAttachment(laser);
            applied = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean drawBurst(Canvas canvas, Paint paint, Rect src, Rect dst) {
        // Grows the icon from nothing at dst for the first half, then shrinks it back to src size
        // while moving it to the src centre.
        if (burstFrame < duration) {
            burstFrame += 1;
            int defaultWidth = 5 * src.width();
            int defaultHeight = 5 * src.height();
            if (burstFrame < duration / 2) {
                // Left-to-right integer maths multiplies before dividing by duration: half-width
                // 100 at frame 5 of 20 gives 100*5*2/20 = 50.
                int w = defaultWidth / 2 * burstFrame * 2 / duration;
                int h = defaultHeight / 2 * burstFrame * 2 / duration;
                int x = dst.centerX();
                int y = dst.centerY();
                Rect rect = new Rect (x - w, y - h, x + w, y + h);
                canvas.drawBitmap(bitmap, new Rect (0,0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            }else {
                // Goes from 0 at frame duration/2 to 1 at frame duration, for example 0.5 at frame
                // 15 of 20.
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
     * Only the bitmap and duration carry over; the counters and applied start fresh.
     */
    @Override
    public Gift clone() {
        GiftLaser laser = new GiftLaser();
        laser.bitmap = bitmap;
        laser.duration = duration;
        laser.flightFrame = 0;
        laser.burstFrame = 0;
        laser.source = this;
        return laser;
    }

    @Override
    public String getId() {
        return "GIFT_LASER";
    }

    @Override
    public Gift getKey() {
        return source;
    }
}
