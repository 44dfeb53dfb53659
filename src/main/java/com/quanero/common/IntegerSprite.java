package com.quanero.common;

/**
 * A TextSprite holding an int value, shown as its text.
 */
public class IntegerSprite extends TextSprite<Integer> {

    public IntegerSprite(int value) {
        super(Integer.toString(value));
        setValue(value);
    }
}
