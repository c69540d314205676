/*
 * load reads the profile into the static profil, whose public fields callers read and change
 * before calling save, which writes all three back. profil is null until load runs, and each load
 * replaces it with a fresh read.
 */
package com.quasadex.game.soccer.profiles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's progress: the unlocked level and the best scores of the time attack and of the
 * targets mode, kept in shared preferences.
 */
public class ProfileManager {

    public static ProfileManager profil;

    public int level, bestScore, bestScoreTargets;
    private SharedPreferences prefs;

    private ProfileManager(Context context) {
        prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        // A fresh install reads 0 for all three values.
        level = prefs.getInt("level", 0);
        bestScore = prefs.getInt("bestScore", 0);
        bestScoreTargets = prefs.getInt("bestScoreTargets", 0);
    }

    public static void load(Context context) {
        profil = new ProfileManager(context);
    }

    public void save() {
        // commit writes the three keys together and synchronously before returning.
        prefs.edit().putInt("level", level).putInt("bestScore", bestScore)
                .putInt("bestScoreTargets", bestScoreTargets).commit();
    }
}
