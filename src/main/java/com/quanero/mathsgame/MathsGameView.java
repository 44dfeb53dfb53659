/*
 * Runs a timed arithmetic game. restart lays out IntegerSprite tiles (plain numbers or equations)
 * and adds one RocketSprite per tile; the player then taps tiles in ascending or descending order
 * of value, or pairs tiles of equal value, as set by the GameMode held in modeSprite. A right
 * answer scores a point and sends a rocket toward the score for a bonus point; a wrong one shows
 * the tile's value, cuts the countdown and crashes a rocket. Once getSpriteEnabledCount and
 * getEnabledRocketCount both return zero, updateGraphics calls nextLevel before restart, so the
 * next layout is built for the new mode.
 */
package com.quanero.mathsgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanero.common.BaseActivity;
import com.quanero.common.BaseGameView;
import com.quanero.common.GfxUtil;
import com.quanero.common.ISprite;
import com.quanero.common.IntegerSprite;
import com.quanero.common.MovementInfo;
import com.quanero.common.Sprite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MathsGameView extends BaseGameView {

	public enum GameMode {
		LOW_TO_HIGH, HIGH_TO_LOW, MATCHING
	}
	
	/**
	 * The mode's bitmap comes from the static fields below, which are loaded when the class is
	 * loaded, so they are ready before the constructor calls setMode.
	 */
	public class ModeSprite extends Sprite {
		private GameMode mode;
		
		public ModeSprite(GameMode mode) {
			setMode(mode);
		}
		
		public void setMode(GameMode mode) {
			this.mode = mode;

			switch (mode) {
				case LOW_TO_HIGH:
					setBitmap(MathsGameView.lowToHighBitmap);
					break;
				case HIGH_TO_LOW:
					setBitmap(MathsGameView.highToLowBitmap);
					break;
				case MATCHING:
					setBitmap(MathsGameView.matchingBitmap);
					break;
			}
		}
		
		public GameMode getMode() {
			return mode;
		}
		
		public void destroy() {
		}
	}
	
	/**
	 * maxY is the y that crash sends the rocket to; addRandomRocket passes the view height.
	 */
	public class RocketSprite extends Sprite {
		private final float maxY;
		
		public RocketSprite(float startX, float startY, float maxY) {
			setBitmap(MathsGameView.rocketBitmap);
			setPosition(startX, startY);
			this.maxY = maxY;
		}

		public void destroy() {
		}
		
		/**
		 * Keeps the current x and heads for maxY with angle 90.
		 */
		public void crash() {
			moveTo(getX(), maxY, 90, rocketBitmap, 2000, true, false);
		}
	}
	
	private final static Bitmap highToLowBitmap = GfxUtil.loadHighToLowBitmap();
	private final static Bitmap lowToHighBitmap = GfxUtil.loadLowToHighBitmap();
	private final static Bitmap matchingBitmap = GfxUtil.loadMatchingBitmap();
	private final static Bitmap rocketBitmap = GfxUtil.loadRocketBitmap();
	private final static Paint matchingPaint = GfxUtil.createPaint(Color.rgb(0, 150, 0), Style.FILL, true);
	private final static Paint wrongAnswerPaint = GfxUtil.createPaint(Color.RED, Style.FILL, true);
	/**
	 * Loaded lazily in init, where a Context is available, and kept static so later views reuse
	 * it.
	 */
	private static Bitmap background = null;
	
	/**
	 * Holds one rocket per tile of the current layout. It is read and changed under mutex, drawn
	 * in drawBackground and counted by getEnabledRocketCount.
	 */
	private final List<RocketSprite> rocketSpriteList = new ArrayList<MathsGameView.RocketSprite>();
	/**
	 * Selection state for MATCHING mode: A is the first tapped tile and B the second. Both are
	 * cleared after each pair attempt and in nextLevel.
	 */
	private IntegerSprite currentSelectedMatchingSpriteA = null;
	private IntegerSprite currentSelectedMatchingSpriteB = null;
	/**
	 * Drawn by updateGraphics after the base drawing rather than added with addSprite, so the
	 * IntegerSprite casts over getSprite never meet it.
	 */
	private final ModeSprite modeSprite;
	
	public MathsGameView(BaseActivity parentActivity) {
		super(parentActivity);

		loadSound(R.raw.clapping);
		loadSound(R.raw.yeah);
		loadSound(R.raw.wrong);
		loadSound(R.raw.correct);
		loadSound(R.raw.bonus);
		modeSprite = new ModeSprite(GameMode.LOW_TO_HIGH);
	}
	
	@Override
	protected void init(SurfaceHolder holder) {
		super.init(holder);
		if (background == null) {
			background = GfxUtil.loadBitmap(getContext(), R.raw.background);
		}
		reset();
	}
	
	@Override
	public void reset() {
		super.reset();
		setMode(GameMode.LOW_TO_HIGH);
	}
		
	protected void setMode(GameMode mode) {
		modeSprite.setMode(mode);
		// Centres the mode bitmap at the top. This needs the view width, so it runs from reset
		// after init rather than in the constructor.
		modeSprite.setPosition((getWidth() - modeSprite.getWidth()) / 2, 0);
	}
	
	protected void restart() {
		super.restart();
		synchronized (mutex) {
			removeAllSprites();
			
			if (modeSprite.getMode() == GameMode.MATCHING) {
				createAllMatchingSprites();
			} else {
				createHighLowSprites();
			}

			// A wrong answer takes 10000 off this through timePenalty, a sixth of the full
			// countdown.
			setCountdownTime(60 * 1000);
		}
	}
	
	/**
	 * Also disables, destroys and forgets every rocket, so the next layout stacks its rockets from
	 * the top row again.
	 */
	protected void removeAllSprites() {
		synchronized (mutex) {
			super.removeAllSprites();
			
			for (RocketSprite rocketSprite : rocketSpriteList) {
				rocketSprite.setEnabled(false);
				rocketSprite.destroy();
			}
			
			rocketSpriteList.clear();
		}
	}
	
	/**
	 * Columns by level: levels up to 6 give 2, 7 to 9 give 3, and 10 and up give 4. With
	 * getNumTilesY, level 7 gives a 3 by 2 grid of 6 tiles.
	 */
	private int getNumTilesX() {
		int level = getLevel();
		return level <= 3 ? 2 : (level <= 6 ? 2 : (level <= 9 ? 3 : 4));
	}
	
	/**
	 * Rows by level: up to 4 give 1, 5 to 8 give 2, and 9 and up give 3.
	 */
	private int getNumTilesY() {
		int level = getLevel();
		return level <= 4 ? 1 : (level <= 8 ? 2 : 3);
	}
	
	/**
	 * Always fills a fixed 4 by 3 grid. The six pairs give exactly 12 sprites, one for each cell.
	 * With a width of 800, dx is 160 and tile centres fall at x = 160, 320, 480 and 640.
	 */
	private void createAllMatchingSprites() {
		final int dx = getWidth() / (4 + 1);
		final int dy = getHeight() / (3 + 1);
		final List<IntegerSprite> sprites = new ArrayList<IntegerSprite>();
		final Set<Integer> usedValuesSetA = new HashSet<Integer>();
		final Set<Integer> usedValuesSetB = new HashSet<Integer>();
		final boolean isEasy = getOptions().contains("Easy");

		for (int i = 0; i < 6; i++) {
			IntegerSprite matchingSprites[];
			
			// In Easy mode both tiles of a pair show the same number. Otherwise each shows a
			// different expression with the same value.
			if (isEasy) {
				final int suggestedNumber = getNextSuggestedNumber(usedValuesSetA);
				matchingSprites = new IntegerSprite[] {
					createMatchingSprite(suggestedNumber, Integer.toString(suggestedNumber)),
					createMatchingSprite(suggestedNumber, Integer.toString(suggestedNumber))
				};
				
			} else {
				matchingSprites = createMatchingEquationSprites(getNextSuggestedNumber(usedValuesSetA), getNextSuggestedNumber(usedValuesSetB));
			}
			
			sprites.add(matchingSprites[0]);
			sprites.add(matchingSprites[1]);
		}

		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 4; x++) { 
				addRandomRocket();
				
				// Taking each cell's sprite at random and removing it from the list shuffles the
				// pairs across the grid.
				final int idx = (int)(Math.random() * sprites.size());
				final IntegerSprite sprite = sprites.get(idx);
				sprites.remove(idx);
				sprite.setPosition((x + 1) * dx - sprite.getWidth() / 2, (y + 1) * dy - sprite.getHeight() / 2);
				
				addSprite(sprite);
			}
		}
	}
	
	/**
	 * Both sprites get the value a*b, so they match by value even when their text differs. For
	 * example, a = 3 and b = 4 give target 12, which could read "5+7" and "3*4".
	 */
	private IntegerSprite[] createMatchingEquationSprites(int a, int b) {
		final int target = a * b;
		return new IntegerSprite[] {
				createRandomOperationSprite(a, b, target),
				createRandomOperationSprite(a, b, target)	
		};
	}
	
	private IntegerSprite createRandomOperationSprite(int a, int b, int target) {
		int lhs;
		int rhs;

		final char operators[] = getLevelOperators();
		// The index is drawn from 0 to 2*length - 1 and then taken modulo length, so each operator
		// is equally likely.
		final char operator = operators[((int)(Math.random() * operators.length * 2)) % operators.length];
		
		// Each case builds lhs and rhs so that the shown expression evaluates to target. For
		// target 12 with '-', rhs is 0 to 5; rhs = 5 gives lhs = 17, so the text reads "17-5". The
		// default case is division: lhs is target times an rhs from 1 to getLevelFactor().
		switch (operator) {
			case '+':
				lhs = (int)(Math.random() * target);
				rhs = target - lhs;
				break;
			case '-':
				rhs = (int)(Math.random() * target) / 2; 
				lhs = target + rhs;
				break;
			case '*':
				if (Math.random() > 0.5) {
					lhs = a;
					rhs = b;
				} else {
					lhs = b;
					rhs = a;
				}
				break;
			default:
				rhs = (int)(Math.random() * getLevelFactor()) + 1;
				lhs = target * rhs;
		}
		
		return createMatchingSprite(target, Integer.toString(lhs) + operator + Integer.toString(rhs));
	}
	
	/**
	 * Each tile starts off-screen, with x between width and 2*width and y between height and
	 * 2*height. It then glides to its grid cell in 100 to 1099.
	 */
	private void createHighLowSprites() {
		final int maxYSpriteCount = getNumTilesY();
		final int maxXSpriteCount = getNumTilesX();
		final int dx = getWidth() / (maxXSpriteCount + 1);
		final int dy = getHeight() / (maxYSpriteCount + 1);
		final Set<Integer> usedValuesSetA = new HashSet<Integer>();
		final Set<Integer> usedValuesSetB = new HashSet<Integer>();
		final boolean isEasy = getOptions().contains("Easy");
		final List<Sprite> spriteList = new ArrayList<Sprite>();
		
		for (int y = 0; y < maxYSpriteCount; y++) {
			for (int x = 0; x < maxXSpriteCount; x++) {
				IntegerSprite sprite;
				
				if (isEasy) {
					sprite = createSprite(getNextSuggestedNumber(usedValuesSetA));
				} else {
					sprite = createEquationSprite(getLevelOperators(), getNextSuggestedNumber(usedValuesSetA), getNextSuggestedNumber(usedValuesSetB));
				}
				
				addRandomRocket();
				sprite.setPosition((float)(getWidth() + Math.random() * getWidth()), (float)(getHeight() + Math.random() * getHeight()));
				addSprite(sprite);
				spriteList.add(sprite);
			}
		}
		
		for (int y = 0; y < maxYSpriteCount; y++) {
			for (int x = 0; x < maxXSpriteCount; x++) {
				// The index y * columns + x matches the order in which the first loop appended
				// tiles.
				final Sprite sprite = spriteList.get(y * maxXSpriteCount + x); 
				sprite.moveTo((x + 1) * dx - sprite.getWidth() / 2, (y + 1) * dy - sprite.getHeight() / 2, 0, 100 + (long)(Math.random() * 1000));
			}
		}
	}
	
	/**
	 * Rockets are stacked one bitmap height apart. With a bitmap 40 tall and two rockets already
	 * in the list, the new one sits at y = 120. It starts at x = 0, level with the score sprite.
	 * Two moves are requested in order: to a random x within the left three quarters of the width
	 * over 2000, then to the right edge over 120000.
	 */
	private void addRandomRocket() {
		synchronized (mutex) {
			final RocketSprite rocket = new RocketSprite(0, getScoreSprite().getY(), getHeight());
			rocket.setAngle(180);
			final float y = rocketBitmap.getHeight() + rocketSpriteList.size() * rocketBitmap.getHeight(); 
			rocket.moveTo((float)(getWidth() * Math.random() * 3 / 4), y, 0, 2000);
			rocket.moveTo(getWidth(), y, 0, 120000);
			rocketSpriteList.add(rocket);
		}
	}

	@Override
	protected void nextLevel() {
		super.nextLevel();
		
		currentSelectedMatchingSpriteA = null;
		currentSelectedMatchingSpriteB = null;

		final int currentLevel = getLevel();
		
		if (currentLevel == 1) {
			setMode(GameMode.LOW_TO_HIGH);
		} else {
			playSound(R.raw.clapping);
			int nextLevel = currentLevel % 3;

			// Before level 12 only the low to high and high to low tests are used
			if (currentLevel < 12) {
				nextLevel++;
			}

			// How the mode follows level % 3, with one added below level 12. Levels 2, 4 and 5
			// give HIGH_TO_LOW, while 3 and 6 give LOW_TO_HIGH. From level 12 on, 12 gives
			// MATCHING, 13 LOW_TO_HIGH and 14 HIGH_TO_LOW.
			switch (nextLevel) {
				case 0:
					setMode(GameMode.MATCHING);
					break;
				case 1:
					setMode(GameMode.LOW_TO_HIGH);
					break;
				default:
					setMode(GameMode.HIGH_TO_LOW);
					break;
			}
		}
	}

	@Override
	protected void updateGraphics(Canvas canvas) {
		if ((getSpriteEnabledCount() == 0) && (getEnabledRocketCount() == 0)) {
			nextLevel();
			restart();
		}
		
		super.updateGraphics(canvas);
		modeSprite.draw(canvas);
	}
	
	/**
	 * Returns false when the touch misses every sprite or hits something other than an
	 * IntegerSprite. A wrong choice or any MATCHING touch returns early, so only a correct order
	 * choice reaches the scoring steps and sends the tile off-screen.
	 */
	protected boolean processTouchEvent(float tx, float ty) {
		final ISprite touched = getNearestSpriteInside(tx,ty);
		boolean handled = false;
		
		if (touched == null) {
			// No action
		} else if (!(touched instanceof IntegerSprite)) {
			// Only handle IntegerSprite hits
		} else {
			final IntegerSprite sprite = (IntegerSprite)touched;

			switch (modeSprite.getMode()) {
				case LOW_TO_HIGH:
					if (!isLowestValue(sprite)) {
						incorrectChose(sprite);
						return true;
					}
					break;
				case HIGH_TO_LOW:
					if (!isHighestValue(sprite)) {
						incorrectChose(sprite);
						return true;
					}
					break;
				case MATCHING:
					handleMatchingGameTouch(sprite);
					return true;
			}
			
			resetSpritePaint();
			updateScores();
			sprite.moveTo((float)(getWidth() + Math.random() * getWidth()), (float)(getHeight() + Math.random() * getHeight()), 0, null, 1000, false, false);
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * B is first moved onto A's position, then each tile leaves for a random off-screen spot.
	 * updateScores runs once per tile, so a pair earns two points and two rocket launches.
	 */
	private void handleMatchingSquares() {
		currentSelectedMatchingSpriteA.moveTo(currentSelectedMatchingSpriteA.getX(), currentSelectedMatchingSpriteA.getY(), 0, null, 1000, false, true);
		currentSelectedMatchingSpriteA.moveTo((float)(getWidth() + Math.random() * getWidth()), (float)(getHeight() + Math.random() * getHeight()), 0, null, 1000, false, false);

		currentSelectedMatchingSpriteB.moveTo(currentSelectedMatchingSpriteA.getX(), currentSelectedMatchingSpriteA.getY(), 0, null, 1000, false, true);
		currentSelectedMatchingSpriteB.moveTo((float)(getWidth() + Math.random() * getWidth()), (float)(getHeight() + Math.random() * getHeight()), 0, null, 1000, false, false);
		
		currentSelectedMatchingSpriteA = null;
		currentSelectedMatchingSpriteB = null;
		
		updateScores();
		updateScores();
	}
	
	/**
	 * Tapping the already selected A again does nothing. Values are compared with equals, so
	 * matching is by value, not by reference. Either outcome clears the selection for the next
	 * pair.
	 */
	private void handleMatchingGameTouch(IntegerSprite sprite) {
		if (currentSelectedMatchingSpriteA == null) {
			resetSpritePaint();
			currentSelectedMatchingSpriteA = sprite;
			currentSelectedMatchingSpriteA.setBackgroundPaint(matchingPaint);
		} else if (currentSelectedMatchingSpriteA != sprite) {
			currentSelectedMatchingSpriteB = sprite;
			currentSelectedMatchingSpriteB.setBackgroundPaint(matchingPaint);
			
			if (currentSelectedMatchingSpriteA.getValue().equals(currentSelectedMatchingSpriteB.getValue())) {
				handleMatchingSquares();
			} else {
				incorrectChose(currentSelectedMatchingSpriteA);
				incorrectChose(currentSelectedMatchingSpriteB);
			}
			
			currentSelectedMatchingSpriteA = null;
			currentSelectedMatchingSpriteB = null;
		}
	}
	
	/**
	 * Only the first rocket for which isMarkedEnabled is true is sent, because of the break. It
	 * flies from where it is to x = 0 at the score sprite's height over 1500, and on arrival
	 * onEndAction adds the bonus point and sound.
	 */
	private void updateScores() {
		synchronized (mutex) {
			playSound(R.raw.correct);
			addScore(1);
			
			for (RocketSprite rocketSprite : rocketSpriteList) {
				if (!rocketSprite.isMarkedEnabled()) continue;
				
				final MovementInfo mInfo = new MovementInfo(0, getScoreSprite().getY(), 180, rocketBitmap, false, 1500);
				mInfo.startMoveTime = System.currentTimeMillis();
				mInfo.startX = rocketSprite.getX();
				mInfo.startY = rocketSprite.getY();
				mInfo.startTheta = rocketSprite.getAngle();
				mInfo.startBitmap = rocketBitmap;
				mInfo.endAction = new MovementInfo.EndAction() {
					@Override
					public void onEndAction() {
						addScore(1);
						playSound(R.raw.bonus);
					}
				};
								
				rocketSprite.setMovementInfo(mInfo);
				break;
			}
		}
	}
	
	private void incorrectChose(IntegerSprite sprite) {
		synchronized (mutex) {
			// Replaces the expression text with its value, so the player sees what the tile was
			// worth.
			sprite.setText(sprite.getValue().toString());
			sprite.setBackgroundPaint(wrongAnswerPaint);
			playSound(R.raw.wrong);
			
			timePenalty(10000);
			
			// Crashes at most one rocket per wrong tile, which means a failed pair in MATCHING
			// mode can crash two.
			for (RocketSprite rocketSprite : rocketSpriteList) {
				if (rocketSprite.isMarkedEnabled()) {
					rocketSprite.crash();
					break;
				}
			}
		}
	}
	
	/**
	 * The cast holds for every sprite this class adds with addSprite, since both builders add only
	 * IntegerSprite. Rockets live in rocketSpriteList instead.
	 */
	private void resetSpritePaint() {
		for (int i = 0; i < getSpriteCount(); i++) {
			final IntegerSprite iSprite = (IntegerSprite)getSprite(i);
			iSprite.resetSpriteBackgroundPaint();
		}
	}
	
	/**
	 * Skips the tile itself and any tile not marked enabled. The comparison is strict, so ties
	 * count as lowest: with values 3, 3 and 5, either 3 is accepted.
	 */
	private boolean isLowestValue(IntegerSprite sprite) {
		final int spriteValue = sprite.getValue();

		for (int i = 0; i < getSpriteCount(); i++) {
			final IntegerSprite iSprite = (IntegerSprite)getSprite(i);
			if (iSprite == sprite) continue;
			if (!iSprite.isMarkedEnabled()) continue;
			
			if (iSprite.getValue() < spriteValue) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Mirrors isLowestValue. Ties count as highest, so with values 7, 7 and 2, either 7 is
	 * accepted.
	 */
	private boolean isHighestValue(IntegerSprite sprite) {
		final int spriteValue = sprite.getValue();

		for (int i = 0; i < getSpriteCount(); i++) {
			final IntegerSprite iSprite = (IntegerSprite)getSprite(i);
			if (iSprite == sprite) continue;
			if (!iSprite.isMarkedEnabled()) continue;
			
			if (iSprite.getValue() > spriteValue) {
				return false;
			}
		}
		
		return true;
	}

    protected boolean onTouchDown(MotionEvent event, float tx, float ty, int pid) {
    	// The base class gets the touch first; processTouchEvent runs only if the base class did
    	// not handle it.
    	return super.onTouchDown(event, tx, ty, pid) ? true : processTouchEvent(tx, ty);
    }
    
    protected boolean onTouchUp(MotionEvent event, float tx, float ty, int pid) {
		return true;
    }

    protected boolean onTouchMove(MotionEvent event) {
		return true;
    }

	@Override
	protected void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		
		synchronized (mutex) {
			if (background != null) {
				// The integer division happens before the negation and the float conversion. A
				// 1000-wide bitmap in an 800-wide view gives dx = -100, which centres the bitmap.
				// A 600-wide bitmap would give +100, which the clamp below turns into 0, pinning
				// the bitmap to the left edge.
				float dx = -(background.getWidth() - getWidth()) / 2;
				float dy = -(background.getHeight() - getHeight()) / 2;
				
				if (dx > 0) {
					dx = 0;
				}

				if (dy > 0) {
					dy = 0;
				}
				
				canvas.drawBitmap(background, dx, dy, null);
			}
			
			for (RocketSprite rocketSprite : rocketSpriteList) {
				if (rocketSprite.isEnabled()) {
					rocketSprite.draw(canvas);
				}
			}
		}
	}
	
	/**
	 * Draws from 0 to maxNumber - 1, where maxNumber = 12 + getLevelFactor() / 6. For non-Easy
	 * level 9, the factor is 18, so maxNumber is 15. The separate sets A and B keep a and b
	 * distinct within each set, but values can still tie, for example 2+3 and 3+2.
	 */
	private int getNextSuggestedNumber(Set<Integer> usedValueSet) {
		final int levelFactor = getLevelFactor();
		final int maxNumber = 12 + levelFactor / 6; 
		int suggestedNumber = (int)(Math.random() * maxNumber);
		
		if (!usedValueSet.contains(suggestedNumber)) {
			usedValueSet.add(suggestedNumber);
		} else {
			suggestedNumber = findNext(usedValueSet, suggestedNumber, maxNumber);
			usedValueSet.add(suggestedNumber);
		}
		
		return suggestedNumber;
	}
	
	/**
	 * Searches downward first, then upward through maxNumber itself, so a result can equal
	 * maxNumber. If every value is used, the suggestion comes back as a duplicate.
	 */
	private int findNext(Set<Integer> usedValueSet, int suggestedNumber, int maxNumber) {
		for (int i = suggestedNumber; i >= 0; i--) {
			if (!usedValueSet.contains(i)) {
				return i;
			}
		}

		for (int i = suggestedNumber; i <= maxNumber; i++) {
			if (!usedValueSet.contains(i)) {
				return i;
			}
		}
		
		return suggestedNumber;
	}
	
	/**
	 * Easy returns null. Both builders call this only on their non-Easy branch.
	 */
	private char[] getLevelOperators() {
		final char operators[];
		
		if (getOptions().contains("Easy")) {
			operators = null;
		} else if (getOptions().contains("Hard")) {
			operators = new char[] {'+', '-', '*', '/'};
		} else {
			operators = new char[] {'+', '-'};
		}	
		
		return operators;
	}
	
	private int getLevelFactor() {
		return getOptions().contains("Easy") ? getLevel() : getLevel() * 2;
	}
	
	/**
	 * Subtraction puts the larger number first, so the value is never negative. Division shows a*b
	 * / b with value a, and a zero b is raised to 1 first. For example, a = 4 and b = 3 give
	 * "12/3" with value 4.
	 */
	private IntegerSprite createEquationSprite(char[] operations, int a, int b) {
		int val;
		String text;
		final char operator = operations[(int)(Math.random() * operations.length * 2) % operations.length];
		
		switch (operator) {
			case '+':
				text = a + "+" + b;
				val = a + b;
				break;
			case '-':
				if (a > b) {
					text = a + "-" + b; 
					val = a - b;
				} else {
					text = b + "-" + a;
					val = b - a;
				}
				break;
			case '*':
				text = a + "*" + b;
				val = a * b;
				break;
			default:
				if (b == 0) {					
					b++;
				}
				text = a * b + "/" + b;
				val = a;
				break;
		}
		
		final IntegerSprite sprite = createSprite(val);
		sprite.setText(text);
		return sprite;
	}
	
	private IntegerSprite createSprite(int number) {
		final IntegerSprite sprite = new IntegerSprite(number);
		// All tiles share one size. In a 4-column grid with width/5 spacing, tiles width/6 wide
		// leave a gap of width/30 between them.
		sprite.setSize(getWidth() / 6, getHeight() / 5);
		return sprite;
	}
	
	private IntegerSprite createMatchingSprite(int target, String text) {
		final IntegerSprite sprite = createSprite(target);
		sprite.setText(text);
		return sprite;
	}
	
	/**
	 * Counts with isEnabled, not isMarkedEnabled, and updateGraphics uses this count to decide
	 * that a level is finished.
	 */
	public int getEnabledRocketCount() {
		synchronized (mutex) {
			int rocketCount = 0;
			
			for (RocketSprite rocketSprite : rocketSpriteList) {
				if (rocketSprite.isEnabled()) {
					rocketCount++;
				}
			}
			
			return rocketCount;
		}
	}

}
