/*
 * Sizes and draws the keeper from his dive: the static pos and move, shared by every keeper,
 * choose the image and stretch the box that isStopped tests.
 */
package com.quasadex.game.soccer.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.gears.Utils;

/**
 * The keeper stands on his feet at (x, y). While he dives, pos is the dive's stage (0 to 2; -1
 * before the dive) and move its direction: 0 and 1 low to the left and to the right, 2 and 3 high.
 */
public class GoalKeeper {

    public static int pos = -1;
    public static int move;

    public int x, y;
    private Drawable standing, low, high;
    private int w, h;

    public GoalKeeper(Context context, int x, int y, Drawable drawable) {
        this.x = x;
        this.y = y;
        standing = drawable;
        low = context.getResources().getDrawable(R.drawable.goal_bas);
        high = context.getResources().getDrawable(R.drawable.goal_haut);
        w = Utils.dpi(24);
        h = Utils.dpi(70);
    }

    public Drawable getD() {
        if (pos < 0) {
            return standing;
        }
        return move < 2 ? low : high;
    }

    // a low dive stretches him along the ground, a high one stretches him up
    public int getW() {
        if (pos < 0) {
            return w;
        }
        // With w 24, a low dive gives 48, 72 and 96 for pos 0 to 2, and a high one gives 36, 48
        // and 60.
        return move < 2 ? w + (pos + 1) * w : w + (pos + 1) * w / 2;
    }

    public int getH() {
        if (pos < 0) {
            return h;
        }
        // With h 70, a low dive gives 56, 42 and 28, and a high one gives 78, 87 and 96, as
        // integer division drops the fractions.
        return move < 2 ? h - (pos + 1) * h / 5 : h + (pos + 1) * h / 8;
    }

    public boolean isStopped(int ballX, double ballY) {
        // The box stays centred on x and rises from his feet at y, so a dive widens it equally to
        // both sides, whatever move says.
        return Math.abs(ballX - x) <= getW() / 2 && ballY >= y - getH() && ballY <= y;
    }
}
