/*
 * Loads the countdown-end sound into a SoundPool set up for notification sound effects and keeps
 * the returned soundId for playback.
 */
package app.bluetooth;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

public final class SoundPlayer {
    public SoundPool soundPool;
    public static SoundPlayer instance;

    public final int soundId;

    public SoundPlayer(Context context) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();

        // With one stream, only one sound from this pool plays at a time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();

        // load is asynchronous: soundId is returned at once, but the sound may not be ready to
        // play until loading finishes.
        soundId = soundPool.load(context, RawRes.countdown_end_sound, 1);
    }

}
