package callbacks;

import app.bluetooth.ConnectionCallbacks;
import app.bluetooth.ConnectionCheckTask;
import app.bluetooth.DeviceListDialog;
import app.bluetooth.DeviceListUpdater;

import com.example.raw2g0.MainActivity;

/**
 * Mode 3 is the BluetoothService listener with the activity as target; mode 4 is the callback of
 * a connect retried by ConnectionCheckTask, with the task as target.
 */
public final class ConnectionCallback implements ConnectionCallbacks {
    public final int mode;
    public final Object target;

    public ConnectionCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onConnected() {
        // A successful connect is passed on as action 2.
        updateDeviceList(2);
    }

    @Override
    public final void onConnectionFailed() {
        // A failed connect is passed on as action 1.
        updateDeviceList(1);
    }

    // Only the retried connect of mode 4 reports to the task's device list.
    private void updateDeviceList(int action) {
        if (mode == 4) {
            ConnectionCheckTask task = (ConnectionCheckTask) target;
            ((MainActivity) task.target).runOnUiThread(
                    new DeviceListUpdater((DeviceListDialog) task.dialog, action));
        }
    }

    // Runs on the read thread; bytes count only while a recording is under way.
    public final void onDataReceived(byte[] data) {
        // Assumes mode 3, where target is the activity; in mode 4 target is a ConnectionCheckTask.
        MainActivity activity = (MainActivity) target;
        if (activity.isRecording) {
            byte[] buffer = activity.dataBuffer;
            // Every chunk copies the whole buffer again: 4 bytes held plus 3 received gives a new
            // 7-byte array.
            byte[] joined = new byte[buffer.length + data.length];
            System.arraycopy(buffer, 0, joined, 0, buffer.length);
            System.arraycopy(data, 0, joined, buffer.length, data.length);
            activity.dataBuffer = joined;
        }
    }
}
