/*
 * Pairs a stadium's background drawable with whether it rains there; both are fixed once built.
 */
package com.quasadex.game.soccer.levels;

public class Stadium {

    public final int stadiumId;
    public final boolean isRaining;

    public Stadium(int stadiumId, boolean isRaining) {
        this.stadiumId = stadiumId;
        this.isRaining = isRaining;
    }
}
