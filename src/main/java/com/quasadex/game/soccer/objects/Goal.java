/*
 * Constructing a goal sets its size and place in static fields, so the static hit tests use
 * whichever goal was built last and read zeros before any is built. isGoal and isPoteau share no
 * point: the mouth's edge values go to the woodwork.
 */
package com.quasadex.game.soccer.objects;

import android.graphics.drawable.Drawable;

import com.quasadex.game.soccer.gears.Utils;

/**
 * The goal, drawn from (centerX - WIDTH / 2, bottomY - HEIGHT) to (centerX + WIDTH / 2, bottomY).
 * Z is its depth in the units of the ball's depth. The ball is given by its centre x and its top y.
 */
public class Goal {

    public static final int Z = 100;
    public static int centerX, bottomY, WIDTH, HEIGHT;
    // half the thickness of a post or of the bar
    private static int POST;

    public Drawable d;

    public Goal(Drawable drawable, int centerX, int bottomY) {
        d = drawable;
        Goal.centerX = centerX;
        Goal.bottomY = bottomY;
        WIDTH = Utils.dpi(300);
        HEIGHT = Utils.dpi(100);
        POST = Utils.dpi(6);
    }

    // inside the mouth, clear of the posts and the bar
    public static boolean isGoal(int x, double y) {
        // With centre 400, bottom 240, width 300, height 100 and POST 6, a goal needs |x - 400| <
        // 144 and 146 < y <= 240.
        return Math.abs(x - centerX) < WIDTH / 2 - POST && y > bottomY - HEIGHT + POST && y <= bottomY;
    }

    // on a post or on the bar
    public static boolean isPoteau(int x, double y) {
        int bar = bottomY - HEIGHT;
        // With the same numbers, a post covers |x - 400| from 144 to 156 with y from 134 to 240,
        // and the bar covers y from 134 to 146; the values 144 and 146, which isGoal excludes,
        // fall here.
        boolean onPost = Math.abs(Math.abs(x - centerX) - WIDTH / 2) <= POST && y >= bar - POST && y <= bottomY;
        boolean onBar = Math.abs(y - bar) <= POST && Math.abs(x - centerX) <= WIDTH / 2 + POST;
        return onPost || onBar;
    }

    // the top of a scored ball at rest on the goal's floor (the ball is about 14 dp across there)
    public static int getBottom() {
        return bottomY - Utils.dpi(14);
    }
}
