/*
 * Holds the ball's drawable and its size; is is final, so the starting size stays available while
 * s changes.
 */
package com.quasadex.game.soccer.objects;

import android.graphics.drawable.Drawable;

public class Ball {

    public Drawable d;
    // s is the size now (it shrinks with depth), is the size at the start
    public int s;
    public final int is;

    public Ball(Drawable drawable, int size) {
        d = drawable;
        s = size;
        is = size;
    }
}
