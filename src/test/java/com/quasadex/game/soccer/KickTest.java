/*
 * Checks how a kick ends and which obstacles stop the ball, on an 800 by 480 dp landscape screen.
 * The first test plays whole kicks through the Game helper and reads the score and lives after
 * each one. The other two build a goal, wall, keeper and target directly and probe points one
 * pixel either side of each edge.
 */
package com.quasadex.game.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.quasadex.game.soccer.gears.Utils;
import com.quasadex.game.soccer.objects.Goal;
import com.quasadex.game.soccer.objects.GoalKeeper;
import com.quasadex.game.soccer.objects.Target;
import com.quasadex.game.soccer.objects.Wall;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
public class KickTest {

    @Test
    public void kicksScoreOrCostALife() {
        Game open = Game.play(1); // no wall, no keeper
        // A plain kick in an empty level scores, and the score is already counted before next() is
        // called.
        assertEquals(Game.GOAL, open.outcomeOf(null, 0));
        assertEquals(1, open.i("score"));
        open.next();
        assertEquals(Game.FAIL, open.outcomeOf(548f, 0));
        open.next();
        // Each failed kick costs one life: 2 after the miss, 1 after the post.
        assertEquals(2, open.i("life"));
        assertEquals(Game.POTEAU, open.outcomeOf(506f, 0));
        open.next();
        assertEquals(1, open.i("life"));

        Game keeper = Game.play(3);
        assertEquals(Game.STOPPED, keeper.outcomeOf(null, 0));
        keeper.next();
        assertEquals(2, keeper.i("life"));

        Game wall = Game.play(5); // a wall in front of the keeper
        assertEquals(Game.WALL, wall.outcomeOf(null, 0));
        wall.next();
        assertEquals(2, wall.i("life"));
        // lifted over the wall and the keeper, under the bar
        assertEquals(Game.GOAL, wall.outcomeOf(null, 425));
        assertEquals(1, wall.i("score"));
    }

    @Test
    public void goalMouthPostsAndBar() {
        Utils.dpi(Robolectric.buildActivity(Activity.class).setup().get());
        // Posts are centred on x 250 and 550 and the bar on y 140, all 12 thick, with the ground
        // at 240. So the right post covers 544 to 556 and the bar 134 to 146, and isGoal holds
        // only inside them. The checks are static, so they rely on what the constructor sets.
        new Goal(null, 400, 240); // 300 wide, 100 high, posts and bar 12 thick
        assertTrue(Goal.isGoal(400, 200));
        assertTrue(Goal.isGoal(543, 147));
        assertFalse(Goal.isGoal(544, 200));
        assertFalse(Goal.isGoal(400, 146));
        assertFalse(Goal.isGoal(400, 241));
        assertTrue(Goal.isPoteau(556, 200));
        assertTrue(Goal.isPoteau(244, 134));
        assertFalse(Goal.isPoteau(557, 200));
        assertFalse(Goal.isPoteau(543, 200));
        assertTrue(Goal.isPoteau(400, 146));
        assertFalse(Goal.isPoteau(400, 147));
        assertFalse(Goal.isPoteau(400, 133));
    }

    @Test
    public void wallKeeperAndTargetStopOnlyWhatMeetsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.dpi(activity);
        // The wall covers x 378 to 421 and y 253 down to its feet at 312; with nbp at 0 it stops
        // nothing.
        Wall wall = new Wall(2, 400, 70, 480); // feet at 312, 60 high, 44 wide
        assertTrue(wall.isStopped(421, 253));
        assertFalse(wall.isStopped(422, 300));
        assertFalse(wall.isStopped(400, 252));
        wall.nbp = 0;
        assertFalse(wall.isStopped(400, 300));

        GoalKeeper keeper = new GoalKeeper(activity, 400, 260, null); // 24 wide, 70 high
        // pos and move are static and are set on the class after construction; standing, the
        // keeper covers x 388 to 412 and y 190 to 260.
        GoalKeeper.pos = -1;
        assertTrue(keeper.isStopped(412, 190));
        assertFalse(keeper.isStopped(413, 200));
        assertFalse(keeper.isStopped(400, 189));
        // at the end of a low dive he lies along the ground
        GoalKeeper.pos = 2;
        GoalKeeper.move = 1;
        assertTrue(keeper.isStopped(448, 250));
        assertFalse(keeper.isStopped(400, 231));

        Target target = new Target(activity, 400, 240, null); // 40 by 40
        assertTrue(target.isHit(420, 200));
        assertFalse(target.isHit(421, 220));
        assertFalse(target.isHit(400, 199));
        assertFalse(target.isHit(400, 241));
    }
}
