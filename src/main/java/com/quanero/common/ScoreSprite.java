/*
 * Keeps a score that starts at zero and shows it as "Score: " plus the number, resizing the sprite
 * to fit.
 */
package com.quanero.common;

public class ScoreSprite extends IntegerSprite {

    public ScoreSprite() {
        // The parent constructor calls the overridden setValue, so the text already reads "Score:
        // 0".
        super(0);
    }

    public void addScore(int amount) {
        setValue(getValue() + amount);
    }

    public void reset() {
        setValue(0);
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
        setText("Score: " + getValue());
        calibrateSize();
    }

}
