/*
 * Holds int color resource ids that other classes pass to ContextCompat.getColorStateList to tint
 * buttons, such as green on the start button and red on the select-device button.
 */
package app.bluetooth;

public abstract class ColorRes {
    public static int black = 2131034145;
    public static int dark_gray = 2131034160;
    public static int gray = 2131034207;
    public static int green = 2131034208;
    public static int purple_500 = 2131034875;
    public static int purple_700 = 2131034876;
    public static int red = 2131034877;
    public static int red_light = 2131034878;
    public static int teal_200 = 2131034891;
    public static int teal_700 = 2131034892;
}
