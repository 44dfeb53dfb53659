package com.quanero.common;

/**
 * The game over prompt, tapped to play again.
 */
public class PlayAgainSprite extends Sprite<Void> {

    public PlayAgainSprite() {
        setBitmap(GfxUtil.loadGameOverBitmap());
    }
}
