/*
 * Static helpers that build Paint objects and decode bitmaps from three sources: Android resources
 * by id, the app's assets, and image files packaged on the Java classpath under
 * com/quanero/common/images. The classpath loaders share one routine that returns null instead of
 * throwing, and each named loader only supplies a path. resize decodes a resource, draws it
 * stretched onto a new bitmap of the requested size and recycles the source, so callers receive
 * only the scaled copy.
 */
package com.quanero.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utilitaty class for creating/loading bitmaps and painting objects. The tile an logo bitmaps are loaded
 * from the classpath, making them indenpendent from this application Context or R class.
 */
public class GfxUtil {
    /**
     * private constructore for non instantiation.
     */
    private GfxUtil() {
    }

    /**
     * Returns a new Paint on each call, so callers can change the result without affecting anyone
     * else.
     */
    public static Paint createPaint(int color, Paint.Style style, boolean antialias) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(style);
        paint.setAntiAlias(antialias);
        return paint;
    }

    public static Bitmap loadBitmap(Context context, int bitmapId) {
       return BitmapFactory.decodeResource(context.getResources(), bitmapId);
    }

    /**
     * The name is resolved from the classpath root with no leading slash; when the resource is
     * absent the stream is null, and try-with-resources then skips closing it.
     */
    public static Bitmap loadFromClassPath(String name) {
        Bitmap result = null;
        try (InputStream stream = GfxUtil.class.getClassLoader().getResourceAsStream(name)) {
            result = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // Only closing the stream throws, once the image is decoded.
        }
        return result;
    }

    /**
     * Each fixed-name loader passes a path to loadFromClassPath and returns null if that image is
     * not packaged.
     */
    public static Bitmap loadTile() {
        return loadFromClassPath("com/quanero/common/images/tile.png");
    }

    public static Bitmap loadLogo() {
        return loadFromClassPath("com/quanero/common/images/logo.png");
    }

    /**
     * Reads app_logo.png from the application's assets rather than the classpath; any failure,
     * such as a missing asset, is swallowed and null is returned.
     */
    public static Bitmap loadAppLogo(Context context) {
        Bitmap result = null;
        try (InputStream stream = context.getAssets().open("app_logo.png")) {
            result = BitmapFactory.decodeStream(stream);
        } catch (Throwable t) {
            ;
        }
        return result;
    }

    public static Bitmap resize(Context context, int bitmapId, int width, int height) {
        // The id must decode to a bitmap, since its size is read below, and width and height must
        // be positive for createBitmap.
        Bitmap srcBitmap = loadBitmap(context, bitmapId);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas surface = new Canvas(result);

        // Get the source bounds
        int srcBitmapWidth = srcBitmap.getWidth();
        int srcBitmapHeight = srcBitmap.getHeight();

        // Calculate the ratios
        float scaleX = width / (float) srcBitmapWidth;
        float scaleY = height / (float) srcBitmapHeight;

        // Calculate the Matrix
        Matrix matrix = new Matrix();
        // X and Y are scaled separately, so the aspect ratio is not kept: a 200x100 source resized
        // to 100x100 gets scaleX 0.5 and scaleY 1.0.
        matrix.postScale(scaleX, scaleY);

        Paint paint = new Paint();
        // Bitmap filtering smooths the pixels as the image is scaled.
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        surface.drawBitmap(srcBitmap, matrix, paint);
        // Clean up original bitmap
        srcBitmap.recycle();
        // The source has been recycled and must not be used again; only the new bitmap is handed
        // back.
        return result;
    }

    public static Bitmap loadPlayBitmap() {
        return loadFromClassPath("com/quanero/common/images/play.png");
    }

    public static Bitmap loadPauseBitmap() {
        return loadFromClassPath("com/quanero/common/images/pause.png");
    }

    public static Bitmap loadGameOverBitmap() {
        return loadFromClassPath("com/quanero/common/images/game_over.png");
    }

    public static Bitmap loadHighToLowBitmap() {
        return loadFromClassPath("com/quanero/common/images/high_to_low.png");
    }

    public static Bitmap loadMatchingBitmap() {
        return loadFromClassPath("com/quanero/common/images/matching.png");
    }

    public static Bitmap loadLowToHighBitmap() {
        return loadFromClassPath("com/quanero/common/images/low_to_high.png");
    }

    public static Bitmap loadSoundOnBitmap() {
        return loadFromClassPath("com/quanero/common/images/sound_on.png");
    }

    public static Bitmap loadSoundOffBitmap() {
        return loadFromClassPath("com/quanero/common/images/sound_off.png");
    }

    public static Bitmap loadRocketBitmap() {
        return loadFromClassPath("com/quanero/common/images/rocket.png");
    }
}
