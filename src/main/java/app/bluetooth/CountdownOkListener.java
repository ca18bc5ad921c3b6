/*
 * Checks the countdown dialog's fields when OK is pressed: the file name must be non-blank after
 * trimming, and the countdown must be a non-empty integer. On success it passes countdown, sound,
 * vibration and the trimmed name to MainActivity and dismisses the dialog. Otherwise it marks the
 * bad field and leaves the dialog open.
 */
package app.bluetooth;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.raw2g0.MainActivity;

public final class CountdownOkListener implements View.OnClickListener {

    public final CountdownDialogFragment dialog;
    public final EditText countdownInput;
    public final EditText fileNameInput;
    public final CheckBox soundCheckBox;
    public final CheckBox vibrationCheckBox;

    public CountdownOkListener(CountdownDialogFragment dialog,
                               EditText countdownInput,
                               EditText fileNameInput,
                               CheckBox soundCheckBox,
                               CheckBox vibrationCheckBox) {
        this.dialog = dialog;
        this.countdownInput = countdownInput;
        this.fileNameInput = fileNameInput;
        this.soundCheckBox = soundCheckBox;
        this.vibrationCheckBox = vibrationCheckBox;
    }

    @Override
    public final void onClick(View v) {
        // Not trimmed, so an entry like " 5" fails Integer.parseInt and shows the number error.
        String countdownText = countdownInput.getText().toString();
        String fileName = fileNameInput.getText().toString().trim();
        if (fileName.isEmpty()) {
            fileNameInput.setError("File name cannot be empty!");
            fileNameInput.requestFocus();
            return;
        }
        // The file name is checked first, so when both fields are empty only the file-name error
        // shows.
        if (countdownText.isEmpty()) {
            countdownInput.setError("Countdown cannot be empty!");
            countdownInput.requestFocus();
            return;
        }

        try {
            // Any int is accepted, including 0 or "-3"; "abc" or a value beyond Integer.MAX_VALUE
            // throws NumberFormatException.
            int countdown = Integer.parseInt(countdownText);
            boolean sound = soundCheckBox.isChecked();
            boolean vibration = vibrationCheckBox.isChecked();
            
            // Pass the settings to the main activity
            MainActivity activity = dialog.listener.target;
            MainActivity.forwardCountdownSettings(activity, countdown, sound, vibration, fileName);
            // Dismisses only after the settings are forwarded, so a parse error keeps the dialog
            // open.
            dialog.dismiss();
        } catch (NumberFormatException e) {
            countdownInput.setError("Please enter a valid number!");
        }
    }
}
