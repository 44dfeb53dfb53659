package com.quanero.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Template class for rendering using a surface view and for handling
 * touch screen events.<BR/><BR/>
 * This class may contain a list of sprites (ISprite class instance) which
 * are automatically drawn if they are enabled, stationary sprites first.
 * If there are no sprites then the subclass needs to take care of this
 * manually.
 */
public abstract class BaseView extends SurfaceView
    implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Frame rate is resampled every 100 frames.
     */
    private static final long FRAME_CAPTURE_COUNT = 100;
    private final BaseActivity activity;
    /**
     * Render thread for the current surface; replaced on each surfaceCreated and cleared on
     * surfaceDestroyed.
     */
    private SurfaceThread thread;
    //---render----------
    private volatile boolean debugDraw;
    private volatile boolean showTouchScreenText;
    private long frameRate;
    //---touch-----------
    private MotionEvent lastMotionEvent = null;
    private int lastPointUpIndex = -1;
    private long touch = 0;
    private long touchStartTime = System.currentTimeMillis();
    private long touchStartValue = 0;
    private long touchRate = 0;
    //-------------------
    private long frame = 0;
    //-------------------
    private long startTime = System.currentTimeMillis();
    //-------------------
    private final NumberFormat decimalFormat = new DecimalFormat("#.##");
    //-------------------
    public final Object mutex = new Object();
    /**
     * Guarded by mutex; drawing and hit tests iterate it under that lock.
     */
    public final List<ISprite> sprites = new ArrayList<ISprite>();
    //-------------------
    private final Paint bkgPaint;
    private final Paint debugPaint;
    private final Paint copyrightPaint;
    private final Paint statusPaint;
    private final Paint redPaint;
    private final Paint greenPaint;
    private final Paint bluePaint;
    private final Paint blackPaint;
    private final float textWidthForStatus;
    private final String copyrightString;

    public BaseView(final BaseActivity context) {
        super(context);
        activity = context;
        this.debugDraw = false;
        this.showTouchScreenText = false;
        getHolder().addCallback(this);
        setOnTouchListener(this);
        bkgPaint = GfxUtil.createPaint(Color.BLACK, Paint.Style.FILL, false);
        debugPaint = GfxUtil.createPaint(Color.WHITE, Paint.Style.FILL, false);
        debugPaint.setTextSize(24);
        debugPaint.setAlpha(128);
        copyrightPaint = GfxUtil.createPaint(Color.WHITE, Paint.Style.FILL, false);
        copyrightPaint.setTextSize(14);
        copyrightPaint.setAlpha(100);
        statusPaint = GfxUtil.createPaint(Color.MAGENTA, Paint.Style.FILL, true);
        statusPaint.setTextSize(18);
        statusPaint.setAlpha(128);
        redPaint = GfxUtil.createPaint(Color.RED, Paint.Style.FILL, true);
        redPaint.setAlpha(128);
        greenPaint = GfxUtil.createPaint(Color.GREEN, Paint.Style.FILL, false);
        greenPaint.setAlpha(128);
        bluePaint = GfxUtil.createPaint(Color.BLUE, Paint.Style.FILL, false);
        bluePaint.setAlpha(128);
        blackPaint = GfxUtil.createPaint(Color.BLACK, Paint.Style.FILL, false);
        blackPaint.setAlpha(128);
        //-------------------
        greenPaint.setTextSize(30);
        greenPaint.setAlpha(128);
        // Measured once so the prompt can be centred without measuring each frame.
        textWidthForStatus = statusPaint.measureText("TOUCH SCREEN");
        // Built once at construction, using the device clock's year at that moment.
        copyrightString = getAppName(getContext()) + " v" + getVersion(getContext()) +
            " (C)" + getYear() + " GameStudio.example";
    }

    protected BaseActivity getActivity() {
        return activity;
    }

    /**
     * Returns the specified context's version name.
     * @param context context instance
     * @return version string
     */
    protected String getVersion(final Context context) {
        // Fallback when the package info can't be read.
        String version = "0.01";
        try {
            version = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;
        } catch (final Throwable ignore) {
            //ignore
        }
        return version;
    }

    /**
     * Returns the specified context's application name as defined by
     * the "app_name" string resource.
     * @param context context instance
     * @return application name
     */
    protected String getAppName(final Context context) {
        String appName = "Unknown";
        try {
            final Resources appR = context.getResources();
            // Looks the resource up by name, so any app using this class works; any failure keeps
            // "Unknown".
            final CharSequence txt = appR.getText(appR.getIdentifier(
                "app_name", "string", context.getPackageName()));
            appName = txt.toString();
        } catch (final Throwable ignore) {
            //ignore
        }
        return appName;
    }

    /**
     * Returns the calendar's year.
     * @return year value
     */
    private static String getYear() {
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        newSurface();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder,
    final int format, final int w, final int h) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Stops the render thread so nothing draws to a surface that is going away.
        if (thread != null) {
            thread.stop();
            thread = null;
        }
    }

    private void newSurface() {
        if (thread != null) {
            thread.stop();
        }
        // init runs before the thread starts, so subclasses can lay out sprites from the real
        // width and height before the first frame.
        init(getHolder());
        thread = new SurfaceThread(this, getHolder());
        thread.start();
    }

    protected void init(final SurfaceHolder holder) {
    }

    protected void updateGraphicsInternal(final Canvas c) {
        updateFrameCounters();
        drawBackground(c);
        drawSprites(c);
        updateGraphics(c);
        if (debugDraw) {
            showCounters(c);
            showTouchPointers(c);
        }
        showTouchScreenText(c);
        showCopyright(c);
    }

    /**
     * Draws all the sprites.
     * @param c canvas
     */
    protected void drawSprites(final Canvas c) {
        // Two passes keep stationary sprites beneath moving ones; within each group the list order
        // holds.
        synchronized (mutex) {
            for (ISprite sprite : sprites) {
                if (sprite.isEnabled() && sprite.isStationary()) {
                    sprite.draw(c);
                }
            }
            for (ISprite sprite : sprites) {
                if (sprite.isEnabled() && (sprite.isStationary() == false)) {
                    sprite.draw(c);
                }
            }
        }
    }

    /**
     * Returns the nearest sprite within the specified point.
     * @param x x screen value
     * @param y y screen value
     * @return nearest sprite within point or null
     */
    protected ISprite getNearestSpriteInside(final float x, final float y) {
        // "Nearest" is the first registered sprite containing the point.
        final ISprite[] sprites = getSpritesInside(x, y);
        if ((sprites == null) || (sprites.length == 0)) {
            return null;
        }
        return sprites[0];
    }

    /**
     * Returns an array of sprites within the specified point.
     * @param x x screen value
     * @param y y screen value
     * @return array; null if none
     */
    protected ISprite[] getSpritesInside(final float x, final float y) {
        // Hit tests use isMarkedEnabled, whereas drawing uses isEnabled.
        final List<ISprite> list = new ArrayList<ISprite>();
        synchronized (mutex) {
            for (ISprite sprite : sprites) {
                if (sprite.isMarkedEnabled() && sprite.isInside(x, y)) {
                    list.add(sprite);
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        return list.toArray(new ISprite[list.size()]);
    }

    protected void addSprite(final ISprite sprite) {
        synchronized (mutex) {
            // Duplicates are ignored so a sprite is drawn at most once per pass.
            if (sprites.contains(sprite) == false) {
                sprites.add(sprite);
            }
        }
    }

    protected void removeSprite(final ISprite sprite) {
        synchronized (mutex) {
            sprites.remove(sprite);
        }
    }

    protected int getSpriteCount() {
        synchronized (mutex) {
            return sprites.size();
        }
    }

    public int getSpriteEnabledCount() {
        int count = 0;
        synchronized (mutex) {
            for (ISprite sprite : sprites) {
                if (sprite.isMarkedEnabled()) {
                    count++;
                }
            }
        }
        return count;
    }

    protected ISprite getSprite(final int index) {
        synchronized (mutex) {
            return sprites.get(index);
        }
    }

    /**
     * Not synchronized.
     */
    private void updateFrameCounters() {
        // Example: 100 frames in 2000 ms give an average of 20 ms and 50 fps. Under 100 ms per 100
        // frames, the average truncates to 0 and 0 fps is reported. The first sample measures from
        // construction.
        if ((frame++ % FRAME_CAPTURE_COUNT) == 0) {
            final long currentTime = System.currentTimeMillis();
            final long diffTime = currentTime - startTime;
            if (diffTime == 0) {
                frameRate = 0;
            } else {
                final long ave = diffTime / FRAME_CAPTURE_COUNT;
                if (ave == 0) {
                    frameRate = 0;
                } else {
                    frameRate = 1000 / ave;
                }
            }
            startTime = currentTime;
        }
    }

    /**
     * Handles touch events and sends the action to either the onTouchDown(),
     * onTouchUp() or to onTouchMove(). Note that it updates the touch event
     * counters and saves the last motion event.
     * @param view not used
     * @param event last motion event
     * @return responsibility for the touched event
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        final int pid;
        updateTouchCounters();
        lastMotionEvent = event; //save the last motion event
        final int action = event.getAction();
        // The low bits hold the action; for pointer down and up the bits above the shift give the
        // acting pointer's index, whose id is taken.
        final int code = action & MotionEvent.ACTION_MASK;
        boolean ret = false;
        pid = event.getPointerId(event.getActionIndex());
        //IMPORTANT keep here so that the code that follows will update lastPointUpIndex
        lastPointUpIndex = -1;
        switch (code) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                ret = onTouchDown(event, event.getX(), event.getY(), pid);
                break;
            case MotionEvent.ACTION_UP:
                // The last finger is up: the event is forgotten, then the pointer-up handling
                // below runs as well.
                lastMotionEvent = null;
            case MotionEvent.ACTION_POINTER_UP:
                // Marks the lifting pointer so the touch count and drawing skip it;
                // findPointerIndex gives -1 when the pointer is absent.
                lastPointUpIndex = event.findPointerIndex(pid); //IMPORTANT
                ret = onTouchUp(event, event.getX(), event.getY(), pid);
                break;
            case MotionEvent.ACTION_MOVE:
                lastPointUpIndex = -1;
                ret = onTouchMove(event);
                break;
        }
        return ret;
    }

    /**
     * Called when a user first touches the screen.
     * @param event motion event
     * @param x x screen position
     * @param y y screen position
     * @param pid current pointer id
     * @return responsibility for the event
     */
    protected abstract boolean onTouchDown(MotionEvent event,
        float x, float y, int pid);

    /**
     * Called when a user stops touching the screen.
     * @param event motion event
     * @param x x screen position
     * @param y y screen position
     * @param pid current pointer id
     * @return responsibility for the event
     */
    protected abstract boolean onTouchUp(MotionEvent event, float x,
        float y, int pid);

    /**
     * Called when a user is dragging a finger across the screen.
     * @param event screen points and associates pids
     * @return true if consumed
     */
    protected abstract boolean onTouchMove(MotionEvent event);

    protected MotionEvent getLastMotionEvent() {
        return lastMotionEvent;
    }

    /**
     * An index equal to the pointer being lifted is not a valid down point; -1 matches no index.
     */
    protected boolean isValidDownPoint(final int index) {
        return lastPointUpIndex != index;
    }

    protected void clearCanvas(final Canvas canvas, final Paint paint) {
        canvas.drawRect(canvas.getClipBounds(), paint);
    }

    /**
     * Returns the frame counter.
     * @return current count
     */
    public long getFrameCounter() {
        return frame;
    }

    /**
     * Returns the number of touches on the screen.
     * @return current count
     */
    public int getTouchCount() {
        // A pointer being lifted is not counted: three fingers with one lifting gives 2.
        if ((lastMotionEvent == null) ||
            (lastMotionEvent.getPointerCount() == 0) ||
            (lastMotionEvent.getAction() == MotionEvent.ACTION_UP)) {
            return 0;
        } else if (lastPointUpIndex >= 0) { //if up has occurred
            return lastMotionEvent.getPointerCount() - 1;
        } else {
            return lastMotionEvent.getPointerCount();
        }
    }

    /**
     * Updates the touch counters.
     */
    private synchronized void updateTouchCounters() {
        touch++; //a new touch event has arrived
    }

    /**
     * Returns the touch rate (eps).
     * @return rate; 0 if no touch events arrived since the last update
     */
    public synchronized long getTouchRate() {
        // Recomputed at most once per second; in between, the last value is returned. Example: 45
        // events in 1500 ms give 33.3 ms each, so 30 eps.
        final long currentTime = System.currentTimeMillis();
        final double touchDeltaTime = currentTime - touchStartTime;
        if (touchDeltaTime >= 1000) { //ignore less than 1 sec
            final double touchCount = touch - touchStartValue;
            // The window start isn't moved here, so the next reading also spans this idle time.
            if (touchCount == 0.0) {
                return 0;
            }
            final double deltaTime = touchDeltaTime / touchCount; //millis
            touchRate = (int)(1000.0 / deltaTime);
            touchStartTime = currentTime;
            touchStartValue = touch;
        }
        return touchRate;
    }

    private void showTouchPointers(final Canvas canvas) {
        final MotionEvent event = getLastMotionEvent();
        if ((event == null) || (event.getPointerCount() == 0) ||
            (event.getAction() == MotionEvent.ACTION_UP)) {
            return;
        } else {
            final int count = event.getPointerCount();
            for (int i = 0; i < count; ++i) {
                if (isValidDownPoint(i)) {
                    drawTouchPoint(
                        event.getPointerId(i),
                        event.getPressure(i),
                        event.getSize(i),
                        event.getX(i),
                        event.getY(i), canvas);
                }
            }
        }
    }

    private void showCopyright(final Canvas canvas) {
        canvas.drawText(copyrightString, 0.0F, getHeight() - 10, copyrightPaint);
    }

    private void showCounters(final Canvas canvas) {
        final float fontHeight = debugPaint.getTextSize();
        final int totalSprites = getSpriteCount();
        showText(canvas, debugPaint, 0, 20, getTouchCount() + " point(s)");
        showText(canvas, debugPaint, 0, 20 + fontHeight, getTouchEventCount() + " touch events");
        showText(canvas, debugPaint, 0, 20 + (2 * fontHeight), getTouchRate() + " eps");
        showText(canvas, debugPaint, 0, 20 + (3 * fontHeight), frameRate + " fps");
        if (totalSprites > 0) {
            showText(canvas, debugPaint, 0, 20 + (4 * fontHeight), totalSprites + " sprite(s)");
        }
    }

    protected void showText(final Canvas canvas, final Paint paint, final float x,
    final float y, final String text) {
        canvas.drawText(text, x, y, paint);
    }

    private void showTouchScreenText(final Canvas canvas) {
        if (showTouchScreenText && (getTouchCount() == 0)) {
            canvas.drawText("TOUCH SCREEN",
                (getWidth() - textWidthForStatus) / 2.0F,
                getHeight() / 2, statusPaint);
        }
    }

    private void drawTouchPoint(final int pid, final float pressure,
    final float size, final float x, final float y, final Canvas canvas) {
        final Path path = new Path();
        // The label runs along a 100-pixel circle around the point; each field left out adds 60 to
        // its offset along that path.
        path.addCircle(x, y, 100, Path.Direction.CW);

        final StringBuffer sb = new StringBuffer();
        int dy = 250; //offset along the circle path
        sb.append("#").append(pid).append(" @ ").append((int)x).append(",").append((int)y);
        if (size > 0.0) {
            sb.append(",sz=").append(decimalFormat.format(size));
        } else {
            dy += 60;
        }
        if (pressure > 0.0) {
            sb.append(",p=").append(decimalFormat.format(pressure));
        } else {
            dy += 60;
        }
        // Three translucent discs of radius 60, 50 and 40 mark the point.
        canvas.drawCircle(x, y, 60, redPaint);
        canvas.drawCircle(x, y, 50, bluePaint);
        canvas.drawCircle(x, y, 40, blackPaint);

        canvas.drawTextOnPath(sb.toString(), path, dy, 30, greenPaint);
    }

    public long getTouchEventCount() {
        return touch;
    }

    protected void drawBackground(final Canvas canvas) {
        clearCanvas(canvas, bkgPaint); //default
    }

    /**
     * Called every frame. Allows subclasses to post process the rendered
     * canvas.
     * @param canvas normal canvas instance
     */
    protected abstract void updateGraphics(Canvas canvas);

    public void loadSound(final int resId) {
        getActivity().loadSound(resId);
    }

    public void playSound(final int resId) {
        // The view's sound flag is checked before the activity is asked to play.
        if (isSoundEnabled()) {
            getActivity().playSound(resId);
        }
    }

    /**
     * Returns true if sounds are enabled (default). Subclasses need to
     * override this method if another method is to be used.
     * @return true if so
     */
    protected boolean isSoundEnabled() {
        return true;
    }

    public void setDebugDrawFlag(final boolean flag) {
        debugDraw = flag;
    }

    public void setShowTouchScreenTextFlag(final boolean flag) {
        showTouchScreenText = flag;
    }

    /**
     * Loads the bitmap with the specified resource id. The client
     * view is responsible for calling destroy when finished.
     * @param resId resource id
     * @return bitmap
     */
    protected final Bitmap loadBitmap(final int resId) {
        return GfxUtil.loadBitmap(getContext(), resId);
    }

    /**
     * Removes all sprites. It disables the sprites and then removes them.
     */
    protected void removeAllSprites() {
        // Sprites are disabled and destroyed under the lock, so a frame draws either all of them
        // or none.
        synchronized (mutex) {
            for (ISprite sprite : sprites) {
                sprite.setEnabled(false);
                sprite.destroy();
            }
            sprites.clear();
        }
    }

    protected void destroy() {
        // Rendering is stopped before the sprites are released.
        if (thread != null) {
            thread.stop();
        }
        removeAllSprites();
        destroyDrawingCache();
    }

    protected void destroy(final Bitmap bitmap) {
        if (bitmap != null) {
            // Frees the pixel memory now rather than at garbage collection; the bitmap can't be
            // drawn afterwards.
            bitmap.recycle(); //IMPORTANT
        }
    }
}
