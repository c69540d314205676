/*
 * Checks what a finished game leaves in the profile and on the score screen. A cleared level must
 * be picked up by the menu after the profile is dropped and read back. A targets game must send
 * its game-over score to its own board and show it as the best.
 */
package com.quasadex.game.soccer;

import static org.junit.Assert.assertEquals;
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

import com.quasadex.game.soccer.activities.DisplayScoreActivity;
import com.quasadex.game.soccer.activities.MenuActivity;
import com.quasadex.game.soccer.gears.TimeAttacker;
import com.quasadex.game.soccer.levels.LevelManager;
import com.quasadex.game.soccer.objects.Target;
import com.quasadex.game.soccer.profiles.ProfileManager;

import leaderboard.OnlineLeaderboard;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
public class ProfileTest {

    @Test
    public void aClearedLevelIsSavedReadBackAndShownOnTheScoreScreen() {
        Game game = Game.play(1);
        for (int goal = 0; goal < 3; goal++) {
            // Three plain goals clear level 1, and clearing it starts the score screen whose
            // intent is read below.
            assertEquals(Game.GOAL, game.outcomeOf(null, 0));
            game.next();
        }
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        DisplayScoreActivity score = Robolectric.buildActivity(DisplayScoreActivity.class, intent).setup().get();
        assertEquals("Score: 3", ((TextView) score.findViewById(R.id.score)).getText().toString());
        assertEquals(View.VISIBLE, score.findViewById(R.id.level_up).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.best_score).getVisibility());

        // Dropping the in-memory profile makes the menu's play button work from what was saved,
        // which must name level 2 as current.
        ProfileManager.profil = null;
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.play).performClick();
        assertEquals(2, LevelManager.currentLevel);
    }

    @Test
    public void aTargetsGameOverGoesToItsBoardAndShowsItsBest() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Game game = new Game(menu, R.id.targets);
        TimeAttacker clock = (TimeAttacker) Game.get(game.thread, "timeAttacker");
        clock.isStarted = false;
        int start = clock.time;
        game.frames(1);
        Target target = (Target) Game.get(game.thread, "mTarget");
        // the target comes back to the middle as the ball gets there
        while (target.moveRight || target.x > 500) {
            game.frames(1);
        }
        game.shoot();
        assertEquals(Game.GOAL, game.outcome());
        assertEquals(start + 5, clock.time);
        game.next();
        clock.time = 0;
        // At 0 seconds one frame is enough to end the game, which sends the score to board 2 and
        // sets the profile's targets best.
        game.frames(1);
        assertEquals(1, (int) OnlineLeaderboard.scores(2).get(0));
        assertEquals(1, ProfileManager.profil.bestScoreTargets);

        game.tap(400, 240);
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        DisplayScoreActivity score = Robolectric.buildActivity(DisplayScoreActivity.class, intent).setup().get();
        assertEquals("Best score: 1", ((TextView) score.findViewById(R.id.best_score)).getText().toString());
    }
}
