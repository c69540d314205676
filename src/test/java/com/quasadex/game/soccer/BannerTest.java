/*
 * Checks the menu's banners in two cases. With a local HTTP server serving stubs/bans on port
 * 8765, a single ImageDownloader fetch and the menu's own startup both cache the images, and the
 * first game frame shows them. With no server, nothing is cached and the built-in banners show.
 * Each test reads the same three pixels from a frame drawn by a Game started from the menu.
 */
package com.quasadex.game.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.quasadex.game.soccer.activities.MenuActivity;
import com.quasadex.game.soccer.gears.Cache;
import com.quasadex.game.soccer.gears.ImageDownloader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {

    @Test
    public void servedBannersAreCachedAndDrawn() throws Exception {
        // the banner stand-in, served as the README says
        Process server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", new File("stubs/bans").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for up to 10 seconds until the server accepts a connection.
        try {
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
            // a banner fetched on its own is ready to draw when its listener hears of it
            Drawable[] fetched = new Drawable[1];
            ImageDownloader ban3 = new ImageDownloader(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:8765/Ban3.png", "ban3", 480, 50);
            // A one-cell array lets the lambda store the drawable, since it can't assign a local
            // variable.
            ban3.setOnUpdateListener(sender -> fetched[0] = sender.getDrawable());
            ban3.download();
            // Waits up to 5 seconds for the download to finish.
            for (int i = 0; i < 50 && !ban3.isLoaded(); i++) {
                Thread.sleep(100);
            }
            // Idling the main looper runs any callback posted there before fetched[0] is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The drawable's bounds take the 480 width asked for in the constructor.
            assertEquals(480, fetched[0].getBounds().width());
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            // Each step idles the main looper so that work the downloads post there runs; the wait
            // lasts about 10 seconds at most.
            for (int i = 0; i < 100 && !cached(menu, "ban1", "ban2", "ban3", "rotate"); i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(cached(menu, "ban1", "ban2", "ban3", "rotate"));
            assertEquals(1, Cache.readBytes(menu, "rotate")[0]);
            Bitmap frame = frame(menu);
            // The same three points give other colours in the test without a server, so these show
            // that the served images replaced the built-in ones.
            assertEquals(Color.rgb(123, 31, 162), frame.getPixel(100, 210));
            assertEquals(Color.rgb(0, 188, 212), frame.getPixel(240, 210));
            assertEquals(Color.rgb(233, 30, 99), frame.getPixel(700, 210));
        } finally {
            // waitFor after destroy lets the server exit and free the port before anything else
            // runs.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void withNothingServedTheBuiltInBannersStay() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The half-second sleep gives a download attempt time to fail before the looper is idled
        // and the cache is read.
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached(menu, "ban1"));
        Bitmap frame = frame(menu);
        assertEquals(Color.rgb(198, 40, 40), frame.getPixel(100, 210));
        assertEquals(Color.rgb(21, 101, 192), frame.getPixel(240, 210));
        assertEquals(Color.rgb(249, 168, 37), frame.getPixel(700, 210));
    }

    private static Bitmap frame(MenuActivity menu) {
        // Pressing Play starts a game; one frame fills the holder's bitmap.
        Game game = new Game(menu, R.id.play);
        game.frames(1);
        return game.holder.bitmap;
    }

    private static boolean cached(MenuActivity menu, String... names) {
        for (String name : names) {
            if (!Cache.isExist(menu, name)) {
                return false;
            }
        }
        return true;
    }

    private static boolean listening() {
        // Any failure to connect, refusal included, means the server is not listening yet;
        // try-with-resources closes the socket at once.
        try (Socket s = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
