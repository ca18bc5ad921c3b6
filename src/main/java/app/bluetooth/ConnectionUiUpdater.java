/*
 * Runs on the UI thread and reaches MainActivity through the listener's target. Action 0, posted
 * by disconnect, shows Disconnected and calls handleDisconnection. Any other value, posted with 1
 * after a socket connects, shows Connected, enables the buttons and tints the start button green.
 */
package app.bluetooth;

import android.util.Log;

import callbacks.ConnectionCallback;

import androidx.core.content.ContextCompat;

import com.example.raw2g0.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public final class ConnectionUiUpdater implements Runnable {

    public final ConnectionCallback listener;
    public final int action;

    public ConnectionUiUpdater(ConnectionCallback listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // The cast assumes the listener was built with a MainActivity as its target.
                MainActivity activity = (MainActivity) listener.target;
                Snackbar.make(activity.findViewById(android.R.id.content), "Disconnected", Snackbar.LENGTH_SHORT).show();
                activity.handleDisconnection();
                break;
            }
            default: {
                Log.d("Pluto", "Bluetooth Connected - Updating button states");

                MainActivity activity = (MainActivity) listener.target;
                Snackbar.make(activity.findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT).show();
                activity.updateButtonStates(true);

                activity.startButton.setEnabled(true);
                activity.startButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, ColorRes.green));
                break;
            }
        }
    }
}
