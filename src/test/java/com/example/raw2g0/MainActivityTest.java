/*
 * Drives MainActivity under Robolectric through its permission request, the Bluetooth-off prompt,
 * the about dialog, connecting to one paired device, disconnecting, failed connects with retries,
 * and timed recordings saved to files. start() sets the adapter state, permissions and bonded
 * device before building the activity, then captures every snackbar text into a list. The connect
 * and the socket reads run on their own threads, so tests join or poll those threads and then idle
 * the main looper so the UI work they posted runs. Recordings are checked by reading the files
 * written to a dated Downloads folder.
 */
package com.example.raw2g0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.bluetooth.BluetoothService;
import app.bluetooth.BluetoothThread;
import app.bluetooth.DeviceListDialog;
import app.bluetooth.IdRes;
import app.bluetooth.RawRes;
import app.bluetooth.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs, run through MainActivity as Robolectric starts it; Robolectric's Bluetooth
 * shadows stand in for the paired receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Collects snackbar texts in the order they appear; JUnit makes a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> snackbars = new ArrayList<>();
    private BluetoothDevice receiver;
    private MainActivity activity;
    /**
     * Read by start(); a test sets it to false before calling start() to get the Bluetooth-off
     * prompt.
     */
    private boolean bluetoothOn = true;

    /**
     * Each test calls this first, because the adapter state, grants and bonded devices must be in
     * place before setup() runs the activity's creation and resume steps.
     */
    private void start(boolean permissionsGranted) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        if (permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The only bonded device; tapReceiver expects it as item 0, shown as its name and address
        // on two lines.
        receiver = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(receiver).setName("Receiver");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(receiver));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every snackbar that comes on screen is added to the content view.
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Only added views that hold a snackbar text view are recorded; any other
                        // child added to the content view is ignored.
                        TextView text = child.findViewById(com.google.android.material.R.id.snackbar_text);
                        if (text != null) {
                            snackbars.add(text.getText().toString());
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due; idle(0) runs only
     * tasks already due. Background threads are not advanced by this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds of real time, for state set by a
     * background thread; the closing assert fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int tint(View button) {
        return button.getBackgroundTintList().getDefaultColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    /**
     * Null while the device list is not shown, which several tests assert.
     */
    private DeviceListDialog deviceList() {
        return (DeviceListDialog) activity.getSupportFragmentManager().findFragmentByTag("DeviceListDialog");
    }

    /** Opens the device list and taps the receiver; the connect runs on its own thread. */
    private DeviceListDialog tapReceiver() throws InterruptedException {
        activity.selectDeviceButton.performClick();
        idle(0);
        DeviceListDialog list = deviceList();
        ListView devices = list.getDialog().findViewById(IdRes.deviceListView);
        assertEquals("Receiver\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        // The connect runs on the service's thread, so the test waits for it to end, then idle(0)
        // runs the result it posted to the UI thread.
        activity.bluetoothService.thread.join();
        idle(0);
        return list;
    }

    private PipedOutputStream connect() throws Exception {
        tapReceiver();
        assertTrue(activity.bluetoothService.connected);
        // Bytes written to the returned stream come out of the socket's input stream for the read
        // thread; closing it ends that stream.
        return shadowOf(activity.bluetoothService.socket).getInputStreamFeeder();
    }

    /** Opens the Settings dialog from the start button and presses OK with these inputs. */
    private Dialog settings(String name, String seconds, boolean vibration) {
        // While connected and not recording, the start button opens the settings dialog; the
        // dialog is returned even after OK so callers can read field errors or check whether it
        // closed.
        activity.startButton.performClick();
        idle(0);
        Dialog dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CountdownDialog")).getDialog();
        ((EditText) dialog.findViewById(IdRes.fileNameInput)).setText(name);
        ((EditText) dialog.findViewById(IdRes.countdownInput)).setText(seconds);
        ((CheckBox) dialog.findViewById(IdRes.vibrationCheckBox)).setChecked(vibration);
        dialog.findViewById(IdRes.okButton).performClick();
        idle(0);
        return dialog;
    }

    private static File saved(String name) {
        // The folder name uses the date at the time of this call, e.g.
        // Downloads/<yyyy-MM-dd>/track.ubx.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        return new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), day), name);
    }

    @Test
    public void launchShowsButtonsAndAsksForPermissions() {
        // Without grants the activity requests permissions at launch; select is enabled and green,
        // start is disabled and dark gray.
        start(false);
        assertTrue(activity.selectDeviceButton.isEnabled());
        assertEquals(color(R.color.green), tint(activity.selectDeviceButton));
        assertFalse(activity.startButton.isEnabled());
        assertEquals(color(R.color.dark_gray), tint(activity.startButton));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
        // Answering with three denials yields exactly one snackbar, which the list equality
        // checks.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals(Arrays.asList("Permission required for Bluetooth operations"), snackbars);
    }

    @Test
    public void bluetoothOffPromptEnablesOrExplains() {
        bluetoothOn = false;
        start(true);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bluetooth is off",
                ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button starts the enable request; the device list only opens once the
        // result comes back as RESULT_OK.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertNull(deviceList());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle(0);
        assertNotNull(deviceList());
        deviceList().dismiss();

        // The shadow adapter is still off, so a second tap shows the prompt again; its negative
        // button leads to the explanation snackbar after the looper runs for 2000 ms.
        activity.selectDeviceButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2000);
        assertTrue(snackbars.contains("Bluetooth needs to be enabled to use this feature"));
    }

    @Test
    public void toolbarOpensAboutDialogAndItsButtonClosesIt() {
        start(true);
        // A click on the toolbar opens the about dialog, and the dialog's own button closes it.
        activity.findViewById(R.id.toolbar).performClick();
        idle(0);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        String text = ((TextView) about.findViewById(IdRes.dialog_message)).getText().toString();
        assertTrue(text.contains("Bluetooth receiver"));
        about.findViewById(IdRes.dialog_button).performClick();
        idle(0);
        assertFalse(about.isShowing());
    }

    @Test
    public void tappingPairedDeviceConnects() throws Exception {
        start(true);
        // A good connect turns select red, enables start in green and dismisses the device list;
        // the success snackbar shows once the looper runs on.
        DeviceListDialog list = tapReceiver();
        assertTrue(activity.bluetoothService.connected);
        assertEquals(color(R.color.red), tint(activity.selectDeviceButton));
        assertTrue(activity.startButton.isEnabled());
        assertEquals(color(R.color.green), tint(activity.startButton));
        assertFalse(list.isAdded());
        idle(2000);
        assertTrue(snackbars.contains("Connection successful!"));
    }

    @Test
    public void failedConnectShowsFailureThenRetriesTenTimes() throws Exception {
        start(true);
        // The shadow device keeps its socket in a static field, so the app's connect gets this
        // same socket and its preset exception.
        BluetoothSocket socket = receiver.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        shadowOf(socket).setConnectException(new IOException("receiver refused"));
        socket.close();
        DeviceListDialog list = tapReceiver();
        assertEquals("Connection failed. Please try again.", list.statusText.getText().toString());
        assertFalse(activity.bluetoothService.connected);

        // After the failure, five seconds of looper time start the connection checks, with the bar
        // at 10 and the label at 10%.
        idle(5000);
        assertEquals(10, list.progressBar.getProgress());
        assertEquals("10%", list.percentageText.getText().toString());
        // Each of the ten attempts runs a connect on the service thread: join it, run its failure
        // report, then idle 3000 ms until the next attempt; after the tenth the list gives up and
        // closes.
        for (int attempt = 1; attempt <= 10; attempt++) {
            activity.bluetoothService.thread.join();
            idle(0);
            assertEquals("Connection failed. Please try again.", list.statusText.getText().toString());
            idle(3000);
        }
        assertEquals("Device not available. Please select another device.",
                list.statusText.getText().toString());
        assertFalse(list.isAdded());
    }

    @Test
    public void earlierAttemptFailingLeavesNewerAttemptsSocketOpen() throws Exception {
        start(true);
        BluetoothSocket older = receiver.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        // The first connect blocks on this socket, so the waitFor below holds the earlier thread
        // mid-attempt.
        shadowOf(older).blockConnect();
        activity.selectDeviceButton.performClick();
        idle(0);
        ((ListView) deviceList().getDialog().findViewById(IdRes.deviceListView)).performItemClick(null, 0, 0);
        BluetoothThread earlier = activity.bluetoothService.thread;
        waitFor(older::isConnected);
        // A retry creates a new socket while the earlier attempt still waits on its own.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        // Built while the earlier attempt still waits, then the earlier socket is closed so that
        // attempt fails first; the retry must still end connected on its own new socket.
        BluetoothThread retry = new BluetoothThread(activity.bluetoothService, receiver, null);
        older.close();
        earlier.join();
        retry.start();
        retry.join();
        assertTrue(activity.bluetoothService.connected);
    }

    @Test
    public void selectButtonDisconnects() throws Exception {
        start(true);
        connect();
        // While connected, the select button disconnects instead of opening the list, and start is
        // disabled again.
        activity.selectDeviceButton.performClick();
        idle(0);
        assertFalse(activity.bluetoothService.connected);
        assertEquals(color(R.color.green), tint(activity.selectDeviceButton));
        assertFalse(activity.startButton.isEnabled());
        assertNull(deviceList());
    }

    @Test
    public void receiverClosingStreamDisconnectsAndDropsRecording() throws Exception {
        start(true);
        PipedOutputStream feeder = connect();
        settings("lost", "30", false);
        assertTrue(activity.isRecording);
        // Ending the input stream makes the read thread disconnect; waitFor covers that thread,
        // then idle(0) runs the UI reset. The recording is dropped and no .ubx file is written.
        feeder.close();
        waitFor(() -> !activity.bluetoothService.connected);
        idle(0);
        assertFalse(activity.isRecording);
        assertEquals(color(R.color.green), tint(activity.selectDeviceButton));
        assertFalse(activity.startButton.isEnabled());
        assertFalse(saved("lost.ubx").exists());
    }

    @Test
    public void timedRecordingSavesBytesAndTimestampLog() throws Exception {
        start(true);
        PipedOutputStream feeder = connect();
        // Empty name, empty countdown and a non-number each set an error on the field and keep the
        // dialog open without starting a recording.
        Dialog dialog = settings("", "3", true);
        assertEquals("File name cannot be empty!",
                ((EditText) dialog.findViewById(IdRes.fileNameInput)).getError().toString());
        dialog = settings("track", "", true);
        assertEquals("Countdown cannot be empty!",
                ((EditText) dialog.findViewById(IdRes.countdownInput)).getError().toString());
        dialog = settings("track", "abc", true);
        assertEquals("Please enter a valid number!",
                ((EditText) dialog.findViewById(IdRes.countdownInput)).getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isRecording);

        // A valid entry closes the dialog and starts recording; with 3 seconds the button shows
        // "2" straight away and "1" one second later.
        dialog = settings("track", "3", true);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isRecording);
        assertEquals("2", activity.startButton.getText().toString());
        // Bytes only reach dataBuffer while isRecording; waitFor is needed because the read thread
        // appends them.
        byte[] sent = {(byte) 0xB5, 0x62, 0x01, 0x07};
        feeder.write(sent);
        feeder.flush();
        waitFor(() -> activity.dataBuffer.length == sent.length);
        idle(1000);
        assertEquals("1", activity.startButton.getText().toString());
        // After the countdown ends, the bytes are saved as track.ubx, a CSV log gets a header and
        // one Stop row, 3 is stored as the countdown setting, the end sound plays and, since the
        // box was checked, the device vibrates for 500 ms.
        idle(3000);

        assertFalse(activity.isRecording);
        assertArrayEquals(sent, Files.readAllBytes(saved("track.ubx").toPath()));
        List<String> log = Files.readAllLines(saved("track.csv").toPath());
        assertEquals("ID,Timestamp,Action", log.get(0));
        assertTrue(log.get(1).matches("1,\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3},Stop"));
        assertEquals(3, activity.getSharedPreferences("CountdownPrefs", Context.MODE_PRIVATE)
                .getInt("countdown_seconds", 0));
        assertTrue(shadowOf(SoundPlayer.instance.soundPool).wasResourcePlayed(RawRes.countdown_end_sound));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void startButtonStopsRecordingEarlyAndSaves() throws Exception {
        start(true);
        PipedOutputStream feeder = connect();
        settings("early", "30", false);
        byte[] sent = {1, 2, 3};
        feeder.write(sent);
        feeder.flush();
        waitFor(() -> activity.dataBuffer.length == sent.length);
        // Pressing start during a recording stops it early, saves the bytes received so far and
        // leaves start enabled.
        activity.startButton.performClick();
        idle(0);
        assertFalse(activity.isRecording);
        assertArrayEquals(sent, Files.readAllBytes(saved("early.ubx").toPath()));
        assertTrue(activity.startButton.isEnabled());
    }
}
