/*
 * Loads every Sounds clip into one SoundPool and plays them unless muted. load must run before
 * play, because play reads pool and ids. ids is indexed by ordinal, so it follows the enum's
 * order.
 */
package com.quasadex.game.soccer.sounds;

import android.content.Context;
import android.media.SoundPool;

import com.quasadex.game.soccer.R;

public final class SoundManager {

    public enum Sounds {
        tir(R.raw.tir), poc(R.raw.poc), bouh(R.raw.bouh), poteau(R.raw.poteau), goal_train(R.raw.goal_train),
        goal(R.raw.goal), goal_bis(R.raw.goal_bis);

        private final int resId;

        Sounds(int resId) {
            this.resId = resId;
        }

        public void play() {
            if (!mute) {
                // Full volume on both channels, priority 1, no loop, normal rate.
                pool.play(ids[ordinal()], 1, 1, 1, 0, 1);
            }
        }
    }

    private static SoundPool pool;
    private static int[] ids;
    private static boolean mute;

    public static void load(Context context) {
        // At most 4 clips play at once.
        pool = new SoundPool.Builder().setMaxStreams(4).build();
        ids = new int[Sounds.values().length];
        for (Sounds s : Sounds.values()) {
            ids[s.ordinal()] = pool.load(context, s.resId, 1);
        }
    }

    public static Sounds get(Sounds sound) {
        // Returns its argument unchanged.
        return sound;
    }

    public static void mute() {
        mute = true;
    }

    public static void on() {
        mute = false;
    }

    public static boolean isMute() {
        return mute;
    }
}
