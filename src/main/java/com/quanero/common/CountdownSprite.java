package com.quanero.common;

import android.graphics.Canvas;

/**
 * A TextSprite showing the whole seconds left of a countdown. It runs on
 * System.currentTimeMillis, as the sprites' moves do; paused time doesn't count.
 */
public class CountdownSprite extends TextSprite<Void> {
    private long totalTime;
    /**
     * When the count started: pauses move it later, penalties earlier.
     */
    private long startTime;
    /**
     * When the count was paused; 0 while it runs.
     */
    private long pauseTime;

    public CountdownSprite(long totalMillis) {
        super("");
        // The penalty text takes a fifth of this height: 64, as the other texts on a 1920 screen.
        setTextSize(128);
        setTotalTime(totalMillis);
    }

    /**
     * Makes the count run again from the given time.
     */
    public void setTotalTime(long millis) {
        totalTime = millis;
        reset();
    }

    public void reset() {
        startTime = System.currentTimeMillis();
        pauseTime = 0;
        showTimeLeft();
    }

    public void pause() {
        if (!isPaused()) {
            pauseTime = System.currentTimeMillis();
        }
    }

    public void resume() {
        if (isPaused()) {
            startTime += System.currentTimeMillis() - pauseTime;
            pauseTime = 0;
        }
    }

    public boolean isPaused() {
        return pauseTime != 0;
    }

    public void reduceTime(long millis) {
        startTime -= millis;
        showTimeLeft();
    }

    public boolean isFinished() {
        return getTimeLeft() == 0;
    }

    /**
     * Returns the x of the right edge, where the penalty text starts.
     */
    public float getLastX() {
        return getX() + getWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        showTimeLeft();
        super.draw(canvas);
    }

    private long getTimeLeft() {
        final long now = isPaused() ? pauseTime : System.currentTimeMillis();
        return Math.max(0, totalTime - (now - startTime));
    }

    private void showTimeLeft() {
        // Rounded up, so 0 shows only once the time has run out.
        setText(Long.toString((getTimeLeft() + 999) / 1000));
        calibrateSize();
    }
}
