/*
 * Builds a settings dialog from the dialog_countdown layout that back presses and outside taps
 * cannot close. The user enters a file name and a countdown and picks sound and vibration there.
 * The OK button's CountdownOkListener checks the input and passes it to MainActivity through the
 * listener's target, so listener must be set before OK is pressed.
 */
package app.bluetooth;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import callbacks.CountdownCallback;

// Dialog Fragment to take countdown time input
public final class CountdownDialogFragment extends DialogFragment {

    /**
     * CountdownOkListener reads its target activity from this field; if it is null at click time,
     * the click throws.
     */
    public CountdownCallback listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // Inflate custom dialog layout
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutRes.dialog_countdown, null);
        builder.setView(dialogView);

        // Set up toolbar
        Toolbar toolbar = dialogView.findViewById(IdRes.toolbar);
        // The toolbar's own title is blanked and replaced by a centered bold white TextView,
        // because a Toolbar places its title at the start by default.
        toolbar.setTitle("");
        TextView titleTextView = new TextView(requireContext());
        titleTextView.setText("Settings");
        titleTextView.setTextSize(20);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
        titleTextView.setGravity(Gravity.CENTER);
        
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
            Toolbar.LayoutParams.WRAP_CONTENT,
            Toolbar.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        );
        toolbar.addView(titleTextView, params);

        // Reference to the UI elements
        final EditText fileNameInput = dialogView.findViewById(IdRes.fileNameInput);
        final EditText countdownInput = dialogView.findViewById(IdRes.countdownInput);
        final CheckBox soundCheckBox = dialogView.findViewById(IdRes.soundCheckBox);
        final CheckBox vibrationCheckBox = dialogView.findViewById(IdRes.vibrationCheckBox);

        // Set default values
        soundCheckBox.setChecked(true);
        // Starts empty so OK forces the user to enter a value; sound starts checked, and vibration
        // keeps the layout's own state.
        countdownInput.setText("");

        // Prevent dismissal by clicking outside or pressing back
        setCancelable(false);

        // Set up the OK button
        Button okButton = dialogView.findViewById(IdRes.okButton);

        // Set the OK button click listener
        okButton.setOnClickListener(new CountdownOkListener(this, countdownInput, fileNameInput, soundCheckBox, vibrationCheckBox));

        // The OK button is a view inside the layout rather than an AlertDialog button, so it does
        // not close the dialog itself; the listener dismisses the fragment only after valid input.
        return builder.create();
    }
}
