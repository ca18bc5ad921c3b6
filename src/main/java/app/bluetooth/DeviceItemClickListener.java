package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import com.example.raw2g0.MainActivity;

// ====================================  Device Item Click Listener ====================================
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    public final DeviceListDialog dialog;

    public DeviceItemClickListener(DeviceListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pass the selected device back to the MainActivity
        // Position maps straight into devices because the adapter was filled in the same order.
        BluetoothDevice selectedDevice = dialog.devices.get(position);

        DeviceDialogArgs args = dialog.dialogArgs;
        // With no arguments set, a tap selects nothing and is ignored.
        if (args != null) {
            // Forward the selected device to the MainActivity
            MainActivity.forwardDeviceSelected(args.activity, args.dialogs, selectedDevice);
        }
    }
}
