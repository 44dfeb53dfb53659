package com.quanero.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap centred on the black background for a while, then switches the activity to the
 * next view. Chained splash screens move on one after another.
 */
public class SplashScreenView extends BaseView {
    private final long millis;
    private final Bitmap bitmap; //may be null
    private final View next;

    public SplashScreenView(final long millis, final Bitmap bitmap,
        final BaseActivity activity, final View next) {
        super(activity);
        this.millis = millis;
        this.bitmap = bitmap;
        this.next = next;
    }

    /**
     * Switches the activity to the next view once the time is up; BaseActivity calls it when this
     * view has become the content view.
     */
    public void next() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().setContentView(next);
            }
        }, millis);
    }

    /**
     * Returns true for this view and for any view down its chain.
     * @param view view to look for
     * @return true if so
     */
    public boolean contains(final View view) {
        return (view == this) || (view == next) ||
            ((next instanceof SplashScreenView) && ((SplashScreenView)next).contains(view));
    }

    @Override
    protected void updateGraphics(final Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2,
                (getHeight() - bitmap.getHeight()) / 2, null);
        }
    }

    @Override
    protected boolean onTouchDown(final MotionEvent event, final float x,
        final float y, final int pid) {
        return false;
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
