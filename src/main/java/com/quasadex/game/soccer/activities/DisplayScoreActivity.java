/*
 * Shows the end-of-game score from the starting intent's extras. It adds a level-up notice when
 * asked and, for the time attack or the targets mode, the best score from ProfileManager.profil,
 * which ProfileManager.load must already have set.
 */
package com.quasadex.game.soccer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.profiles.ProfileManager;

/**
 * The score at the end of a game; Back returns to the menu.
 */
public class DisplayScoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);
        Intent i = getIntent();
        ((TextView) findViewById(R.id.score)).setText(getString(R.string.score, i.getIntExtra("score", 0)));
        // "up" defaults to false, so the level-up view keeps the layout's visibility unless the
        // extra is true.
        if (i.getBooleanExtra("up", false)) {
            findViewById(R.id.level_up).setVisibility(View.VISIBLE);
        }
        boolean target = i.getBooleanExtra("target", false);
        // "target" is checked first, so when both extras are true the targets' best score is shown
        // rather than the time attack's.
        if (target || i.getBooleanExtra("ta", false)) {
            TextView best = findViewById(R.id.best_score);
            best.setText(getString(R.string.best_score,
                    target ? ProfileManager.profil.bestScoreTargets : ProfileManager.profil.bestScore));
            best.setVisibility(View.VISIBLE);
        }
    }
}
