/*
 * Menu screen: on creation it loads the profile, the sounds and the banners, and each of its three
 * buttons sets LevelManager.currentLevel before starting GameActivity. The profile must be loaded
 * here before any click, because onClick reads ProfileManager.profil.
 */
package com.quasadex.game.soccer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.gears.Utils;
import com.quasadex.game.soccer.levels.LevelManager;
import com.quasadex.game.soccer.profiles.ProfileManager;
import com.quasadex.game.soccer.sounds.SoundManager;

public class MenuActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        ProfileManager.load(this);
        SoundManager.load(this);
        try {
            // A JSONException from loading the banners is only printed, so the menu still opens
            // and its buttons still work without them.
            Utils.loadBans(getString(R.string.bans_url), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.time_attack).setOnClickListener(this);
        findViewById(R.id.targets).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            // The unlocked level is capped at the Moon: a profile level of 30 starts level 27.
            LevelManager.currentLevel = Math.min(ProfileManager.profil.level, LevelManager.levelMoon);
        } else if (v.getId() == R.id.time_attack) {
            LevelManager.currentLevel = LevelManager.levelTimeAttack;
        } else {
            LevelManager.currentLevel = LevelManager.levelTargets;
        }
        // "ta" is true for both the time attack and the targets mode, and false only for Play.
        startActivity(new Intent(this, GameActivity.class).putExtra("ta", v.getId() != R.id.play));
    }
}
