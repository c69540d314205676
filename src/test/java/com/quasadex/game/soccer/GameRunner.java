/*
 * Runs one short scripted session and saves two screenshots: the menu drawn from its decor view,
 * then the play field after 30 frames, a lift, a two-tap shot and 40 more frames. It then steps
 * frames until 3 seconds after the game was built, or until the loop stops, and prints the score
 * read from the game thread.
 */
package com.quasadex.game.soccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.quasadex.game.soccer.activities.MenuActivity;

/**
 * Starts the game under Robolectric: `mvn test -Dtest=GameRunner`. It opens the menu, presses
 * Play, supplies the surface, lets the game loop run for a few seconds with one kick, and saves
 * target/menu.png and target/play-field.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {

    @Test
    public void run() throws IOException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View root = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which setup has already laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        save(screen, "target/menu.png");

        Game game = new Game(menu, R.id.play);
        // The deadline starts once the game is built, so the 70 scripted frames count toward the 3
        // seconds.
        long end = System.currentTimeMillis() + 3000;
        game.frames(30);
        // A touch at 425 on the selector lifts the ball by 10.
        game.lift(425);
        game.shoot();
        game.frames(40);
        save(game.holder.bitmap, "target/play-field.png");
        while (System.currentTimeMillis() < end && game.frames(1)) {
        }
        System.out.println("Saved target/menu.png and target/play-field.png; score " + game.i("score"));
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality 100 is ignored; the path is relative to the working
            // directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
