package app.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;

// Dialog to display a list of available devices for selection
public final class DeviceListDialog extends DialogFragment {
    public DeviceDialogArgs dialogArgs;
    /**
     * Must be set before onCreateDialog runs; the loop there assumes a non-null list of
     * BluetoothDevice.
     */
    public ArrayList<BluetoothDevice> devices;
    public DeviceListAdapter adapter;
    public ProgressBar progressBar;
    public TextView statusText;
    public TextView percentageText;

    // Show connection failed message
    public final void showConnectionFailed() {
        // Update status text and color
        TextView status = statusText;
        if (status != null) {
            status.setText("Connection failed. Please try again.");
            status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            status.setVisibility(View.VISIBLE);
        }

        // Hide progress bar
        ProgressBar progress = progressBar;
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        // Hide percentage text
        TextView percentage = percentageText;
        if (percentage != null) {
            percentage.setVisibility(View.GONE);
        }

        // Show error message
        View view = getView();
        if (view != null) {
            Snackbar.make(view, "Connection failed. Please try again.", Snackbar.LENGTH_SHORT).show();
        }
    }

    // Update progress and status
    public final void updateProgress(int p, String status) {
        if (statusText != null) {
            statusText.setText(status);
            statusText.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(p);
        }
        if (percentageText != null) {
            percentageText.setVisibility(View.VISIBLE);
            percentageText.setText(p + "%");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // Inflate custom dialog layout
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutRes.dialog_device_list, null);
        builder.setView(dialogView);

        // Get the ListView and progress bar from the dialog layout
        ListView deviceList = dialogView.findViewById(IdRes.deviceListView);
        progressBar = dialogView.findViewById(IdRes.connectionProgressBar);
        statusText = dialogView.findViewById(IdRes.connectionStatusTextView);
        percentageText = dialogView.findViewById(IdRes.connectionPercentage);

        // Initialize the adapter and populate device list
        adapter = new DeviceListAdapter(this, requireActivity());
        Iterator<BluetoothDevice> iterator = devices.iterator();

        while (iterator.hasNext()) {

            BluetoothDevice device = iterator.next();

            // Name and address on two lines; a device with no name shows "null" as its first line.
            String deviceLabel = device.getName() + "\n" + device.getAddress();
            adapter.add(deviceLabel);
        }
        deviceList.setAdapter(adapter);

        // Set an item click listener to handle device selection
        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));

        // Prevent dismissal by clicking outside or pressing back
        setCancelable(false);

        return builder.create();
    }

}
