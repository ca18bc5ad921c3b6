package app.bluetooth;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.example.raw2g0.MainActivity;

/**
 * Checks the dialog input and hands valid settings to the activity before dismissing the dialog.
 */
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
        CompoundButton soundPlaying = soundCheckBox;
        CompoundButton vibrating = vibrationCheckBox;

        CountdownDialogFragment outerDialog = dialog;

        EditText _countdownInput = countdownInput;
        String str = _countdownInput.getText().toString();
        EditText _fileNameInput = fileNameInput;
        String str2 = _fileNameInput.getText().toString().trim();
        // The file name is trimmed, so text made only of spaces counts as empty and is rejected
        // first.
        if (str2.isEmpty()) {
            _fileNameInput.setError("File name cannot be empty!");
            _fileNameInput.requestFocus();
            return;
        }
        // Only checked once the file name is valid, so at most one field shows an error at a time.
        if (str.isEmpty()) {
            _countdownInput.setError("Countdown cannot be empty!");
            _countdownInput.requestFocus();
            return;
        }

        try {
            // Non-numeric or out-of-int-range text such as "abc" or "99999999999" ends in the
            // catch below and leaves the dialog open.
            int countdown = Integer.parseInt(str);
            boolean sound = soundPlaying.isChecked();
            boolean vibration = vibrating.isChecked();
            
            // Pass the settings to the main activity
            MainActivity activity = (MainActivity) outerDialog.listener.target;
            MainActivity.forwardCountdownSettings(activity, countdown, sound, vibration, str2);
            // Dismissed only after the settings are forwarded; any validation error keeps the
            // dialog on screen.
            outerDialog.dismiss();
        } catch (NumberFormatException e) {
            _countdownInput.setError("Please enter a valid number!");
        }
    }
}
