package com.quanero.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * The play menu: one of Easy, Normal and Hard, the timer on or off, and play, which hands the
 * chosen options to the game view and shows it. A chosen option is drawn green.
 */
public class StandardPlayMenuView extends BaseView {
    private final BaseGameView gameView;
    private final Set<String> options = new HashSet<String>();
    private final TextSprite<String> easySprite = new TextSprite<String>("Easy");
    private final TextSprite<String> normalSprite = new TextSprite<String>("Normal");
    private final TextSprite<String> hardSprite = new TextSprite<String>("Hard");
    private final TextSprite<String> timerSprite = new TextSprite<String>("Timer");
    private final Sprite<Void> playSprite = new Sprite<Void>();
    private final Paint selectedPaint =
        GfxUtil.createPaint(Color.rgb(0, 150, 0), Paint.Style.FILL, true);

    public StandardPlayMenuView(final BaseActivity activity, final BaseGameView gameView) {
        super(activity);
        this.gameView = gameView;
        // Starts from the game's options: after Home, which clears them, Normal without timer.
        options.addAll(gameView.getOptions());
        playSprite.setBitmap(GfxUtil.loadPlayBitmap());
    }

    @Override
    protected void init(final SurfaceHolder holder) {
        // Same text size as the game's: a surface 1920 pixels tall gives 64.
        final int textSize = getHeight() / 30;
        // One centred column; each number is the row of ten the sprite's top edge sits on.
        final int[] rows = {2, 3, 4, 6, 8};
        final Sprite[] column = {easySprite, normalSprite, hardSprite, timerSprite, playSprite};
        for (int i = 0; i < column.length; i++) {
            if (column[i] instanceof TextSprite) {
                ((TextSprite)column[i]).setTextSize(textSize);
            }
            column[i].setPosition((getWidth() - column[i].getWidth()) / 2,
                (getHeight() * rows[i]) / 10);
            addSprite(column[i]);
        }
        showOptions();
    }

    /**
     * Draws each choice green when it is chosen.
     */
    private void showOptions() {
        showOption(easySprite, options.contains("Easy"));
        showOption(normalSprite, !options.contains("Easy") && !options.contains("Hard"));
        showOption(hardSprite, options.contains("Hard"));
        showOption(timerSprite, options.contains("Timer"));
    }

    private void showOption(final TextSprite<String> sprite, final boolean chosen) {
        if (chosen) {
            sprite.setBackgroundPaint(selectedPaint);
        } else {
            sprite.resetSpriteBackgroundPaint();
        }
    }

    @Override
    protected void updateGraphics(final Canvas canvas) {
    }

    @Override
    protected boolean onTouchDown(final MotionEvent event, final float x,
        final float y, final int pid) {
        final ISprite touched = getNearestSpriteInside(x, y);
        if (touched == easySprite) {
            options.remove("Hard");
            options.add("Easy");
        } else if (touched == normalSprite) {
            options.remove("Easy");
            options.remove("Hard");
        } else if (touched == hardSprite) {
            options.remove("Easy");
            options.add("Hard");
        } else if (touched == timerSprite) {
            if (options.remove("Timer") == false) {
                options.add("Timer");
            }
        } else if (touched == playSprite) {
            // The options are set before the game's surface is created, where it reads them.
            gameView.setOptions(options);
            getActivity().setContentView(gameView);
        } else {
            return false;
        }
        showOptions();
        return true;
    }

    @Override
    protected boolean onTouchUp(final MotionEvent event, final float x,
        final float y, final int pid) {
        return false;
    }

    @Override
    protected boolean onTouchMove(final MotionEvent event) {
        return false;
    }
}
