/*
 * Keeps the game level as the sprite's integer value and shows it as "Level: n", resizing the box
 * on each change.
 */
package com.quanero.common;

public class LevelSprite extends IntegerSprite {

    public LevelSprite() {
        super(0);
    }

    public void nextLevel() {
        setValue(getValue() + 1);
    }

    public int getLevel() {
        // The starting value 0 reads as level 1, so after reset both 0 and one nextLevel report
        // level 1.
        return getValue() == 0 ? 1 : getValue();
    }

    public void reset() {
        setValue(0);
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(value);
        setText("Level: " + getValue());
        calibrateSize();
    }

}
