/*
 * Drives a real GameActivity under Robolectric. The Surface shadow gives each SurfaceView a Holder
 * whose lockCanvas blocks until frames releases a permit, so the game thread draws exactly one
 * frame per permit into an 800 by 480 bitmap. A Game is built by pressing a menu button, which
 * sets the level, then starting the captured intent and feeding the surface callbacks. Gestures go
 * straight to the view's onTouchEvent, and game state is read by reflection from the view's thread
 * field.
 */
package com.quasadex.game.soccer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import com.quasadex.game.soccer.activities.GameActivity;
import com.quasadex.game.soccer.activities.MenuActivity;
import com.quasadex.game.soccer.profiles.ProfileManager;
import com.quasadex.game.soccer.views.PlayFieldView;

/**
 * Test side of a game: the menu starts it, this supplies the device's surface (a bitmap) and steps
 * the game loop frame by frame, plays the player's gestures and reads the game's state.
 */
public class Game {

    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        /**
         * Each shadowed view keeps one holder, so getHolder always returns the object whose bitmap
         * and semaphores the test uses.
         */
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    // lockCanvas waits for the frame that the test hands out
    public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        public final Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        /**
         * Both start at zero: the game thread waits on go in lockCanvas and releases done on
         * unlock, so the test and the thread move in lockstep.
         */
        private final Semaphore go = new Semaphore(0), done = new Semaphore(0);

        @Override
        public Canvas lockCanvas() {
            // The wait can't be interrupted; only a permit lets it go on, which is why
            // leaveAndComeBack releases many before the surface is destroyed.
            go.acquireUninterruptibly();
            // Each frame gets a new Canvas over the same bitmap, so the bitmap keeps the last
            // frame drawn.
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas c) {
            done.release();
        }
    }

    /**
     * These are compared with mode(), so they must equal the values the thread keeps in mMode.
     */
    public static final int SHOOT = 1, READY = 3, GOAL = 4, FAIL = 5, STOPPED = 8, WALL = 9, POTEAU = 10,
            GAME_OVER = 11;

    public final GameActivity activity;
    public final PlayFieldView view;
    public final Object thread;
    public final Holder holder;
    /**
     * Starts at the current uptime and moves on a second per gesture, so event times only grow.
     */
    private long time = SystemClock.uptimeMillis();

    // Play from the given unlocked level
    public static Game play(int level) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Set after setup because MenuActivity.onCreate replaces profil through
        // ProfileManager.load; the Play press then starts min(level, 27).
        ProfileManager.profil.level = level;
        return new Game(menu, R.id.play);
    }

    public Game(MenuActivity menu, int button) {
        // The click runs MenuActivity.onClick, which sets LevelManager.currentLevel and starts
        // GameActivity; the shadow keeps the intent and its "ta" extra instead of launching it.
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.play_field);
        // The cast holds only because the Surface shadow is installed through @Config.
        holder = (Holder) view.getHolder();
        thread = get(view, "thread");
        // The surface is created and then given its size, as on a device; 800 by 480 matches the
        // bitmap.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
    }

    // false once the loop has stopped
    public boolean frames(int n) {
        try {
            for (int i = 0; i < n; i++) {
                holder.go.release();
                // A frame not posted within 2 seconds counts as a stopped loop.
                if (!holder.done.tryAcquire(2, TimeUnit.SECONDS)) {
                    return false;
                }
            }
            return true;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            // The main looper is idled even when a wait fails, so work the frames posted there
            // still runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // the player leaves for the home screen and comes back: the surface goes and is made again
    public void leaveAndComeBack() {
        // The permits let a loop waiting in lockCanvas draw on and reach its stop, instead of
        // staying blocked while surfaceDestroyed runs.
        holder.go.release(1000); // frames run on until the loop stops
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceDestroyed(holder);
        }
        // Leftover permits are cleared so that each later release in frames again means exactly
        // one frame.
        holder.go.drainPermits();
        holder.done.drainPermits();
        // Only surfaceCreated is sent again; the size is not emitted a second time.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    public int mode() {
        // Reflection returns the int field boxed as an Integer.
        return (Integer) get(thread, "mMode");
    }

    public int i(String field) {
        // Number accepts any numeric field type, narrowed to int.
        return ((Number) get(thread, field)).intValue();
    }

    // aims at x (power 5; null keeps the straight shot), lifts the ball by liftY (0: on the
    // ground), shoots and runs the shot until its outcome
    public int outcomeOf(Float x, float liftY) {
        frames(1);
        if (x != null) {
            // A drag ending at height 332 gives power 5.
            aim(x, 332);
        }
        if (liftY > 0) {
            lift(liftY);
        }
        shoot();
        return outcome();
    }

    // runs the shot until its outcome
    public int outcome() {
        // Stops after 400 frames, when the mode leaves SHOOT, or when a frame times out; the loop
        // body is empty because the condition does the work.
        for (int n = 0; n < 400 && mode() == SHOOT && frames(1); n++) {
        }
        return mode();
    }

    // runs until the next ball is ready, or the game is over
    public void next() {
        // Same limits as outcome, stopping on READY or GAME_OVER instead.
        for (int n = 0; n < 400 && mode() != READY && mode() != GAME_OVER && frames(1); n++) {
        }
    }

    // drags from the ball: the higher, the stronger (y 332 gives power 5); the angle follows x
    public void aim(float x, float y) {
        drag(400, 450, x, y);
    }

    // drags on the ball selector: y 425 lifts the ball by 10, lower touches lift it more
    public void lift(float y) {
        drag(739, 400, 739, y);
    }

    public void shoot() {
        time += 1000;
        // Two taps at (400, 100), each 50 ms long, with the second going down 150 ms after the
        // first.
        touch(MotionEvent.ACTION_DOWN, 400, 100, time);
        touch(MotionEvent.ACTION_UP, 400, 100, time + 50);
        touch(MotionEvent.ACTION_DOWN, 400, 100, time + 150);
        touch(MotionEvent.ACTION_UP, 400, 100, time + 200);
    }

    public void tap(float x, float y) {
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, x, y, time);
        touch(MotionEvent.ACTION_UP, x, y, time + 50);
    }

    private void drag(float x1, float y1, float x2, float y2) {
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, x1, y1, time);
        touch(MotionEvent.ACTION_MOVE, x2, y2, time + 50);
        touch(MotionEvent.ACTION_UP, x2, y2, time + 100);
    }

    private long down;

    private void touch(int action, float x, float y, long t) {
        if (action == MotionEvent.ACTION_DOWN) {
            // MOVE and UP reuse the last DOWN's time as the gesture's down time, which
            // MotionEvent.obtain takes as its first argument.
            down = t;
        }
        MotionEvent ev = MotionEvent.obtain(down, t, action, x, y, 0);
        // The event goes to onTouchEvent directly, skipping the activity's dispatch; recycle then
        // returns it to the pool.
        view.onTouchEvent(ev);
        ev.recycle();
    }

    public static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // getDeclaredField sees only the fields declared in that class, so the loop climbs the
        // superclasses; at the top, where the superclass is null, the last NoSuchFieldException is
        // rethrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible lets private fields be read.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
