/*
 * Runs one background job for BluetoothService, and the constructor picks which one. The connect
 * constructor (mode 0) creates the RFCOMM socket and stores it on the service; run() then connects
 * it, reports through the service listener and the ConnectionCallbacks, and calls setupStreams.
 * setupStreams starts a second thread with the one-argument constructor (mode 1), whose run()
 * keeps reading the service's input stream while the service is connected. Both modes read and
 * write the service's shared fields from this thread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import callbacks.ConnectionCallback;

import com.example.raw2g0.MainActivity;

import java.io.IOException;
import java.io.InputStream;

// Thread to handle the Bluetooth connection in the background.
public final class BluetoothThread extends Thread {

    /**
     * Typed as Object because it holds the ConnectionCallbacks in mode 0 and a byte[1024] read
     * buffer in mode 1, so each cast in run() must match the mode.
     */
    public final Object buffer;
    public final BluetoothService service;

    /**
     * 0 connects and any other value reads; the two constructors set only 0 and 1.
     */
    public final int mode;

    public BluetoothThread(BluetoothService service) {
        this.mode = 1;
        this.service = service;
        this.buffer = new byte[1024];
    }

    public BluetoothThread(BluetoothService service, BluetoothDevice device, ConnectionCallbacks callback) {
        this.mode = 0;
        this.service = service;
        // The callback may be null; run() checks for null before each call.
        this.buffer = callback;
        BluetoothSocket localSocket = null;
        try {
            localSocket = device.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        } catch (IOException e) {
            Log.e("BluetoothService", "Socket creation failed", e);
            if (service.listener != null) {
                Log.e("Pluto", "Bluetooth error", e);
            }
        }
        if (localSocket == null) {
            Log.e("BluetoothService", "Failed to create BluetoothSocket. Cannot proceed.");
        }
        // Written even when null, replacing any earlier socket on the service, so run() in mode 0
        // sees the null and reports a failure instead of connecting.
        service.socket = localSocket;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ConnectionCallbacks callback = (ConnectionCallbacks) buffer;
                // Discovery is cancelled before connect() because an active device scan slows the
                // RFCOMM connect.
                service.adapter.cancelDiscovery();
                BluetoothSocket socket = service.socket;
                if (socket == null) {
                    Log.e("BluetoothService", "BluetoothSocket is null. Cannot connect to device.");
                    if (service.listener != null) {
                        Log.e("Pluto", "Bluetooth error", new NullPointerException("BluetoothSocket is null. Cannot connect to device."));
                    }
                    if (callback != null) {
                        callback.onConnectionFailed();
                    }
                } else {
                    try {
                        // Blocks this thread until the link is up or an IOException is thrown.
                        socket.connect();
                        // Set before setupStreams so that the read loop started there passes its
                        // first connected check.
                        service.connected = true;

                        ConnectionCallback listener = service.listener;
                        if (listener != null) {
                            MainActivity activity = (MainActivity) listener.target;
                            activity.runOnUiThread(new ConnectionUiUpdater(listener, 1));
                        }

                        if (callback != null) {
                            callback.onConnected();
                        }

                        // Opens the streams and starts the mode 1 read thread; if opening fails,
                        // it calls disconnect, which posts the Disconnected UI update.
                        BluetoothService.setupStreams(service);
                    } catch (IOException e) {
                        Log.e("BluetoothService", "Connection failed", e);
                        try {
                            // This attempt's own socket: a retry may already hold a newer one on
                            // the service.
                            socket.close();
                        } catch (IOException ex) {
                            Log.e("BluetoothService", "Could not close the client socket", ex);
                        }

                        if (callback != null) {
                            callback.onConnectionFailed();
                        }

                        if (service.listener != null) {
                            Log.e("Pluto", "Bluetooth error", e);
                        }
                    }
                }
                break;
            }
            default: {
                byte[] buffer = (byte[]) this.buffer;
                // Each read blocks until data arrives, the stream ends, or disconnect closes the
                // stream and read throws.
                for (;;) {
                    if (!service.connected) {
                        return;
                    }
                    InputStream inputStream = service.inputStream;
                    // disconnect may clear the stream after the check above; the loop ends then.
                    if (inputStream == null) {
                        return;
                    }
                    try {
                        int numBytes = inputStream.read(buffer);
                        if (numBytes > 0) {
                            // Each chunk gets a fresh copy of exact size because buffer is reused
                            // by the next read; for example, a 5-byte read gives a 5-element
                            // array.
                            byte[] data = new byte[numBytes];
                            System.arraycopy(buffer, 0, data, 0, numBytes);
                            ConnectionCallback listener = service.listener;
                            if (listener != null) {
                                listener.onDataReceived(data);
                            }
                        } else if (numBytes == -1) {
                            Log.e("BluetoothService", "Input stream closed or connection lost");
                            service.disconnect();
                        }
                    } catch (IOException e) {
                        Log.e("BluetoothService", "Input stream was disconnected", e);
                        if (service.listener != null) {
                            Log.e("Pluto", "Bluetooth error", e);
                        }
                        // Handled like end of stream: disconnect clears the streams, and the next
                        // pass of the loop returns.
                        service.disconnect();
                    }
                }
            }
        }
    }
}
