/*
 * Draws a bitmap at an integer position with optional rotation, and animates it through a chain of
 * MovementInfo steps that draw advances by wall-clock time. Each step eases position and angle
 * from start to end values while cross-fading from the start bitmap to the end bitmap. When a step
 * finishes, its end state is applied, its end action runs, and the next step is timed from that
 * moment. save, restore and setPosition first collapse any pending chain onto its final step.
 * enabled holds the current state; markedEnabled already reflects the end state of queued
 * movements.
 */
package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The Sprite class is the cornerstone for all graphics used in this game.
 */
public class Sprite<T> implements ISprite<T> {
    private boolean enabled = true;
    private int x = 0;
    private int y = 0;
    private float theta = 0f;
    private volatile Bitmap bitmap = null;
    /**
     * The paint starts transparent, so the constructor raises its alpha to 255, because the
     * paint's alpha is applied to every bitmap it draws.
     */
    private final Paint alphaPaint = GfxUtil.createPaint(Color.TRANSPARENT, Paint.Style.FILL, false);
    private MovementInfo movementInfo = null;
    private T value = null;
    private int savedX = 0;
    private int savedY = 0;
    private float savedTheta = 0f;
    private volatile Bitmap savedBitmap = null;
    /**
     * Holds the enabled state the sprite will have once queued movements finish; it turns false as
     * soon as a movement that ends disabled is queued.
     */
    private boolean markedEnabled = true;

    public Sprite() {
        alphaPaint.setAlpha(255);
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Animation advances only when the sprite is drawn, so a sprite that is not drawn stays at
        // its last computed state.
        if (movementInfo != null) {
            recalculatePosition();
        }
        if (bitmap != null) {
            if (theta != 0f) {
                canvas.save();
                Matrix matrix = new Matrix();
                matrix.setTranslate(x, y);
                // The matrix translates first and then rotates theta degrees about the bitmap
                // centre, so the sprite spins in place.
                matrix.postRotate(theta, x + getWidth() / 2, y + getHeight() / 2);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, alphaPaint);
                }
                canvas.restore();
            } else {
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, x, y, alphaPaint);
                }
            }
        }
    }

    private void recalculatePosition() {
        // TODO: optimize!!!
        double delta = System.currentTimeMillis() - movementInfo.startMoveTime;
        // Once the step's duration has elapsed, the end values are applied exactly and full
        // opacity is restored. The end action then runs before the chain moves on.
        if (delta >= movementInfo.motionTimeDelay) {
            x = (int) movementInfo.endX;
            y = (int) movementInfo.endY;
            theta = movementInfo.endTheta;
            bitmap = movementInfo.endBitmap;
            setEnabled(movementInfo.endEnabled);
            alphaPaint.setAlpha(255);
            if (movementInfo.endAction != null) {
                movementInfo.endAction.onEndAction();
            }
            nextMovement();
        } else {
            // Ease-out progress in [0, 1)
            delta = Math.sin(Math.PI / 2 * delta / movementInfo.motionTimeDelay);

            // Example: for a 1000 ms step at 500 ms, progress is sin(pi/4), about 0.707, so x
            // moving from 0 to 100 lands at 70.
            x = (int) (movementInfo.startX + (movementInfo.endX - movementInfo.startX) * delta);
            y = (int) (movementInfo.startY + (movementInfo.endY - movementInfo.startY) * delta);
            theta = (float) (movementInfo.startTheta + (movementInfo.endTheta - movementInfo.startTheta) * delta);

            // The start bitmap fades out over the first half of the progress and the end bitmap
            // fades in over the second; at progress 0.25 or 0.75 the alpha is 127.
            if (delta <= 0.5) {
                bitmap = movementInfo.startBitmap;
                alphaPaint.setAlpha((int) ((1 - delta / 0.5) * 255));
            } else {
                bitmap = movementInfo.endBitmap;
                alphaPaint.setAlpha((int) ((delta - 0.5) * 255 / 0.5));
            }
        }
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isMarkedEnabled() {
        return markedEnabled;
    }

    @Override
    public void setEnabled(boolean flag) {
        // Sets both the current and the pending flag.
        enabled = flag;
        markedEnabled = flag;
    }


    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void setX(float x) {
        this.x = (int) x;
    }

    @Override
    public void setY(float y) {
        this.y = (int) y;
    }

    public float getAngle() {
        return theta;
    }

    public void setAngle(float angle) {
        this.theta = angle;
    }

    @Override
    public void setPosition(float x, float y) {
        // Pending movements are collapsed first; otherwise the next draw would overwrite the new
        // position with animated values.
        moveToLast();
        setX(x);
        setY(y);
    }

    @Override
    public boolean isInside(float x, float y) {
        if (!isEnabled()) {
            return false;
        }
        // The box is half-open: with x 10 and width 20, the point at x 10 is inside and the point
        // at x 30 is not. A disabled sprite never reports a hit.
        if (this.x > x || this.y > y) {
            return false;
        }
        return this.x + getWidth() > x && this.y + getHeight() > y;
    }

    @Override
    public boolean isStationary() {
        return false;
    }

    @Override
    public void destroy() {
        // Afterwards the sprite reports size 0 and draws nothing until a new bitmap is set.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public void save() {
        // Any animation is settled first, so the snapshot holds the final position, angle and
        // bitmap; the enabled state is not saved.
        moveToLast();
        savedX = x;
        savedY = y;
        savedTheta = theta;
        savedBitmap = bitmap;
    }

    public void moveToLast() {
        if (movementInfo != null) {
            // Jumps to the last step's end state without running the end actions of any skipped
            // step, then discards the whole chain.
            MovementInfo last = getLastMovementInfo(movementInfo);
            x = (int) last.endX;
            y = (int) last.endY;
            theta = last.endTheta;
            bitmap = last.endBitmap;
            alphaPaint.setAlpha(255);

            movementInfo = null;
            enabled = last.endEnabled;
        }
    }

    /**
     * Follows next links recursively to the tail; a null input yields null.
     */
    private MovementInfo getLastMovementInfo(MovementInfo mv) {
        if (mv == null) {
            return null;
        } else if (mv.next == null) {
            return mv;
        } else {
            return getLastMovementInfo(mv.next);
        }
    }

    @Override
    public void restore() {
        moveToLast();

        // Unlike restore(long), this applies the saved state at once, after any animation has been
        // dropped.
        x = savedX;
        y = savedY;
        theta = savedTheta;
        bitmap = savedBitmap;
    }

    public void restore(long time) {
        moveTo(savedX, savedY, savedTheta, savedBitmap, time);
    }

    public void moveTo(float x, float y, float theta, long time) {
        // Keeps the current bitmap as the end bitmap and appends the step to the chain.
        moveTo(x, y, theta, bitmap, time, false);
    }

    public void moveTo(float x, float y, float theta, Bitmap bitmap, long time) {
        moveTo(x, y, theta, bitmap, time, false);
    }

    public void moveTo(float x, float y, float theta, Bitmap bitmap, long time, boolean skip) {
        // The end enabled state defaults to the pending one, so a move never re-enables a sprite
        // whose queued movements leave it disabled.
        moveTo(x, y, theta, bitmap, time, skip, markedEnabled);
    }

    public void moveTo(MovementInfo movementInfo) {
        addMovementInfo(movementInfo);
    }

    // TODO: put all params into MovementInfo object.
    public void moveTo(float x, float y, float theta, Bitmap bitmap, long time, boolean skip, boolean enabled) {
        // With skip and no duration, the sprite jumps straight to the target and the chain is
        // dropped. With skip and a duration, the chain is replaced by one new step. Otherwise the
        // step is queued behind the existing ones.
        if (skip && time <= 0) {
            movementInfo = null;
            this.x = (int) x;
            this.y = (int) y;
            this.theta = theta;
            this.bitmap = bitmap;
            this.enabled = enabled;
        } else {
            MovementInfo mInfo = new MovementInfo(x, y, theta, bitmap, enabled, time);
            if (!enabled) {
                markedEnabled = false;
            }
            // Start values come from the sprite's state at this call, and the clock starts now;
            // nextMovement restarts the clock when a queued step becomes current.
            mInfo.startMoveTime = System.currentTimeMillis();
            mInfo.startX = this.x;
            mInfo.startY = this.y;
            mInfo.startTheta = this.theta;
            mInfo.startBitmap = this.bitmap;

            if (skip) {
                setMovementInfo(mInfo);
            } else {
                addMovementInfo(mInfo);
            }
        }
    }

    public void setMovementInfo(MovementInfo mInfo) {
        movementInfo = mInfo;
        // Replaces the current chain with the given head and adopts its end enabled state as the
        // pending one.
        markedEnabled = mInfo.endEnabled;
    }

    private void addMovementInfo(MovementInfo mInfo) {
        if (movementInfo == null) {
            movementInfo = mInfo;
        } else {
            // With an existing chain, the new step is handed to the head's add, which leaves the
            // running step in place.
            movementInfo.add(mInfo);
        }
    }

    /*
        Once the animition has ended focus in the next animation if any.
     */
    private void nextMovement() {
        // TODO: clean up Sprite, animation & rotation could happen at the same time
        movementInfo = movementInfo.next;
        // Each queued step is timed from when the previous one finished, not from when it was
        // queued.
        if (movementInfo != null) {
            movementInfo.startMoveTime = System.currentTimeMillis();
        }
    }
}
