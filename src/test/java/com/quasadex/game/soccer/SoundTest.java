/*
 * Checks sound: the on-screen sound button muting and unmuting the kick and goal sounds, and the
 * volume keys changing the media stream volume and setting the countdown that shows it.
 */
package com.quasadex.game.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import com.quasadex.game.soccer.sounds.SoundButton;
import com.quasadex.game.soccer.sounds.SoundController;
import com.quasadex.game.soccer.sounds.SoundManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Game.Surface.class)
public class SoundTest {

    @Test
    public void theSoundButtonMutesAndUnmutesTheShotAndGoalSounds() throws Exception {
        Game game = Game.play(1);
        // SoundManager's private static pool field is read with reflection so that its Robolectric
        // shadow can report which resources were played.
        Field field = SoundManager.class.getDeclaredField("pool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
        SoundButton button = (SoundButton) Game.get(game.thread, "mSoundButton");

        // A tap near the top right corner of the 800 dp wide screen toggles the sound button.
        game.tap(782, 20);
        assertTrue(SoundManager.isMute());
        assertFalse(button.isOn);
        // The muted kick comes first because the shadow keeps every resource ever played, so these
        // false asserts would mean nothing after any sound had played.
        assertEquals(Game.GOAL, game.outcomeOf(null, 0));
        assertFalse(pool.wasResourcePlayed(R.raw.tir));
        assertFalse(pool.wasResourcePlayed(R.raw.goal) || pool.wasResourcePlayed(R.raw.goal_bis));
        game.next();

        game.tap(782, 20);
        assertFalse(SoundManager.isMute());
        assertTrue(button.isOn);
        assertEquals(Game.GOAL, game.outcomeOf(null, 0));
        assertTrue(pool.wasResourcePlayed(R.raw.tir));
        // The goal sound may be either of two resources, so either one counts.
        assertTrue(pool.wasResourcePlayed(R.raw.goal) || pool.wasResourcePlayed(R.raw.goal_bis));
    }

    @Test
    public void volumeKeysChangeTheMediaVolumeAndShowIt() {
        Game game = Game.play(1);
        AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        game.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The key press sets delay to 50 and each frame takes one off, leaving 48 after two.
        assertEquals(50, SoundController.delay);
        game.frames(2);
        assertEquals(48, SoundController.delay);
    }
}
