/*
 * Holds the raw resource id of the sound that SoundPlayer loads into its SoundPool.
 */
package app.bluetooth;

public abstract class RawRes {
    public static int countdown_end_sound = 2131689472;
}
