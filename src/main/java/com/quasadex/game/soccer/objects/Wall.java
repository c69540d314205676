/*
 * Places a wall of players on the floor at a given depth and tests whether it stops the ball.
 */
package com.quasadex.game.soccer.objects;

import com.quasadex.game.soccer.gears.Utils;

/**
 * nbp players side by side, centred on x, at depth z; y is their feet on the screen.
 */
public class Wall {

    public int nbp, x, y, z;
    // size of one player
    public final int WIDTH, HEIGHT;

    public Wall(int players, int x, int depth, int screenHeight) {
        nbp = players;
        this.x = x;
        z = depth;
        // the floor runs from the screen's bottom at depth 0 to its middle at the goal's depth
        y = screenHeight - screenHeight / 2 * depth / Goal.Z;
        WIDTH = Utils.dpi(22);
        HEIGHT = Utils.dpi(60);
    }

    public boolean isStopped(int ballX, double ballY) {
        // Only the wall's top bounds y, so any ball below it within the width is stopped. With 4
        // players 22 wide, |ballX - x| must be under 44; with no players, nothing is stopped.
        return Math.abs(ballX - x) < WIDTH * nbp / 2 && ballY > y - HEIGHT;
    }
}
