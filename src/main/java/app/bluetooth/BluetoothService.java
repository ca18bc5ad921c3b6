package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import callbacks.ConnectionCallback;

import com.example.raw2g0.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

// Bluetooth service to handle Serial Profile connection
public final class BluetoothService {

    /**
     * Standard Serial Port Profile service UUID used for every RFCOMM socket this class creates.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");  // Standard SPP UUID

    public BluetoothAdapter adapter;
    public ConnectionCallback listener;
    public BluetoothSocket socket;
    public BluetoothThread thread;  // Thread to handle Bluetooth connection
    /**
     * Written by the connect and read threads and read by the read loop to decide when to stop.
     */
    public volatile boolean connected;
    public InputStream inputStream;
    public OutputStream outputStream;

    // Initialize and open data streams
    public static void setupStreams(BluetoothService service) {
        try {
            service.inputStream = service.socket.getInputStream();
            service.outputStream = service.socket.getOutputStream();
            new BluetoothThread(service).start();  // Start the thread after streams are opened
            Log.d("BluetoothService", "Connected successfully. Streams are open.");
        } catch (IOException e) {
            Log.e("BluetoothService", "Error occurred while creating input/output streams", e);
            if (service.listener != null) {
                Log.e("Pluto", "Bluetooth error", e);
            }
            // A stream failure tears down the whole connection, as disconnect does.
            service.disconnect();
        }
    }

    // Method to connect to a Bluetooth device using the SPP UUID
    public final void connect(BluetoothDevice device, ConnectionCallbacks callback) {
        // Closes the previous attempt's socket first so a new connect does not leave it open.
        if (this.thread != null) {
            try {
                BluetoothSocket currentSocket = this.socket;
                if (currentSocket != null) {
                    currentSocket.close();
                }
            } catch (IOException e) {
                Log.e("BluetoothService", "Could not close the connect socket", e);
            }
        }

        // The new thread's constructor replaces service.socket before the thread starts.
        BluetoothThread thread = new BluetoothThread(this, device, callback);
        this.thread = thread;
        thread.start();  // Start the connection process
    }

    // Method to disconnect from the currently connected device
    public final void disconnect() {
        // Does nothing unless connected, so a socket from a failed attempt is not closed here.
        if (this.connected) {
            try {
                InputStream localInputStream = this.inputStream;
                if (localInputStream != null) {
                    localInputStream.close();
                    this.inputStream = null;
                }

                OutputStream localOutputStream = this.outputStream;
                if (localOutputStream != null) {
                    localOutputStream.close();
                    this.outputStream = null;
                }
            } catch (IOException e) {
                Log.e("BluetoothService", "Error during disconnection", e);
            }
            try {
                BluetoothSocket localSocket = this.socket;
                if (localSocket != null) {
                    localSocket.close();
                    this.socket = null;
                }

                // Cleared only after the socket closes, even when closing a stream failed; an
                // IOException on the socket close leaves connected true and skips the UI update.
                this.connected = false;

                ConnectionCallback listener = this.listener;
                if (listener != null) {
                    MainActivity mainActivity = (MainActivity) listener.target;
                    ConnectionUiUpdater uiUpdater = new ConnectionUiUpdater(listener, 0);
                    // The disconnect notice goes through runOnUiThread because this may be called
                    // from the read thread.
                    mainActivity.runOnUiThread(uiUpdater);
                }

            } catch (IOException e) {
                Log.e("BluetoothService", "Error during disconnection", e);
            }
        }
    }
}
