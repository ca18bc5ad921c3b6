/*
 * Routes a dialog button click to MainActivity: action 0 goes to forwardBluetoothPromptYes and any
 * other value to forwardBluetoothPromptNo, passing the dialog and the clicked button index through
 * unchanged.
 */
package app.bluetooth;

import android.content.DialogInterface;

import com.example.raw2g0.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                MainActivity.forwardBluetoothPromptYes(activity, dialog, which);
                break;
            default:
                MainActivity.forwardBluetoothPromptNo(activity, dialog, which);
                break;
        }
    }
}
