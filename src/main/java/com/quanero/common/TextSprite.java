/*
 * Sizes a box from a string and a font paint and draws the text centred in it, over a filled and
 * outlined rounded rectangle when no bitmap is set. The box is the text width times 1.1 by the
 * text size times 2.5, and setSize converts a height back into a text size, so font and box stay
 * tied together. Its width and height override the bitmap-based ones, so hit tests and rotation
 * use the text box.
 */
package com.quanero.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A Sprite showing a text, drawn over a rounded background with a border when it has no bitmap.
 * Its size is derived from the text and the font paint.
 */
public class TextSprite<T> extends Sprite<T> {

    private String text;
    private final float FONT_FACTOR_Y = 2.5f;
    private final float FONT_FACTOR_X = 1.1f;
    /**
     * Defaults to a shared static paint, which exists before any instance because static fields
     * are set first. Changes made through getBkgPaint to this default reach every sprite still
     * using it.
     */
    private Paint bkgPaint = RESET_BACKGROUND_PAINT;
    private static final Paint RESET_BACKGROUND_PAINT = GfxUtil.createPaint(Color.BLUE, Paint.Style.FILL, true);
    private Paint borderPaint = GfxUtil.createPaint(Color.RED, Paint.Style.STROKE, true);
    private Paint fontPaint = GfxUtil.createPaint(Color.WHITE, Paint.Style.FILL, true);

    private int width = 0;
    private int height = 0;

    /*
        Initializes this sprite with the specified text string.
     */
    public TextSprite(String text) {
        // The text size must be set before calibrateSize, which measures the text with this paint.
        this.fontPaint.setTextSize(32);
        setText(text);
        calibrateSize();
    }

    public void calibrateSize() {
        // With text size 32 the height is 80, and a text 100 px wide gives a width of 110.
        setSize((int) (fontPaint.measureText(this.text) * FONT_FACTOR_X), (int) (fontPaint.getTextSize() * FONT_FACTOR_Y));
    }

    public String getText() {
        return text;
    }

    /**
     * Setting the text does not resize the box; callers run calibrateSize afterwards, as the
     * constructor does.
     */
    public void setText(String text) {
        if (text == null) {
            this.text = "";
        } else {
            this.text = text.trim();
        }
    }

    public void resetSpriteBackgroundPaint() {
        setBackgroundPaint(RESET_BACKGROUND_PAINT);
    }

    public Paint getBkgPaint() {
        return bkgPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!hasBitmap()) {
            if (bkgPaint != null) {
                canvas.drawRoundRect(new RectF(getX(), getY(), (getX() + getWidth()), (getY() + getHeight())), 20, 20, bkgPaint);
            }
            if (borderPaint != null) {
                canvas.drawRoundRect(new RectF(getX(), getY(), (getX() + getWidth()), (getY() + getHeight())), 20, 20, borderPaint);
            }
        }
        if (fontPaint != null) {
            int dx = (int) ((getWidth() - fontPaint.measureText(getText())) / 2);
            int dy = (int) ((getHeight() - fontPaint.getTextSize()) / 2);
            // Example: width 110 and a text 100 px wide give dx 5; height 80 and size 32 give dy
            // 24, so the baseline sits 56 px below the top.
            canvas.drawText(getText(), getX() + dx, (getY() + getHeight()) - dy, fontPaint);
        }
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public void setBackgroundPaint(Paint bkgPaint) {
        this.bkgPaint = bkgPaint;
    }

    public Paint getFontPaint() {
        return fontPaint;
    }

    public void setFontPaint(Paint fontPaint) {
        // calibrateSize writes a text size back into this paint, so the caller's object is
        // changed.
        this.fontPaint = fontPaint;
        calibrateSize();
    }

    public void setTextSize(float newSize) {
        fontPaint.setTextSize(newSize);
        calibrateSize();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        // Height 100 sets text size 40. Truncation in calibrateSize can shrink the size slightly:
        // size 33 gives height 82, which sets size 32.8.
        this.fontPaint.setTextSize(height / FONT_FACTOR_Y);
        this.width = width;
        this.height = height;
    }
}
