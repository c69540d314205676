/*
 * Checks how levels advance: training's five help steps, the jump from level 25 past the time
 * attack to the Moon, the time attack's clock, and the Moon's lower gravity. Games are driven
 * frame by frame through the Game helper. Where a level's rules would get in the way, the test
 * reaches into the game thread's objects by field name and changes them in place.
 */
package com.quasadex.game.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.quasadex.game.soccer.activities.MenuActivity;
import com.quasadex.game.soccer.gears.TimeAttacker;
import com.quasadex.game.soccer.levels.Level;
import com.quasadex.game.soccer.profiles.ProfileManager;

import leaderboard.OnlineLeaderboard;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
public class LevelTest {

    @Test
    public void trainingShowsEachHelpStepAndClearsAfterFiveGoals() {
        Game game = Game.play(0);
        TextView help = game.activity.findViewById(R.id.help);
        int[] steps = { R.string.help_shoot, R.string.help_power, R.string.help_effect, R.string.help_wind,
                R.string.help_ta };
        // One help text shows per goal, in this order, so the fifth goal ends training and raises
        // the profile to level 1.
        for (int step : steps) {
            game.frames(1);
            assertEquals(View.VISIBLE, help.getVisibility());
            assertEquals(game.activity.getString(step), help.getText().toString());
            // lifted, over the wall of the effect step
            assertEquals(Game.GOAL, game.outcomeOf(null, 425));
            game.next();
        }
        assertEquals(1, ProfileManager.profil.level);
        assertTrue(shadowOf(game.activity).getNextStartedActivity().getBooleanExtra("up", false));
    }

    @Test
    public void clearingLevel25UnlocksTheMoonPastTheTimeAttack() {
        Game game = Game.play(25);
        Level level = (Level) Game.get(game.thread, "mLevel");
        // With one required goal, no wall and no keeper, the single plain kick below clears level
        // 25, and the profile jumps to 27, not 26.
        level.requiredScore = 1;
        level.nWall = 0;
        level.showGoalKeeper = false;
        assertEquals(Game.GOAL, game.outcomeOf(null, 0));
        game.next();
        assertEquals(27, ProfileManager.profil.level);
    }

    @Test
    public void timeAttackClockGainsForGoalsLosesForBallsAndEndsTheGameAtZero() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Game game = new Game(menu, R.id.time_attack);
        TimeAttacker clock = (TimeAttacker) Game.get(game.thread, "timeAttacker");
        clock.isStarted = false; // the test's own clock: only the game's rules move it
        int start = clock.time;
        assertEquals(Game.GOAL, game.outcomeOf(null, 425));
        // A goal adds 5 seconds and a miss takes 5 away, so after one of each the clock is back at
        // its start.
        assertEquals(start + 5, clock.time);
        game.next();
        assertEquals(Game.FAIL, game.outcomeOf(200f, 0));
        game.next();
        assertEquals(start, clock.time);
        // With 3 seconds left a miss ends the game and the clock stops at 0 rather than going
        // below it, after which frames() reports false.
        clock.time = 3;
        assertEquals(Game.FAIL, game.outcomeOf(200f, 0));
        game.next();
        assertEquals(Game.GAME_OVER, game.mode());
        assertEquals(0, clock.time);
        assertFalse(game.frames(1));
        // the score goes to the time attack's board and is the profile's new best
        assertEquals(1, (int) OnlineLeaderboard.scores(1).get(0));
        assertEquals(1, ProfileManager.profil.bestScore);
        // A tap on the game-over screen starts the score screen, marked with ta and given the
        // score of 1 from the one goal.
        game.tap(400, 240);
        Intent score = shadowOf(game.activity).getNextStartedActivity();
        assertTrue(score.getBooleanExtra("ta", false));
        assertEquals(1, score.getIntExtra("score", -1));
    }

    @Test
    public void onTheMoonLiftedBallsDropLess() {
        Game moon = Game.play(27);
        moon.frames(1);
        TextView help = moon.activity.findViewById(R.id.help);
        assertEquals("Gravity on the Moon is much lower than it is on Earth", help.getText().toString());
        Game earth = Game.play(1);
        double[] y = new double[2];
        Game[] games = { moon, earth };
        // Both balls are lifted with 425 and shot after the same first frame, then read after 20
        // more frames.
        for (int i = 0; i < 2; i++) {
            games[i].frames(1);
            games[i].lift(425);
            games[i].shoot();
            games[i].frames(20);
            y[i] = (Double) Game.get(games[i].thread, "ballY");
        }
        // Equal depth shows both balls have travelled as far toward the goal, so the Moon ball
        // being more than 15 higher on screen (a smaller y) comes from its gravity alone.
        assertEquals(40.0, (Double) Game.get(moon.thread, "ballDepth"), 0);
        assertEquals(40.0, (Double) Game.get(earth.thread, "ballDepth"), 0);
        assertTrue(y[0] < y[1] - 15);
    }
}
