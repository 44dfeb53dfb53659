package com.quanero.common;

import android.graphics.Bitmap;

/**
 * One queued move of a Sprite: the state it ends in, the time it takes and the state it starts
 * from. Moves are chained through next and run one after another.
 */
public class MovementInfo {

    /**
     * Called once the move has reached its end state.
     */
    public interface EndAction {
        void onEndAction();
    }

    public final float endX;
    public final float endY;
    public final float endTheta;
    public final Bitmap endBitmap;
    public final boolean endEnabled;
    public final long motionTimeDelay;

    public long startMoveTime;
    public float startX;
    public float startY;
    public float startTheta;
    public Bitmap startBitmap;
    public EndAction endAction = null;
    public MovementInfo next = null;

    public MovementInfo(float x, float y, float theta, Bitmap bitmap, boolean enabled, long time) {
        endX = x;
        endY = y;
        endTheta = theta;
        endBitmap = bitmap;
        endEnabled = enabled;
        motionTimeDelay = time;
    }

    /**
     * Appends the move to the end of this chain.
     */
    public void add(MovementInfo movementInfo) {
        MovementInfo last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = movementInfo;
    }
}
