/*
 * Describes one level and lays out each kick. The constructor fixes the mode, stadium, keeper,
 * wall size and required score from the index, and place() recomputes the ball, wind and wall
 * positions from the kick count. initialize must run before the Up methods, because place()
 * centres everything on the stored screen width, which is zero until then.
 */
package com.quasadex.game.soccer.levels;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.gears.Utils;

public class Level {

    private static final Stadium[] STADIUMS = { new Stadium(R.drawable.stade_jour, false),
            new Stadium(R.drawable.stade_nuit, false), new Stadium(R.drawable.stade_pluie, true) };

    public int index;
    public Stadium stadium;
    public int wallId = R.drawable.mur;
    // the kick: the ball's x, the goal's and the wall's centres, the wall's players, the arrow's power
    public int x, cX, xWall, nWall, power = 5;
    public float angle;
    // a larger gravity value makes lifted balls drop less
    public int wind, gravity = 100;
    // requiredScore -1 is never reached
    public int life = 3, time = 60, requiredScore = 3;
    // 0 to 4 pick the training's help; 5 shows none
    public int trainLevel = 5;
    public int targetSpeed;
    public boolean isTrain, isTimeAttackMode, isTargetsMode, isTargetMoving, showGoalKeeper, movingGoalKeeper, isPlanet;

    /**
     * kick counts the kicks taken in this level; it drives the ball's side, the wind's sign and
     * the time attack's stadium.
     */
    private int screenWidth, kick;

    public Level(int index) {
        this.index = index;
        // Index 4 gives 4 % 3 = 1, the night stadium; the Moon replaces this below, and
        // timeAttackUp later cycles it by kick.
        stadium = STADIUMS[index % STADIUMS.length];
        if (index == 0) {
            isTrain = true;
            trainLevel = 0;
            requiredScore = 5;
        } else if (index == LevelManager.levelTimeAttack) {
            isTimeAttackMode = true;
            requiredScore = -1;
            nWall = 2;
            showGoalKeeper = true;
        } else if (index == LevelManager.levelMoon) {
            isPlanet = true;
            stadium = new Stadium(R.drawable.lune, false);
            gravity = 300;
            requiredScore = 5;
            nWall = 4;
            showGoalKeeper = true;
            movingGoalKeeper = true;
        } else if (index == LevelManager.levelTargets) {
            isTargetsMode = true;
            isTimeAttackMode = true;
            isTargetMoving = true;
            targetSpeed = Utils.dpi(2);
            requiredScore = -1;
        } else {
            // Levels 1 to 9 need 3 goals, 10 to 19 need 4 and 20 to 25 need 5; the wall starts at
            // level 5 with 5 / 4 + 1 = 2 players and reaches its cap of 6 at level 20.
            requiredScore = 3 + index / 10;
            nWall = index < 5 ? 0 : Math.min(index / 4 + 1, 6);
            showGoalKeeper = index >= 3;
            movingGoalKeeper = index >= 10;
        }
    }

    public void initialize(int screenWidth) {
        this.screenWidth = screenWidth;
        place();
    }

    // the next kick of the same level
    public void Up() {
        kick++;
        place();
    }

    public void trainUp() {
        trainLevel++;
        place();
    }

    public void timeAttackUp() {
        kick++;
        // Kick 1 gives the night stadium, kick 2 the rainy one and kick 3 the day one again.
        stadium = STADIUMS[kick % STADIUMS.length];
        place();
    }

    private void place() {
        cX = screenWidth / 2;
        x = cX;
        // from level 20 on the ball is placed in turn in the middle, to the right and to the left
        if (index >= 20 && !isTargetsMode) {
            // Kick 0 gives (1 % 3 - 1) = 0, kick 1 gives +1 and kick 2 gives -1, times dpi(120);
            // the time attack and the Moon pass this test too.
            x += ((kick + 1) % 3 - 1) * Utils.dpi(120);
        }
        if (index >= 15 && index <= LevelManager.levelTimeAttack) {
            // Covers levels 15 to 25 and the time attack, but not the Moon or the targets. Level
            // 15 gives a wind of 2, then -2; the time attack gives 7, then -7, as integer division
            // truncates toward zero.
            wind = (kick % 2 == 0 ? 1 : -1) * (index - 11) / 2;
        }
        // The training's settings override the above on every call, so trainUp to step 2 raises a
        // wall of 2 and step 3 brings a wind of 4.
        if (isTrain) {
            nWall = trainLevel == 2 ? 2 : 0;
            wind = trainLevel == 3 ? 4 : 0;
        }
        // the wall stands on the line from the ball to the goal's centre, at 7/10 of the way
        xWall = x + (cX - x) * 7 / 10;
    }
}
