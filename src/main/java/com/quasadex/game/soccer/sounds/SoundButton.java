/*
 * Draws the sound button in its current state and tests touches on it. isOn starts as the opposite
 * of SoundManager's mute flag and does not follow later changes to that flag on its own.
 */
package com.quasadex.game.soccer.sounds;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.gears.Utils;

/**
 * The sound's on/off button, centred on (x, y).
 */
public class SoundButton {

    public int x, y, w, h;
    public boolean isOn;
    private Drawable on, off;

    public SoundButton(Context context, int x, int y) {
        this.x = x;
        this.y = y;
        w = Utils.dpi(24);
        h = Utils.dpi(24);
        on = context.getResources().getDrawable(R.drawable.son_on);
        off = context.getResources().getDrawable(R.drawable.son_off);
        isOn = !SoundManager.isMute();
    }

    public Drawable getD() {
        return isOn ? on : off;
    }

    public boolean isSelected(float px, float py) {
        // The box is w by h, centred on (x, y); w / 2 is integer division, so 24 gives 12 on each
        // side, edges inclusive.
        return Math.abs(px - x) <= w / 2 && Math.abs(py - y) <= h / 2;
    }
}
