package app.bluetooth;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.raw2g0.MainActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // 0 expects target to be an AlertDialog; any other value was a date picker's own click,
        // which is internal to the Material library and not reached from this app.
        switch (action) {
            case 0:
                MainActivity.dismissInfoDialog((AlertDialog) target, v);
                break;
            default:
                throw new UnsupportedOperationException("Material library internal");
        }
    }
}
