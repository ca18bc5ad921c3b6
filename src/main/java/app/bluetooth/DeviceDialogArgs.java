/*
 * Pairs the activity with the one-element dialog holder so the device list's item click can pass
 * both to MainActivity.forwardDeviceSelected.
 */
package app.bluetooth;

import com.example.raw2g0.MainActivity;

public final class DeviceDialogArgs {
    public final MainActivity activity;
    public final DeviceListDialog[] dialogs;

    public DeviceDialogArgs(MainActivity activity, DeviceListDialog[] dialogs) {
        this.activity = activity;
        this.dialogs = dialogs;
    }
}
