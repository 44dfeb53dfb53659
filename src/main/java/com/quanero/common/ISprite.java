package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Every Graphical element in this game is an ISprite implementation.
 */
public interface ISprite<T> {

    /**
     * Draws this sprite on the given canvas taking this Sprite's x and y position.
     * @param canvas To draw on.
     */
    void draw(Canvas canvas);

    /**
     * @return The width for this Sprite, measured in pixels.
     */
    int getWidth();

    /**
     * @return The height for tihs Sprite, measured in pixels.
     */
    int getHeight();

    /**
     * Sets the current X axis position measured in pixels.
     * @param x The current X axis position measured in pixels.
     */
    void setX(float x);

    /**
     * @return The current X axis position measured in pixels.
     */
    float getX();

    /**
     * Sets the current Y axis position measured in pixels.
     * @param y The current Y axis position measured in pixels.
     */
    void setY(float y);

    /**
     * @return The current Y axis position measured in pixels.
     */
    float getY();

    /**
     * Moves this Sprite to (x,y) position measured in pixels.
     * @param x The horizontal movement in pixels.
     * @param y The vertical movement in pixels.
     */
    void setPosition(float x, float y);

    /**
     * Checks if the (x,y) point in inside this Sprite range.
     * @param x The horizontal position measured in pixels.
     * @param y The vertical position measured in pixels.
     * @return true if the (x,y) point in inside this Sprite range, false otherwise.
     */
    boolean isInside(float x, float y);

    /**
     * Checks if this Sprite is stationary.
     * @return true if this Sprite is stationary, false otherwise.
     */
    boolean isStationary();

    /**
     * Destroys this Sprite freeing system resources occupied by its Bitmap.
     */
    void destroy();

    /**
     * @return The value stored in this Sprite.
     */
    T getValue();

    /**
     * Sets the Value assigned to this Sprite.
     * @param value The value to store in this Sprite.
     */
    void setValue(T value);

    /**
     * Saves current position and status of this Sprite.
     */
    void save();

    /**
     * Restores the saved positions and status of this Sprite or List of Sprites.
     */
    void restore();

    /**
     * Checks if this Sprite or List of Sprites is enabled and a real member of the activre game.
     * @return true if this Sprite or List of Sprites is enabled and a real member of the activre game, false otherwise.
     */
    boolean isEnabled();

    /**
     * Enables (or disables) this Sprite or List of Sprites which is (or is not) a real member of the activre game.
     * @param enabled The status for this sprite.
     */
    void setEnabled(boolean enabled);

    /**
     * Checks if this Sprite or List of Sprites is marked as enabled and a real member of the activre game.
     * @return true if this Sprite or List of Sprites is marked as enabled and d real member of the activre game, false otherwise.
     */
    boolean isMarkedEnabled();

    /**
     * In Sprite the bitmap also gives the size: a null bitmap means 0x0, and isInside is then
     * never true. TextSprite takes its size from the text instead. Replacing a bitmap does not
     * recycle the old one.
     */
    void setBitmap(Bitmap bitmap);

    /**
     * This may return null. While a Sprite is animating, it is whichever bitmap is showing: the
     * start bitmap for the first half of the eased progress, then the end bitmap.
     */
    Bitmap getBitmap();
}
