/*
 * Shows the outcome of a device connection on MainActivity. Action 0 shows a success Snackbar and
 * dismisses the device dialog if it is showing. Any other value shows a failure Snackbar and
 * switches the dialog to its failed state.
 */
package app.bluetooth;

import com.example.raw2g0.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import listeners.BluetoothConnectCallback;

public final class ConnectionResultRunnable implements Runnable {

    public final BluetoothConnectCallback callback;
    /**
     * A one-element holder, so the dialog can be stored after this object is built; slot 0 may
     * still be null when run() reads it.
     */
    public final DeviceListDialog[] dialogs;

    public final int action;

    public ConnectionResultRunnable(BluetoothConnectCallback callback, DeviceListDialog[] dialogs, int action) {
        this.action = action;
        this.callback = callback;
        this.dialogs = dialogs;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                MainActivity activity = callback.target;
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Connection successful!", Snackbar.LENGTH_SHORT).show();

                DeviceListDialog dialog = dialogs[0];
                // Guards against a dialog that was never created or is already closed before
                // dismissing it.
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
            default: {
                MainActivity activity = callback.target;
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Connection failed. Please try again.", Snackbar.LENGTH_SHORT).show();

                DeviceListDialog listDialog = dialogs[0];
                if (listDialog != null) {
                    listDialog.showConnectionFailed();
                }
            }
        }
    }
}
