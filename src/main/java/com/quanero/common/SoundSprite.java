package com.quanero.common;

import android.graphics.Bitmap;

/**
 * The sound toggle; its value is whether sound is on, and its bitmap shows that state.
 */
public class SoundSprite extends Sprite<Boolean> {
    private final Bitmap soundOnBitmap = GfxUtil.loadSoundOnBitmap();
    private final Bitmap soundOffBitmap = GfxUtil.loadSoundOffBitmap();

    public SoundSprite(boolean enabled) {
        setSoundEnabled(enabled);
    }

    public boolean isSoundEnabled() {
        return getValue();
    }

    public void setSoundEnabled(boolean enabled) {
        setValue(enabled);
        setBitmap(enabled ? soundOnBitmap : soundOffBitmap);
    }
}
