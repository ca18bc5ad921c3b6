/*
 * Drives a connection retry loop on MainActivity's connectionCheckHandler. Each run while the
 * service is not connected raises a shared attempt counter, shows progress, starts a new connect
 * and reposts itself three seconds later. After 10 attempts it gives up, disconnects and closes
 * the device list dialog.
 */
package app.bluetooth;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import callbacks.ConnectionCallback;

import com.example.raw2g0.MainActivity;

import java.util.concurrent.Callable;

import runnables.ProgressRunnable;

/**
 * Mode 0 retries a device connection on a timer; mode 1 runs a Callable whose library-internal
 * reply this app never reaches, so it ends in an UnsupportedOperationException.
 */
public final class ConnectionCheckTask implements Runnable {
    /**
     * Mode 0 uses all three Object fields through the casts in run(); the no-argument constructor
     * leaves them null.
     */
    public final int mode;
    public Object target;
    public Object attempts;
    public Object dialog;

    public ConnectionCheckTask() {
        this.mode = 1;
    }

    public ConnectionCheckTask(MainActivity activity, int[] attempts, DeviceListDialog dialog) {
        this.mode = 0;
        this.target = activity;
        this.attempts = attempts;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                if (!activity.bluetoothService.connected) {
                    int[] counter = (int[]) this.attempts;
                    // The counter is a one-element array shared with ProgressRunnable, so
                    // increments last across reposts of this same task.
                    int attempts = counter[0];
                    DeviceListDialog dialog = (DeviceListDialog) this.dialog;
                    // Checked before incrementing, so connect runs at counts 1 through 10 and the
                    // eleventh run gives up. Once connected, the next run does nothing and posts
                    // nothing, which ends the chain.
                    if (attempts >= 10) {
                        activity.runOnUiThread(new DeviceListUpdater(dialog, 0));
                        activity.bluetoothService.disconnect();
                        activity.handleDisconnection();
                        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("DeviceListDialog");
                        if (f instanceof DialogFragment) {
                            ((DialogFragment) f).dismiss();
                        }
                        return;
                    }

                    counter[0] = attempts + 1;
                    // Percent of the 10 allowed attempts; for example, counter 3 gives 3 / 10 *
                    // 100 = 30.
                    int progress = (int) (((float) counter[0] / 10.0f) * 100.0f);
                    activity.runOnUiThread(new ProgressRunnable(counter, dialog, progress));
                    BluetoothService service = activity.bluetoothService;
                    // connect closes the previous attempt's socket before it starts a new
                    // connection thread.
                    service.connect(activity.selectedDevice, new ConnectionCallback(4, this));
                    // Reposts this same instance so the counter and dialog carry over; without
                    // this line only one attempt would run.
                    activity.connectionCheckHandler.postDelayed(this, 3000L);
                }
                break;
            }
            default:
                Object result = null;
                try {
                    // A throwing Callable is swallowed and leaves a null result instead.
                    result = ((Callable) this.attempts).call();
                } catch (Exception ignored) {
                }
                // The reply was a library-internal runnable that no job of this app reaches.
                throw new UnsupportedOperationException("Library internal reply: " + result);
        }
    }
}
