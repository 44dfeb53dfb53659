package com.quanero.mathsgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quanero.common.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts MathsGameActivity under Robolectric as a phone would, on a 1080x1920 screen, and saves
 * what the screen shows under target/screens: each splash, the menu, and the screen after each
 * tap given as -Dtaps="x,y x,y ...". Run with mvn test -Dtest=MathsGameStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowBitmapSurfaceView.class)
public class MathsGameStart {

    @Test
    public void start() throws Exception {
        final ActivityController<MathsGameActivity> controller =
            Robolectric.buildActivity(MathsGameActivity.class).setup();
        final BaseActivity activity = controller.get();
        final File dir = new File("target/screens");
        dir.mkdirs();
        save(activity, new File(dir, "1-splash.png"));
        passTime(2500);
        save(activity, new File(dir, "2-app-logo.png"));
        passTime(2500);
        save(activity, new File(dir, "3-menu.png"));
        final String taps = System.getProperty("taps", "").trim();
        int n = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            final String[] xy = tap.split(",");
            tap(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            // Time for the moves the tap starts: tiles fly for up to 1.1 s, rockets 1.5 s.
            Thread.sleep(1600);
            save(activity, new File(dir, "tap-" + (++n) + ".png"));
        }
        controller.pause().stop().destroy();
    }

    /**
     * Lets the given time pass on the main thread's clock, as the splash screens count it.
     */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Touches the screen at the given point and lifts the finger, as a player does.
     */
    public static void tap(Activity activity, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        passTime(50);
    }

    /**
     * Returns a frame the shown view has drawn from now on, once its surface exists.
     */
    public static Bitmap screen(BaseActivity activity) throws InterruptedException {
        passTime(100);
        return ((ShadowBitmapSurfaceView)Shadow.extract(activity.getCurrentView())).nextFrame();
    }

    private static void save(BaseActivity activity, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
