/*
 * Checks that the game starts and draws, that it goes on after the player leaves and returns, and
 * that an alert dialog shows. Native graphics mode makes Robolectric paint real pixels into the
 * bitmap read back here.
 */
package com.quasadex.game.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.quasadex.game.soccer.activities.MenuActivity;
import com.quasadex.game.soccer.gears.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void playStartsTheGameWhosePlayFieldDrawsFrames() {
        Game game = Game.play(0);
        assertTrue(game.frames(3));
        // the day stadium's green, and the ball, white, resting at the bottom centre
        assertEquals(Color.rgb(56, 142, 60), game.holder.bitmap.getPixel(20, 300));
        assertEquals(Color.WHITE, game.holder.bitmap.getPixel(400, 440));
    }

    @Test
    public void theGameGoesOnWhenThePlayerComesBack() {
        Game game = Game.play(1);
        // After leaving and coming back, a plain kick still scores, so the game carries on from
        // where it was.
        game.leaveAndComeBack();
        assertEquals(Game.GOAL, game.outcomeOf(null, 0));
    }

    @Test
    public void anAlertShows() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Utils.showAlertDialog(menu, "Soccer", "Hello");
        // The dialog built by Utils.showAlertDialog is found through Robolectric's record of the
        // latest alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
