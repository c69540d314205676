/*
 * Static volume control. onInitialize stores the audio service, the screen width and the paint,
 * and must run before the other methods. onAction moves the music stream one step and sets delay
 * to 50; render draws the level and counts delay down by one per call.
 */
package com.quasadex.game.soccer.sounds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.quasadex.game.soccer.gears.Utils;

/**
 * The volume keys change the media volume, which is then shown for delay frames.
 */
public final class SoundController {

    public static int delay;

    private static AudioManager audio;
    private static int width;
    private static Paint paint;

    public static void onInitialize(Context context, int screenWidth, int screenHeight) {
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        width = screenWidth;
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }

    public static void onAction(KeyEvent event) {
        // Any key other than volume up lowers the volume; flags 0 show no system volume panel and
        // play no sound.
        int direction = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                : AudioManager.ADJUST_LOWER;
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        delay = 50;
    }

    // a bar under the scores, filled up to the volume
    public static void render(Canvas canvas) {
        int left = width / 2 - Utils.dpi(100);
        int top = Utils.dpi(36);
        // Multiplying before dividing keeps precision: at volume 7 of 15 with dpi(200) as 200, the
        // bar fills 200 * 7 / 15 = 93.
        int full = Utils.dpi(200) * audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The same paint draws the full-width outline and then the filled part, switching style
        // between them.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, left + Utils.dpi(200), top + Utils.dpi(10), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, left + full, top + Utils.dpi(10), paint);
        // Nothing here stops delay at zero: it goes negative if render keeps being called.
        delay--;
    }
}
