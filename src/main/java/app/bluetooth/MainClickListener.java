/*
 * Routes a view click to one of three MainActivity static handlers chosen by action and passes the
 * clicked view through, so this one class serves three buttons.
 */
package app.bluetooth;

import android.view.View;

import com.example.raw2g0.MainActivity;

public final class MainClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 0 forwards a toolbar click, 1 the select-device button, any other value the start button.
        switch (action) {
            case 0:
                MainActivity.forwardToolbarClick(activity, v);
                break;
            case 1:
                MainActivity.forwardSelectDeviceButtonClick(activity, v);
                break;
            default:
                MainActivity.forwardStartButtonClick(activity, v);
                break;
        }
    }
}
