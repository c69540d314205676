/*
 * Places the ball selector against the screen's bottom-right corner and tests whether a touch
 * falls on it.
 */
package com.quasadex.game.soccer.objects;

import android.graphics.drawable.Drawable;

import com.quasadex.game.soccer.gears.Utils;

/**
 * The big ball in the bottom-right corner, on which the player picks where the foot meets the
 * ball. It is drawn from (x - di - M, y - di) to (x - M, y): x is the screen's right edge and y the
 * selector's bottom edge, as doScroll measures its touches from them.
 */
public class BallSelector {

    // margin between the selector and the screen's edges
    public static int M;

    public Drawable d;
    public int di, x, y;

    public BallSelector(int screenWidth, int screenHeight, Drawable drawable, int diameter) {
        // M is static, so each new selector sets it again for every reader.
        M = Utils.dpi(10);
        d = drawable;
        di = diameter;
        x = screenWidth;
        y = screenHeight - M;
    }

    public boolean isSelected(int px, int py) {
        // Edges count as inside. With M 10 and di 100 on an 800 by 480 screen, y is 470, and
        // touches from x 690 to 790 and y 370 to 470 select it.
        return px >= x - M - di && px <= x - M && py >= y - di && py <= y;
    }
}
