/*
 * Holds the aiming arrow's drawable, position, size, angle and power. The drawable is loaded from
 * the resources each time an arrow is built, and only the power has a setter; the other public
 * fields are changed directly.
 */
package com.quasadex.game.soccer.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quasadex.game.soccer.R;

/**
 * The aiming arrow: a is its angle in degrees, p the power from 1 to 10.
 */
public class Arrow {

    public Drawable d;
    public float a;
    public int p, x, y, w, h;

    public Arrow(Context context, int power, int x, int y, int w, int h, float angle) {
        d = context.getResources().getDrawable(R.drawable.fleche);
        p = power;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        a = angle;
    }

    public void setP(int power) {
        p = power;
    }
}
