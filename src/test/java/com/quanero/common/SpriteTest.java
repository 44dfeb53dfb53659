/*
 * Checks Sprite, TextSprite and CountdownSprite without a screen. A sprite moves on only when it
 * is drawn, so drawUntil draws onto a small bitmap canvas until a condition holds and fails after
 * three seconds. Queued moves carry end actions that log their names in ended, which shows both
 * the order they ran in and whether they ran at all.
 */
package com.quanero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rules of the engine's sprites: moves, sizes and the countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    private final Sprite<Void> sprite = new Sprite<>();
    private final List<String> ended = new ArrayList<>();

    /** Draws the sprite, which moves it on, until the condition holds. */
    private void drawUntil(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sprite.draw(canvas);
        }
    }

    private MovementInfo move(float x, String name) {
        // A 30 ms move to x, with y and theta at 0, no bitmap and ending enabled, starting now;
        // its end action logs the name.
        final MovementInfo move = new MovementInfo(x, 0, 0, null, true, 30);
        move.startMoveTime = System.currentTimeMillis();
        move.endAction = () -> ended.add(name);
        return move;
    }

    @Test
    public void queuedMovesRunInOrderToTheirEndState() {
        sprite.moveTo(move(10, "first"));
        sprite.moveTo(move(20, "second"));
        drawUntil(() -> ended.size() == 2);
        assertEquals(List.of("first", "second"), ended);
        assertEquals(20, sprite.getX(), 0);
    }

    @Test
    public void skipReplacesTheQueue() {
        sprite.moveTo(move(10, "first"));
        // Called after a queued move, this replaces it: the first end action never runs and x ends
        // at 50.
        sprite.moveTo(50, 60, 0, null, 30, true);
        drawUntil(() -> sprite.getY() == 60);
        sprite.draw(canvas);
        assertEquals(50, sprite.getX(), 0);
        assertTrue(ended.isEmpty());
        // A zero-time move that ends disabled takes effect at the call, without a draw.
        sprite.moveTo(7, 8, 0, null, 0, true, false);
        assertEquals(7, sprite.getX(), 0);
        assertFalse(sprite.isEnabled());
    }

    @Test
    public void aMoveEndingDisabledIsUnmarkedAtOnce() {
        // Ending disabled unmarks the sprite at the call, but it stays enabled until the move has
        // run.
        sprite.moveTo(1, 1, 0, null, 30, false, false);
        assertFalse(sprite.isMarkedEnabled());
        assertTrue(sprite.isEnabled());
        drawUntil(() -> !sprite.isEnabled());
    }

    @Test
    public void moveToLastSkipsToTheEndWithoutEndActions() {
        sprite.moveTo(move(10, "first"));
        sprite.moveTo(move(20, "second"));
        // Jumps to the last move's end state and skips every end action.
        sprite.moveToLast();
        sprite.draw(canvas);
        assertEquals(20, sprite.getX(), 0);
        assertTrue(ended.isEmpty());
    }

    @Test
    public void saveKeepsWhereTheMovesEnd() {
        sprite.moveTo(30, 40, 0, 1000);
        // save keeps where the 1000 ms move ends rather than where the sprite is now: restore puts
        // it at (30, 40) at once, and restore(30) moves it there over time.
        sprite.save();
        sprite.setPosition(0, 0);
        sprite.restore();
        assertEquals(30, sprite.getX(), 0);
        assertEquals(40, sprite.getY(), 0);
        sprite.setPosition(0, 0);
        sprite.restore(30);
        drawUntil(() -> sprite.getY() == 40);
    }

    @Test
    public void insideCountsTheTopLeftEdgesOnly() {
        // A 10 by 20 bitmap at (5, 5) covers x from 5 up to but not including 15, and y from 5 up
        // to but not including 25.
        sprite.setBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        sprite.setPosition(5, 5);
        assertTrue(sprite.isInside(5, 5));
        assertTrue(sprite.isInside(14.9f, 24.9f));
        assertFalse(sprite.isInside(15, 5));
        assertFalse(sprite.isInside(5, 25));
        assertFalse(sprite.isInside(4.9f, 10));
        sprite.setEnabled(false);
        // A disabled sprite is never inside.
        assertFalse(sprite.isInside(6, 6));
    }

    @Test
    public void textSpriteSizeFollowsTextAndHeight() {
        final TextSprite<Void> text = new TextSprite<>("Home");
        // A text size of 64 gives a height of 160, 2.5 times as much, and setSize works back from
        // the height: 100 / 2.5 = 40. The width is the measured text plus a tenth, truncated.
        assertEquals(80, text.getHeight());
        assertEquals((int)(text.getFontPaint().measureText("Home") * 1.1f), text.getWidth());
        text.setTextSize(64);
        assertEquals(160, text.getHeight());
        text.setSize(100, 100);
        assertEquals(40, text.getFontPaint().getTextSize(), 0);
    }

    @Test
    public void countdownShowsWholeSecondsLeftAndTakesPenalties() {
        final CountdownSprite countdown = new CountdownSprite(60000);
        countdown.draw(canvas);
        // Seconds round up: 60000 ms shows 60, and after 10000 ms come off with a few ms gone, say
        // 49995, the text is (49995 + 999) / 1000 = 50.
        assertEquals("60", countdown.getText());
        countdown.reduceTime(10000);
        countdown.draw(canvas);
        assertEquals("50", countdown.getText());
        // The sprite stands at x 0, so its right edge equals its width.
        assertEquals(countdown.getWidth(), countdown.getLastX(), 0);
    }

    @Test
    public void countdownHoldsWhilePausedAndFinishes() throws InterruptedException {
        final CountdownSprite countdown = new CountdownSprite(300);
        // While paused, the time left is measured at the moment of the pause, so 400 ms of sleep
        // doesn't finish a 300 ms count.
        countdown.pause();
        Thread.sleep(400);
        assertFalse(countdown.isFinished());
        // Resuming moves the start later by the paused time; the loop then spins until the
        // remaining 300 ms run out.
        countdown.resume();
        assertFalse(countdown.isPaused());
        final long end = System.currentTimeMillis() + 2000;
        while (!countdown.isFinished()) {
            assertTrue(System.currentTimeMillis() < end);
        }
        countdown.draw(canvas);
        assertEquals("0", countdown.getText());
        countdown.pause();
        // reset restarts the full time and clears the pause.
        countdown.reset();
        assertFalse(countdown.isFinished() || countdown.isPaused());
    }
}
