/*
 * Holds the in-memory list of timestamp log lines; StartCountdownTimer appends entries such as a
 * session's Stop line.
 */
package app.bluetooth;

import java.util.ArrayList;

public final class TimestampLogger {
    public final ArrayList<String> entries;

    public TimestampLogger(String fileName) {
        fileName.replace(".ubx", ".csv");
        this.entries = new ArrayList<>();
    }
}
