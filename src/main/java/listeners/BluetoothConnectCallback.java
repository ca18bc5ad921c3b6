package listeners;

import app.bluetooth.ConnectionCallbacks;
import app.bluetooth.ConnectionResultRunnable;
import app.bluetooth.DeviceListDialog;

import com.example.raw2g0.MainActivity;

/**
 * The callback of a connect started from the device list; it reports the result on the UI thread.
 */
public final class BluetoothConnectCallback implements ConnectionCallbacks {
    public final MainActivity target;
    /**
     * The array is kept, not copied, so later changes to its slots reach the result runnable.
     */
    public final DeviceListDialog[] dialogs;

    public BluetoothConnectCallback(MainActivity target, DeviceListDialog[] dialogs) {
        this.target = target;
        this.dialogs = dialogs;
    }

    @Override
    public final void onConnected() {
        // Code 0 means connected and 1 means failed; both results are posted to the UI thread.
        target.runOnUiThread(new ConnectionResultRunnable(this, dialogs, 0));
    }

    @Override
    public final void onConnectionFailed() {
        target.runOnUiThread(new ConnectionResultRunnable(this, dialogs, 1));
    }
}
