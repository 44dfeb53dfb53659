/*
 * Drives the whole maths game through Robolectric: each test builds and sets up MathsGameActivity,
 * taps screen coordinates through MathsGameStart, and checks the result through the current view,
 * the game's sprite list, rendered pixels and the sounds recorded by the shadow of the activity's
 * SoundPool. Most tests begin with play, which passes the splash screens, picks menu options, taps
 * play and waits for the tiles to settle; goToLevel and restart then put the game in the state
 * under test. The qualifiers give a 1080 by 1920 pixel screen, which every hard-coded coordinate
 * assumes.
 */
package com.quanero.common;

import static com.quanero.mathsgame.MathsGameStart.passTime;
import static com.quanero.mathsgame.MathsGameStart.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quanero.mathsgame.MathsGameActivity;
import com.quanero.mathsgame.MathsGameStart;
import com.quanero.mathsgame.MathsGameView;
import com.quanero.mathsgame.R;
import com.quanero.mathsgame.ShadowBitmapSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The game as a player meets it: each test starts MathsGameActivity and plays it by touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowBitmapSurfaceView.class)
public class MathsGameActivityTest {
    /**
     * Banner colours of the three modes, read at (230, 70); levelPicksModeAndTileCount maps the
     * mode letters L, H and M to them.
     */
    private static final int LOW_TO_HIGH = 0xff00838f;
    private static final int HIGH_TO_LOW = 0xff6a1b9a;
    private static final int MATCHING = 0xffef6c00;
    /**
     * Y of each menu row's tap. The menu puts row tops at tenths of the 1920 height and uses a
     * text size of 1920 / 30 = 64, which makes a sprite 160 high, so Easy spans 384 to 544 and
     * takes 450, and Timer spans 1152 to 1312 and takes 1230.
     */
    private static final Map<String, Integer> MENU_Y = Map.of("Easy", 450, "Normal", 650, "Hard", 850, "Timer", 1230);
    private ActivityController<MathsGameActivity> controller;
    private BaseActivity activity;
    private MathsGameView game;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the first splash is already
        // the current view when a test begins.
        controller = Robolectric.buildActivity(MathsGameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Passes the splash screens, taps the menu's choices and play, and waits for the tiles. */
    private void play(String... choices) {
        // 5000 covers both 2500 ms splashes, which startShowsBothSplashesThenTheMenu shows end in
        // the menu.
        passTime(5000);
        for (String choice : choices) {
            tap(540, MENU_Y.get(choice));
        }
        // Play's top sits at 8 tenths of 1920, which is 1536, so 1600 lands 64 pixels below it.
        tap(540, 1600);
        // Tapping play makes the game the content view, so from here on the current view is the
        // game view.
        game = (MathsGameView)activity.getCurrentView();
        passTime(100);
        awaitTiles();
    }

    /** Waits until the tiles have come to rest on the screen. */
    private void awaitTiles() {
        // Two samples taken 50 ms apart must match and be non-empty, so moving tiles, or a level
        // that has no tiles yet, keep the wait going; the bounds check also rejects tiles still
        // parked past the right or bottom edge.
        await(() -> {
            final List<Float> before = positions();
            LockSupport.parkNanos(50_000_000);
            return !before.isEmpty() && before.equals(positions()) && tiles().stream().allMatch(t ->
                (t.getX() + t.getWidth() <= 1080) && (t.getY() + t.getHeight() <= 1920));
        });
    }

    private List<Float> positions() {
        // Flattens every tile to its x and then its y, in value order, so two samples are equal
        // only when every tile has stayed put.
        return tiles().stream().flatMap(t -> Stream.of(t.getX(), t.getY())).collect(Collectors.toList());
    }

    private void tap(float x, float y) {
        MathsGameStart.tap(activity, x, y);
    }

    private void tap(ISprite sprite) {
        // Taps the sprite's centre: a tile at (100, 200) sized 150 by 80 is tapped at (175, 240).
        tap(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
    }

    /** The tiles still in play, lowest value first. */
    private List<IntegerSprite> tiles() {
        final List<IntegerSprite> tiles = new ArrayList<>();
        // Holds game.mutex while walking game.sprites, so the walk can't overlap other code that
        // takes the same lock.
        synchronized (game.mutex) {
            for (ISprite sprite : game.sprites) {
                // Only sprites marked enabled count; lowToHighScoresTheLowestAndPenalisesOthers
                // shows that a scored tile is unmarked right after its tap, so it drops out of
                // this list at once.
                if (sprite.isMarkedEnabled()) {
                    tiles.add((IntegerSprite)sprite);
                }
            }
        }
        // Sorting by value makes get(0) the lowest tile and the last one the highest, which the
        // tests use to pick right and wrong taps.
        tiles.sort(Comparator.comparing(IntegerSprite::getValue));
        return tiles;
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 5 ms and fails with "timed out" once 6 seconds have passed, so a condition
        // that never holds ends the test instead of hanging it.
        final long end = System.currentTimeMillis() + 6000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(5_000_000);
        }
    }

    private int pixel(int x, int y) throws InterruptedException {
        return screen(activity).getPixel(x, y);
    }

    private static Object field(Object object, Class<?> type, String name) {
        try {
            // Looks the field up on the class that declares it, which may be a superclass of the
            // object's own type; any reflection failure becomes an AssertionError, so the test
            // fails right there.
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ShadowSoundPool sounds() {
        // BaseActivity keeps its SoundPool in a private field; Robolectric's shadow of that pool
        // records which resources were played.
        return shadowOf((android.media.SoundPool)field(activity, BaseActivity.class, "soundPool"));
    }

    /** The render thread plays sounds too: read again when it did so meanwhile. */
    private boolean played(int resId) {
        while (true) {
            // On ConcurrentModificationException it yields and reads again, giving the other
            // thread time to finish its update.
            try {
                return sounds().wasResourcePlayed(resId);
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    private static boolean near(int expected, int actual) {
        // Alpha is ignored, and each of red, green and blue may differ by up to 7: a red of 100
        // matches 107 but not 108.
        return (Math.abs(Color.red(expected) - Color.red(actual)) < 8) &&
            (Math.abs(Color.green(expected) - Color.green(actual)) < 8) &&
            (Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private static void assertColor(int expected, int actual) {
        // The failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    private int score() {
        return ((ScoreSprite)game.getScoreSprite()).getValue();
    }

    /** Puts the game at the given level through its own calls. */
    private void goToLevel(int level) {
        // Only steps forward: at or past the level, it just restarts.
        while (game.getLevel() < level) {
            ((BaseGameView)game).nextLevel();
        }
        ((BaseGameView)game).restart();
    }

    @Test
    public void startShowsBothSplashesThenTheMenu() throws Exception {
        // The package's launcher intent must open MathsGameActivity.
        assertEquals(MathsGameActivity.class.getName(), activity.getPackageManager()
            .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        assertTrue(activity.getCurrentView() instanceof SplashScreenView);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Bitmap logo = screen(activity);
        assertColor(0xffffb300, logo.getPixel(540, 960));
        // The copyright line, the only thing drawn at the bottom of a splash.
        assertTrue(lit(logo, 0, 1890, 540, 1920) > 100);
        // After 2500 ms the second splash is up, recognised by its own centre colour.
        passTime(2500);
        assertColor(0xff26a69a, pixel(540, 960));
        passTime(2500);
        // After another 2500 ms the chain has reached the menu.
        assertTrue(activity.getCurrentView() instanceof StandardPlayMenuView);
    }

    @Test
    public void menuHandsTheChosenOptionsToTheGame() throws Exception {
        // Tapping Easy removes Hard, and Timer adds itself, so Hard, Easy, Timer leaves exactly
        // Easy and Timer.
        play("Hard", "Easy", "Timer");
        assertEquals(Set.of("Easy", "Timer"), game.getOptions());
        // Easy tiles show bare numbers, so each tile's text equals its value.
        assertTrue(tiles().stream().allMatch(t -> t.getText().equals(t.getValue().toString())));
        // The countdown stands at the top left.
        assertColor(Color.BLUE, pixel(10, 280));
    }

    @Test
    public void hardSumsUseAllFourOperators() throws Exception {
        play("Hard");
        assertEquals(Set.of("Hard"), game.getOptions());
        goToLevel(10);
        final Set<Character> operators = new HashSet<>();
        // Five fresh deals at level 10 are gathered; stripping the digits from a Hard tile's text
        // leaves its operator, so "12*3" gives '*'.
        for (int i = 0; i < 5; i++) {
            ((BaseGameView)game).restart();
            tiles().forEach(t -> operators.add(t.getText().replaceAll("[0-9]", "").charAt(0)));
        }
        assertEquals(Set.of('+', '-', '*', '/'), operators);
        // Timer wasn't chosen, so the countdown's blue is absent at (10, 280).
        assertFalse(near(Color.BLUE, pixel(10, 280)));
    }

    @Test
    public void lowToHighScoresTheLowestAndPenalisesOthers() throws Exception {
        play("Easy");
        assertColor(LOW_TO_HIGH, pixel(230, 70));
        final IntegerSprite low = tiles().get(0);
        final IntegerSprite high = tiles().get(1);
        // A wrong tap turns the tile's background red, plays the wrong sound and scores nothing.
        tap(high);
        assertEquals(Color.RED, high.getBkgPaint().getColor());
        assertTrue(played(R.raw.wrong));
        assertEquals(0, score());
        // The lowest tile is the right tap: it leaves play and scores one.
        tap(low);
        assertFalse(low.isMarkedEnabled());
        assertEquals(1, score());
        assertTrue(played(R.raw.correct));
        // The second rocket (the first one crashed) lands on the score.
        await(() -> score() == 2);
        await(() -> played(R.raw.bonus));
    }

    @Test
    public void highToLowScoresTheHighest() throws Exception {
        play("Easy");
        // Level 2 is high to low; waiting again lets the new tiles settle before they are read.
        goToLevel(2);
        awaitTiles();
        assertColor(HIGH_TO_LOW, pixel(230, 70));
        // With two tiles, the lowest is now the wrong tap and the highest the right one.
        tap(tiles().get(0));
        assertEquals(0, score());
        tap(tiles().get(1));
        assertEquals(1, score());
    }

    @Test
    public void matchingPairsEqualTiles() throws Exception {
        // With no choices the game runs Normal without Timer.
        play();
        goToLevel(12);
        assertColor(MATCHING, pixel(230, 70));
        final List<IntegerSprite> tiles = tiles();
        assertEquals(12, tiles.size());
        final Set<Float> xs = new HashSet<>();
        final Set<Float> ys = new HashSet<>();
        for (IntegerSprite tile : tiles) {
            // Tile centres fall on 4 distinct x and 3 distinct y, a 4 by 3 grid, and every value
            // appears an even number of times.
            xs.add(tile.getX() + tile.getWidth() / 2);
            ys.add(tile.getY() + tile.getHeight() / 2);
            assertEquals(0, tiles.stream().filter(t -> t.getValue().equals(tile.getValue())).count() % 2);
        }
        assertEquals(4, xs.size());
        assertEquals(3, ys.size());
        // Because values come in pairs, the lowest and the highest tile differ unless all values
        // are equal; tapping them as a pair is wrong, so the second turns red and still shows its
        // bare value.
        tap(tiles.get(0));
        tap(tiles.get(11));
        assertEquals(Color.RED, tiles.get(11).getBkgPaint().getColor());
        assertEquals(tiles.get(11).getValue().toString(), tiles.get(11).getText());
        assertEquals(0, score());
        // Sorted pairs put the lowest value at both index 0 and index 1, so these two match; both
        // leave play and each scores one.
        tap(tiles.get(0));
        tap(tiles.get(1));
        assertFalse(tiles.get(0).isMarkedEnabled() || tiles.get(1).isMarkedEnabled());
        assertEquals(2, score());
    }

    @Test
    public void clearingALevelStartsTheNext() throws Exception {
        play("Easy");
        // After the first tap the scored tile is gone from tiles(), so the second get(0) picks the
        // other tile of level 1.
        tap(tiles().get(0));
        tap(tiles().get(0));
        await(() -> game.getLevel() == 2);
        await(() -> played(R.raw.clapping));
        // levelSprite is private to BaseGameView, so it is read by reflection.
        assertEquals("Level: 2", ((TextSprite)field(game, BaseGameView.class, "levelSprite")).getText());
        awaitTiles();
        assertEquals(2, tiles().size());
    }

    @Test
    public void timerPausesResumesAndEndsInPlayAgain() throws Exception {
        play("Easy", "Timer");
        final IntegerSprite tile = tiles().get(0);
        // A tap at (50, 150) sends the tiles past the right edge and a second tap brings them
        // back, the pause and resume in the test's name.
        tap(50, 150);
        await(() -> tile.getX() >= 1080);
        tap(50, 150);
        awaitTiles();
        // Six wrong taps take the minute off.
        for (int i = 0; i < 6; i++) {
            tap(tiles().get(1));
        }
        // Once the time has run out the tiles leave again and the game over prompt covers the
        // centre.
        await(() -> tile.getX() >= 1080);
        assertColor(0xffc62828, pixel(540, 960));
        // Tapping the prompt restarts at level 1 with a score of 0, and once the tiles settle the
        // prompt's colour is gone from the centre.
        tap(540, 960);
        assertEquals(0, score());
        assertEquals(1, game.getLevel());
        awaitTiles();
        assertFalse(near(0xffc62828, pixel(540, 960)));
    }

    @Test
    public void soundToggleSilencesTheGame() throws Exception {
        play("Easy");
        // The sound toggle swaps its bitmap on each tap, so the pixel under it changes.
        final int on = pixel(150, 1796);
        tap(150, 1796);
        assertNotEquals(on, pixel(150, 1796));
        // Clears the record, so only sounds played after muting are seen.
        sounds().clearPlayed();
        tap(tiles().get(0));
        assertFalse(played(R.raw.correct));
        // With sound back on, the next lowest tile is the right tap and its sound plays.
        tap(150, 1796);
        tap(tiles().get(0));
        assertTrue(played(R.raw.correct));
    }

    @Test
    public void homeGoesBackToTheMenuWithOptionsCleared() {
        play("Hard", "Timer");
        // Home sits at the top right.
        tap(1060, 40);
        assertTrue(activity.getCurrentView() instanceof StandardPlayMenuView);
        assertTrue(game.getOptions().isEmpty());
        // Play shows the very same game view again, which deals two tiles.
        tap(540, 1600);
        assertEquals(game, activity.getCurrentView());
        passTime(100);
        awaitTiles();
        assertEquals(2, tiles().size());
    }

    @Test
    public void scoreShowsOnTheLeft() {
        play("Easy");
        tap(tiles().get(0));
        assertEquals("Score: 1", ((TextSprite)game.getScoreSprite()).getText());
        assertEquals(0, game.getScoreSprite().getX(), 0);
    }

    @Test
    public void debugDrawAndTouchScreenText() throws Exception {
        passTime(5000);
        final BaseView menu = (BaseView)activity.getCurrentView();
        // With debug drawing on and no touch, the strip that magenta scans holds a red-and-blue
        // pixel.
        menu.setDebugDrawFlag(true);
        menu.setShowTouchScreenTextFlag(true);
        assertTrue(magenta(screen(activity)));
        final long now = System.currentTimeMillis();
        // A finger down at (540, 1100) takes that colour away, lights the pixel 55 to the right of
        // the touch, and lights text in the 200 by 120 top-left corner.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 1100, 0));
        final Bitmap held = screen(activity);
        assertFalse(magenta(held));
        assertNotEquals(Color.BLACK, held.getPixel(595, 1100));
        assertTrue(lit(held, 0, 0, 200, 120) > 100);
        // Fingers 0, 1 and 2 go down on Timer and 1 lifts; then 2, now at index 1, lifts too.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1);
        touch(MotionEvent.ACTION_POINTER_DOWN, 2, 0, 1, 2);
        touch(MotionEvent.ACTION_POINTER_UP, 1, 0, 1, 2);
        touch(MotionEvent.ACTION_POINTER_UP, 1, 0, 2);
        // Only finger 0 is still down.
        assertEquals(1, menu.getTouchCount());
    }

    /** Dispatches an action of the finger at the given index, with fingers of these ids down. */
    private void touch(int action, int index, int... ids) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        // Every pointer sits on the Timer row at x 540, so events differ only in action and ids.
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 540;
            coords[i].y = MENU_Y.get("Timer");
        }
        final long now = SystemClock.uptimeMillis();
        // The pointer index goes into the action's index bits: ACTION_POINTER_UP (6) at index 1
        // gives 6 | 1 << 8 = 0x106. Pointer count, ids and coordinates come from the arrays.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            ids.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static int lit(Bitmap screen, int x0, int y0, int x1, int y1) {
        int lit = 0;
        // Counts pixels that aren't black in the box from (x0, y0) up to but not including (x1,
        // y1); the splash check covers 540 by 30 pixels.
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                lit += (screen.getPixel(x, y) != Color.BLACK) ? 1 : 0;
            }
        }
        return lit;
    }

    private static boolean magenta(Bitmap screen) {
        // Scans x 400 to 679 and y 945 to 961 and stops at the first pixel whose red and blue are
        // above 60 and whose green is below 30.
        for (int x = 400; x < 680; x++) {
            for (int y = 945; y < 962; y++) {
                final int c = screen.getPixel(x, y);
                if ((Color.red(c) > 60) && (Color.blue(c) > 60) && (Color.green(c) < 30)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void gfxUtilLoadsItsImages() {
        // Each image loader returns a bitmap; only the app logo loader needs the activity.
        for (Bitmap b : new Bitmap[] {GfxUtil.loadTile(), GfxUtil.loadLogo(), GfxUtil.loadPlayBitmap(),
                GfxUtil.loadPauseBitmap(), GfxUtil.loadGameOverBitmap(), GfxUtil.loadHighToLowBitmap(),
                GfxUtil.loadLowToHighBitmap(), GfxUtil.loadMatchingBitmap(), GfxUtil.loadSoundOnBitmap(),
                GfxUtil.loadSoundOffBitmap(), GfxUtil.loadAppLogo(activity)}) {
            assertNotNull(b);
        }
        // The rocket is 40 pixels high, and resize scales a raw resource to exactly the size asked
        // for.
        assertEquals(40, GfxUtil.loadRocketBitmap().getHeight());
        final Bitmap resized = GfxUtil.resize(activity, R.raw.background, 100, 50);
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());
    }

    // The rules the game rests on: levels, sums and numbers.

    @Test
    public void levelPicksModeAndTileCount() throws Exception {
        play("Easy");
        // Index 0 is unused, so "_LHM".indexOf maps L, H and M to 1, 2 and 3. At level 12 the
        // letter at index 11 is 'M', which gives MATCHING and 12 tiles.
        final int[] modes = {0, LOW_TO_HIGH, HIGH_TO_LOW, MATCHING};
        final String mode = "LHLHHLHHLHHMLHM";
        final int[] count = {2, 2, 2, 2, 4, 4, 6, 6, 9, 12, 12, 12, 12, 12, 12};
        for (int level = 1; level <= 15; level++) {
            goToLevel(level);
            assertEquals(count[level - 1], tiles().size());
            assertColor(modes["_LHM".indexOf(mode.charAt(level - 1))], pixel(230, 70));
        }
    }

    @Test
    public void sumsAreExactAndNeverNegative() {
        play("Hard");
        // Levels 10 and 12 are each checked over 20 deals.
        for (int level : new int[] {10, 12}) {
            goToLevel(level);
            for (int i = 0; i < 20; i++) {
                ((BaseGameView)game).restart();
                for (IntegerSprite tile : tiles()) {
                    // Splits between a digit and an operator, and again after the operator: "12-5"
                    // gives "12", "-" and "5".
                    final String[] sum = tile.getText().split("(?<=[0-9])(?=[-+*/])|(?<=[-+*/])");
                    final int a = Integer.parseInt(sum[0]);
                    final int b = Integer.parseInt(sum[2]);
                    final int value = tile.getValue();
                    assertTrue(tile.getText(), value >= 0);
                    switch (sum[1]) {
                        case "+": assertEquals(value, a + b); break;
                        case "-": assertEquals(value, a - b); break;
                        case "*": assertEquals(value, a * b); break;
                        // Division is checked by multiplying back, so it must come out exact:
                        // "12/4" with value 3 needs 3 * 4 = 12.
                        default: assertEquals(tile.getText(), value * b, a);
                    }
                }
            }
        }
        // With no options, as Normal, each tile is two numbers joined by + or - only.
        game.setOptions(Set.of());
        ((BaseGameView)game).restart();
        assertTrue(tiles().stream().allMatch(t -> t.getText().matches("[0-9]+[-+][0-9]+")));
    }

    @Test
    public void easyNumbersAreDistinct() {
        play("Easy");
        // Level 10 deals 12 tiles, and in each of 20 deals no Easy value repeats.
        goToLevel(10);
        for (int i = 0; i < 20; i++) {
            ((BaseGameView)game).restart();
            assertEquals(12, tiles().stream().map(IntegerSprite::getValue).distinct().count());
        }
    }
}
