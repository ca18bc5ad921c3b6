/*
 * Holds int drawable resource ids; StartCountdownTimer loads two of them with
 * AppCompatResources.getDrawable for the start button's icon.
 */
package app.bluetooth;

public abstract class DrawableRes {
    public static int ic_devices = 2131165328;
    public static int ic_disconnect = 2131165329;
    public static int ic_launcher_background = 2131165331;
    public static int ic_launcher_foreground = 2131165332;
    public static int ic_start = 2131165341;
    public static int raw2g0_background = 2131165415;
}
