package com.quanero.mathsgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stands in for the phone's display (Robolectric's own holder never creates a surface and hands
 * out no canvas): each SurfaceView's holder draws on a Bitmap of the view's size, about 60 frames
 * a second, and surfaceCreated is fired once the attached view is laid out.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final BitmapHolder holder = new BitmapHolder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void onAttachedToWindow() {
        handler.post(this::createOnceLaidOut);
    }

    private void createOnceLaidOut() {
        if (!view.isAttachedToWindow()) {
            return;
        } else if (view.getWidth() == 0) {
            handler.postDelayed(this::createOnceLaidOut, 10);
            return;
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Waits for a frame drawn from now on and returns a copy of it.
     */
    public Bitmap nextFrame() throws InterruptedException {
        final long end = System.currentTimeMillis() + 5000;
        // Two swaps: the frame being drawn now may have started before the call.
        for (long frame = holder.frames; (holder.frames < frame + 2) && (System.currentTimeMillis() < end); ) {
            Thread.sleep(5);
        }
        synchronized (holder) {
            return holder.front.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /**
     * Two bitmaps: the view draws on one while the other holds the last whole frame.
     */
    private class BitmapHolder extends FakeSurfaceHolder {
        private Bitmap back;
        private Bitmap front;
        private volatile long frames = 0;

        @Override
        public Canvas lockCanvas() {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return null;
            }
            if (view.getWidth() == 0) {
                return null;
            } else if (back == null) {
                back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                front = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(back);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            final Bitmap drawn = back;
            back = front;
            front = drawn;
            frames++;
        }
    }
}
