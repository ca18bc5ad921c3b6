package app.bluetooth;

// Callbacks for connection status
public interface ConnectionCallbacks {
    /**
     * Either method may run on the connecting background thread, not the UI thread.
     */
    void onConnected();  // Called when successfully connected
    void onConnectionFailed();  // Called if the connection fails
}
