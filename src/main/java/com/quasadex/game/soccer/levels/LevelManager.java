/*
 * Numbers the levels and builds them: getLevel makes a new Level from currentLevel on every call,
 * so kick and training progress live only in the instance the caller keeps.
 */
package com.quasadex.game.soccer.levels;

/**
 * 0 is the training, 1 to 25 the campaign, then the time attack, the Moon (the campaign's last)
 * and the targets mode.
 */
public final class LevelManager {

    public static final int levelTimeAttack = 26;
    public static final int levelMoon = 27;
    public static final int levelTargets = 28;

    public static int currentLevel;

    public static Level getLevel() {
        return new Level(currentLevel);
    }
}
