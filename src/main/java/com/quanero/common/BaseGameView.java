/*
 * Adds a game HUD over the sprite view: sound toggle, home button, level and score, plus a
 * countdown and play-again button when the options contain "Timer". init lays these out from the
 * surface size, updateGraphics draws them each frame after the game's own sprites, and onTouchDown
 * gives them first claim on a touch, returning false so the subclass handles the rest. When time
 * runs out or the game is paused, every enabled sprite is scattered off screen, and it comes back
 * on resume.
 */
package com.quanero.common;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseGameView extends BaseView {
    private CountdownSprite countdownSprite = null; //optional
    private PlayAgainSprite playAgainSprite = null; //optional
    private final ScoreSprite scoreSprite = new ScoreSprite();
    private final HomeSprite homeSprite = new HomeSprite();
    private final LevelSprite levelSprite = new LevelSprite();
    private final SoundSprite soundSprite = new SoundSprite(true); //enabled by default
    private final Set<String> options = new HashSet<String>();
    private final TextSprite penaltySprite = new TextSprite<>("-10 secs");
    private boolean spritesHidden = false;

    public BaseGameView(final BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void init(final SurfaceHolder holder) {
        // Text scales with screen height: on a 1920-pixel-high surface the level and score text
        // size is 64.
        final int textSize = getHeight() / 30;
        if (hasTimer()) {
            // Created anew on every init, so the countdown starts at 60 s and a time set earlier
            // through setCountdownTime is replaced.
            countdownSprite = new CountdownSprite(60 * 1000L);
            countdownSprite.setPosition(0, 0);
            //------------------
            playAgainSprite = new PlayAgainSprite();
            playAgainSprite.setPosition(
                (getWidth() / 2) - (playAgainSprite.getWidth() / 2),
                (getHeight() / 2) - (playAgainSprite.getHeight() / 2));
            playAgainSprite.setEnabled(false); //starts hidden
            //------------------
            penaltySprite.setPosition(getWidth() * 2, getHeight() * 2);
            penaltySprite.setTextSize(countdownSprite.getHeight() / 5);
        } else {
            countdownSprite = null;
        }
        levelSprite.setTextSize(textSize);
        levelSprite.setPosition(0, (getHeight() / 4) - levelSprite.getHeight());
        scoreSprite.setTextSize(textSize);
        // Both positions subtract the level sprite's height: level ends at a quarter of the
        // height, score just above the middle.
        scoreSprite.setPosition(0, (getHeight() / 2) - levelSprite.getHeight());
        soundSprite.setPosition(0, getHeight() - soundSprite.getHeight() - 64);
        homeSprite.setPosition(getWidth() - homeSprite.getWidth(), 0);
    }

    /**
     * Sets the countdown time to the specified value.
     * @param millis countdown time
     */
    protected void setCountdownTime(final long millis)  {
        if (countdownSprite != null) {
            countdownSprite.setTotalTime(millis);
        }
    }

    public ISprite getScoreSprite() {
        return scoreSprite;
    }

    @Override
    protected void updateGraphics(final Canvas canvas) {
        if (countdownSprite != null) {
            countdownSprite.draw(canvas);
            if (countdownSprite.isFinished()) {
                // Runs every frame once time is up; the spritesHidden flag in hideAllSprites lets
                // only the first call scatter the sprites.
                hideAllSprites();
                //------------------
                playAgainSprite.setEnabled(true);
                playAgainSprite.draw(canvas);
            }
            if (penaltySprite.isEnabled()) {
                penaltySprite.draw(canvas);
            }
        }
        soundSprite.draw(canvas);
        levelSprite.draw(canvas);
        scoreSprite.draw(canvas);
        homeSprite.draw(canvas);
    }

    public void setOptions(final Set<String> options) {
        this.options.clear();
        if (options != null) {
            this.options.addAll(options);
        }
    }

    public Set<String> getOptions() {
        return options;
    }

    public boolean hasTimer() {
        return getOptions().contains("Timer");
    }

    protected int getLevel() {
        return levelSprite.getLevel();
    }

    protected void nextLevel() {
        levelSprite.nextLevel();
    }

    protected void restart() {
        if (countdownSprite != null) {
            countdownSprite.reset();
            playAgainSprite.setEnabled(false);
        }
        spritesHidden = false;
    }

    /**
     * Reduces the countdown timer by the specified amount.
     * @param penalty time penalty in millis
     */
    protected void timePenalty(final long penalty) {
        if (countdownSprite != null) {
            // Snaps the penalty text to the countdown's last x at the top with 0 as the sixth
            // argument, then after the time is cut sends it toward the origin with 1000 there.
            penaltySprite.moveTo(
                countdownSprite.getLastX(),
                0,
                0, null, 0, true, true);
            countdownSprite.reduceTime(penalty);
            penaltySprite.moveTo(0, 0,
                0, null, 1000, false, false);
        }
    }

    protected void reset() {
        if (countdownSprite != null) {
            countdownSprite.reset();
            playAgainSprite.setEnabled(false);
        }
        spritesHidden = false;
        scoreSprite.reset();
        levelSprite.reset();
    }

    protected void addScore(final int amt) {
        scoreSprite.addScore(amt);
    }

    @Override
    protected boolean isSoundEnabled() {
        return soundSprite.isSoundEnabled();
    }

    @Override
    protected boolean onTouchDown(final MotionEvent event, final float x,
        final float y, final int pointerId) {
        // The order decides which HUD sprite wins overlapping touches; play-again counts only when
        // enabled and the countdown has finished.
        if ((countdownSprite != null) && countdownSprite.isInside(x, y)) {
            handleCountdownTouched();
            return true;
        } else if (homeSprite.isInside(x, y)) {
            handleHomeTouched();
            return true;
        } else if (soundSprite.isInside(x, y)) {
            soundSprite.setSoundEnabled(!soundSprite.isSoundEnabled());
            return true;
        } else if ((playAgainSprite != null) &&
            playAgainSprite.isEnabled() && playAgainSprite.isInside(x, y) &&
            countdownSprite.isFinished()) {
            // reset clears score, level and countdown; restart repeats the countdown part and
            // clears the hidden flag.
            reset();
            restart();
            return true;
        } else {
            return false; //let the game handle the logic
        }
    }

    protected void handleHomeTouched() {
        // Clearing options turns the timer off for the next game; the menu receives this view, and
        // BaseActivity.setContentView destroys this view as the one being replaced.
        setOptions(null);
        //set back to the main menu
        getActivity().setContentView(new StandardPlayMenuView(getActivity(), this));
    }

    protected void handleCountdownTouched() {
        // Touches on an expired countdown do nothing here; the play-again button handles replay.
        if (countdownSprite.isFinished() == false) { //if time has not expired
            if (countdownSprite.isPaused()) { //resume
                onGameResumed();
            } else { //pause
                onGamePaused();
            }
        }
    }

    protected void onGamePaused() {
        countdownSprite.pause();
        hideAllSprites();
    }

    protected void onGameResumed() {
        countdownSprite.resume();
        showAllSprites();
    }

    private void hideAllSprites() {
        // The guard keeps a second call from saving already scattered positions over the real
        // ones.
        if (spritesHidden == false) {
            spritesHidden = true;
            for (int i = 0; i < getSpriteCount(); i++) {
                final Sprite sprite = (Sprite)getSprite(i);
                if (sprite.isMarkedEnabled()) {
                    sprite.save(); //current position
                    // Targets lie off screen to the lower right: on a 1080x1920 surface x falls in
                    // [1080, 3240) and y in [1920, 5760), with a third value up to 720 and a
                    // random last argument under 1000.
                    sprite.moveTo(
                        (float)(getWidth() * 2.0 * Math.random()) + getWidth(),
                        (float)(getHeight() * 2.0 * Math.random()) + getHeight(),
                        (float)(720.0 * Math.random()),
                        null, (long)(1000 * Math.random()));
                }
            }
        }
    }

    private void showAllSprites() {
        spritesHidden = false;
        for (int i = 0; i < getSpriteCount(); i++) {
            final Sprite sprite = (Sprite)getSprite(i);
            // Every sprite is restored, each with its own random argument under 1000.
            sprite.restore((long)(1000 * Math.random()));
        }
    }
}
