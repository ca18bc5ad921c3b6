/*
 * Holds int layout resource ids; the countdown dialog and the device list dialog inflate the two
 * dialog_ layouts.
 */
package app.bluetooth;

public abstract class LayoutRes {
    public static int about = 2131427356;
    public static int activity_main = 2131427357;
    public static int dialog_countdown = 2131427374;
    public static int dialog_device_list = 2131427375;
}
