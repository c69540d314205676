/*
 * Holds the contact point's drawable and its position, kept as floats although the constructor
 * takes whole pixels.
 */
package com.quasadex.game.soccer.objects;

import android.graphics.drawable.Drawable;

/**
 * The point where the foot meets the ball.
 */
public class Dot {

    public Drawable d;
    public float x, y;

    public Dot(Drawable drawable, int x, int y) {
        d = drawable;
        this.x = x;
        this.y = y;
    }
}
