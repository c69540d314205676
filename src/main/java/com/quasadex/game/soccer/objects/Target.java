/*
 * Holds the targets mode's target and tests whether the ball hits it.
 */
package com.quasadex.game.soccer.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quasadex.game.soccer.gears.Utils;

/**
 * The target of the targets mode, drawn above (x, y); it moves across the goal.
 */
public class Target {

    public static int WIDTH, HEIGHT;

    public Drawable d;
    public int x, y;
    public boolean moveRight = true;

    public Target(Context context, int x, int y, Drawable drawable) {
        d = drawable;
        this.x = x;
        this.y = y;
        // The size is static, so every new target sets it again for all targets.
        WIDTH = Utils.dpi(40);
        HEIGHT = Utils.dpi(40);
    }

    public boolean isHit(int ballX, double ballY) {
        // Edges count: the ball's x must be within WIDTH / 2 of x, and its y between y - HEIGHT
        // and y.
        return Math.abs(ballX - x) <= WIDTH / 2 && ballY >= y - HEIGHT && ballY <= y;
    }
}
