/*
 * Starts the game by showing a StandardPlayMenuView that wraps a new MathsGameView as the first
 * view.
 */
package com.quanero.mathsgame;

import android.view.SurfaceView;

import com.quanero.common.BaseActivity;
import com.quanero.common.StandardPlayMenuView;

public class MathsGameActivity extends BaseActivity {
	@Override
	protected SurfaceView createInitialView() {
		return new StandardPlayMenuView(this, new MathsGameView(this));
	}

}
