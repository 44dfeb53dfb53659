package com.quanero.common;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Render loop of a BaseView: draws a frame on the holder's canvas for as long as it runs.
 * Thread.stop() is final, so this runs a thread rather than being one.
 */
public class SurfaceThread implements Runnable {
    private final BaseView view;
    private final SurfaceHolder holder;
    private volatile boolean running = false;
    private Thread thread = null;

    public SurfaceThread(final BaseView view, final SurfaceHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Ends the loop and waits for the frame being drawn to finish.
     */
    public void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (final InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            final Canvas canvas = holder.lockCanvas();
            // No canvas while the surface isn't ready: try again on the next pass.
            if (canvas != null) {
                try {
                    view.updateGraphicsInternal(canvas);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
