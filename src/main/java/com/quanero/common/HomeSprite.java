package com.quanero.common;

/**
 * The "Home" button; BaseGameView goes back to the play menu when it is tapped.
 */
public class HomeSprite extends TextSprite<String> {

    public HomeSprite() {
        super("Home");
    }
}
