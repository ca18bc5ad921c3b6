/*
 * Shows device labels in the platform's one-line list item layout and recolors each row's text to
 * white after the base adapter binds it.
 */
package app.bluetooth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public final class DeviceListAdapter extends ArrayAdapter<String> {

    public final DeviceListDialog dialog;

    public DeviceListAdapter(DeviceListDialog dialog, FragmentActivity activity) {
        super(activity, android.R.layout.simple_list_item_1);
        this.dialog = dialog;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base getView inflates or reuses the row and sets its text; this method changes only
        // the text color.
        View view = super.getView(position, convertView, parent);
        TextView text1 = view.findViewById(android.R.id.text1);
        // Skips the color change for a row that has no text1 view.
        if (text1 != null) {
            text1.setTextColor(this.dialog.getResources().getColor(android.R.color.white));
        }
        return view;
    }
}
