package runnables;

import app.bluetooth.DeviceListDialog;

/**
 * Shows the progress of the connection checks and the attempt number out of 10.
 */
public final class ProgressRunnable implements Runnable {
    /**
     * Read in run(), not in the constructor, so the text shows the count when the post runs.
     */
    public final int[] attempts;
    public final DeviceListDialog dialog;
    public final int progress;

    public ProgressRunnable(int[] attempts, DeviceListDialog dialog, int progress) {
        this.attempts = attempts;
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The total of 10 is fixed in the text.
        dialog.updateProgress(progress, "Checking connection... attempt " + attempts[0] + " of 10");
    }
}
