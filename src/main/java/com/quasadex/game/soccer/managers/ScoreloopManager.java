/*
 * Passes a board number and a score unchanged to OnlineLeaderboard.submit, with no checks of its
 * own.
 */
package com.quasadex.game.soccer.managers;

import leaderboard.OnlineLeaderboard;

/**
 * Hands the scores to the online leaderboard: board 1 is the time attack's, board 2 the targets'.
 */
public final class ScoreloopManager {

    public static void submitScore(int board, int score) {
        OnlineLeaderboard.submit(board, score);
    }
}
