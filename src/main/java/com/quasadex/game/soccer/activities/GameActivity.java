/*
 * Hosts the play field: it hands the field its help view and the time-attack flag taken from the
 * "ta" extra (false when absent), and it sends the volume keys to the field rather than to the
 * default handling.
 */
package com.quasadex.game.soccer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.views.PlayFieldView;

public class GameActivity extends Activity {

    private PlayFieldView mPlayField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        mPlayField = findViewById(R.id.play_field);
        mPlayField.setHelp(findViewById(R.id.help));
        mPlayField.setTimeAttack(getIntent().getBooleanExtra("ta", false));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the two volume keys go to doKeyDown, whose return value decides whether the key
        // counts as handled; every other key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return mPlayField.doKeyDown(event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
