/*
 * Posted to the UI thread to update the device dialog. Action 0 resets progress to 0 with a
 * device-not-available message, and 1 shows the failed state. Any other value sets 100% with a
 * success message and dismisses the dialog if it is showing.
 */
package app.bluetooth;

import android.app.Dialog;

public final class DeviceListUpdater implements Runnable {

    public final DeviceListDialog dialog;
    public final int action;

    public DeviceListUpdater(DeviceListDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                dialog.updateProgress(0, "Device not available. Please select another device.");
                break;
            case 1:
                dialog.showConnectionFailed();
                break;
            default: {
                dialog.updateProgress(100, "Connection successful!");
                Dialog dlg = dialog.getDialog();
                if (dlg != null && dlg.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
        }
    }
}
