/*
 * Runs a full-screen, untitled activity that first shows a splash chain and then the view a
 * subclass supplies, and serves sound playback to its views. onCreate builds the chain and hands
 * it to setContentView, which tracks the current view, destroys the BaseView it replaces and
 * starts each splash view it installs. Sounds go into one SoundPool on first request and are
 * cached by resource id; onDestroy destroys the last view and releases the pool.
 */
package com.quanero.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    private final SoundPool soundPool =
        new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final Map<Integer, Integer> soundPoolMap =
        new HashMap<Integer, Integer>();
    //optional
    private SplashScreenView splashView = null;
    private View currentView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before any setContentView call, which is why it comes ahead of building and
        // installing the splash chain.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View current = getCurrentView();
        if (current == null) {
            if (splashView == null) {
                final Bitmap imgST = GfxUtil.loadLogo();
                final Bitmap imgAppLogo = GfxUtil.loadAppLogo(this);
                final View v = createInitialView();
                // The library logo shows first, then the app logo if it loaded, then the
                // subclass's initial view; a null app logo links the first splash straight to the
                // initial view, and both splashes get 2500L.
                splashView = new SplashScreenView(2500L,
                    imgST, this,
                    (imgAppLogo != null) ?
                        new SplashScreenView(2500L,
                            imgAppLogo, this, v) : v);
            } else {
                if (splashView.contains(current)) {
                    return;
                }
            }
            //The splash screen will automatically move the next view
            //after a certain period of time.
            setContentView(splashView);
        }
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public void setContentView (final View view) {
        final View prev = getCurrentView();
        // The field is set before super.setContentView so getCurrentView already reports the new
        // view; the old one, kept in prev, is destroyed after the swap, and its teardown errors
        // are swallowed so they cannot stop the change.
        currentView = view;
        super.setContentView(view);
        if ((prev != null) && (prev instanceof BaseView)) {
            try {
                ((BaseView)prev).destroy();
            } catch (final Throwable ignore) {
                //ignore the error
            }
        }
        if (view instanceof SplashScreenView) {
            ((SplashScreenView)view).next();
        }

    }

    /**
     * Returns the view shown after the splash screens.
     * @return initial view
     */
    protected abstract SurfaceView createInitialView();

    public int loadSound(final int resId) {
        // Locking the map makes check-then-load atomic, so only the first request for a resource
        // loads it and later or concurrent requests get the cached id.
        synchronized (soundPoolMap) {
            if (soundPool == null) {
                return -1;
            } else {
                if (soundPoolMap.containsKey(resId) == false) {
                    final int soundId = soundPool.load(this, resId, 1);
                    soundPoolMap.put(resId, soundId);
                    return soundId;
                } else {
                    return soundPoolMap.get(resId);
                }
            }
        }
    }

    public void playSound(final int resId) {
        final int soundIndex = loadSound(resId);
        if (soundIndex >= 0) {
            // Full left and right volume, priority 1, no loop, normal rate; a -1 from loadSound
            // skips playback.
            soundPool.play(soundIndex, 1, 1, 1, 0, 1f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final View view = getCurrentView();
        if ((view != null) && (view instanceof BaseView)) {
            ((BaseView)view).destroy();
        }
        soundPool.release();
    }
}
