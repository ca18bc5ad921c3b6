/*
 * Drives a Bluetooth recording screen. The user connects to a paired device, starts a countdown,
 * and records a session. The session's bytes are then saved as a .ubx file, plus a CSV of
 * timestamp entries, in a dated folder under Downloads. The select button toggles between
 * disconnecting and opening the device list, which may first prompt to enable Bluetooth. A connect
 * attempt also posts a delayed ConnectionCheckTask. The start button either opens the countdown
 * dialog, whose settings start a recording, or stops and saves. The recording fields (isRecording,
 * dataBuffer, sessionFileName and timestampLogger) are set in startRecordingWithCountdown and read
 * by stopRecording, saveSession and handleDisconnection, so a recording must start before a save.
 */
package com.example.raw2g0;

import callbacks.ConnectionCallback;
import callbacks.CountdownCallback;

import listeners.BluetoothConnectCallback;

import app.bluetooth.ActionClickListener;
import app.bluetooth.BluetoothService;
import app.bluetooth.ConnectionCheckTask;
import app.bluetooth.CountdownDialogFragment;
import app.bluetooth.DeviceDialogArgs;
import app.bluetooth.DeviceListDialog;
import app.bluetooth.DialogClickListener;
import app.bluetooth.MainClickListener;
import app.bluetooth.SoundPlayer;
import app.bluetooth.StartCountdownTimer;
import app.bluetooth.TimestampLogger;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag for this activity's own messages; the TimestampLogger-related logs below use their
     * own literal tag instead.
     */
    private static final String TAG = "Pluto";
    /**
     * onCountdownSettings writes the chosen countdown length into this preferences file under
     * PREF_COUNTDOWN_SECONDS.
     */
    private static final String PREFS_NAME = "CountdownPrefs";
    private static final String PREF_COUNTDOWN_SECONDS = "countdown_seconds";
    /**
     * Created fresh at each recording start and null before the first one. saveSession and
     * handleDisconnection both read its entries list.
     */
    public TimestampLogger timestampLogger;
    /**
     * Request codes tell results apart: 1 is the startup permission batch, 2 is the
     * enable-Bluetooth activity, and 3 is the single connect permission asked for while listing
     * paired devices.
     */
    private static final int REQUEST_CODE_BLUETOOTH_CONNECT = 3;
    /**
     * Delay in milliseconds before the ConnectionCheckTask first runs after a connect call.
     */
    private static final int CONNECTION_TIMEOUT = 5000; // 5 seconds
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Reset to 1 whenever a recording starts.
     */
    public int sessionCount;

    private BluetoothAdapter bluetoothAdapter;
    public BluetoothService bluetoothService;
    /**
     * Filled from bonded devices only when the device dialog opens with an empty list. The same
     * list object is handed to the dialog.
     */
    private ArrayList<BluetoothDevice> devicesList;
    public MaterialButton startButton;
    public MaterialButton selectDeviceButton;
    /**
     * Kept so stopRecording can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Full output name including ".ubx", set at recording start; saveSession also derives the CSV
     * name from it.
     */
    private String sessionFileName;
    /**
     * Countdown length in seconds; the default is used until the countdown dialog supplies a
     * value. startCountdown multiplies it by 1000 to get milliseconds.
     */
    private int countdownSeconds = 30;
    private SoundPlayer soundPlayer;
    /**
     * Sound on and vibration off until onCountdownSettings overrides them.
     */
    private boolean enableSound = true;
    private boolean enableVibration = false;
    public boolean isRecording = false;
    public BluetoothDevice selectedDevice;
    /**
     * Raw session bytes. Reset to an empty array at creation and at each recording start, and
     * written unchanged by saveSession.
     */
    public byte[] dataBuffer;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so posted
     * checks run on the main thread.
     */
    public Handler connectionCheckHandler = new Handler();
    /**
     * Holds only the most recently posted check; each connect attempt replaces it, and onDestroy
     * removes whatever it holds.
     */
    private Runnable connectionCheckRunnable;

    /**
     * These public static forwarders give the listener and callback classes a way to reach this
     * activity's private handlers. The View, DialogInterface and which arguments are passed
     * through, but the targets do not use them.
     */
    public static void forwardToolbarClick(MainActivity activity, View view) {
        activity.showInfoDialog();
    }

    public static void forwardSelectDeviceButtonClick(MainActivity activity, View view) {
        activity.onSelectDeviceButtonClick(view);
    }

    public static void forwardStartButtonClick(MainActivity activity, View view) {
        activity.onStartButtonClick(view);
    }

    public static void forwardBluetoothPromptYes(MainActivity activity, DialogInterface dialog, int which) {
        activity.onBluetoothPromptYes(dialog, which);
    }

    public static void forwardBluetoothPromptNo(MainActivity activity, DialogInterface dialog, int which) {
        activity.onBluetoothPromptNo(dialog, which);
    }

    public static void forwardCountdownSettings(MainActivity activity, int seconds, boolean enableSound,
                                                boolean enableVibration, String fileName) {
        activity.onCountdownSettings(seconds, enableSound, enableVibration, fileName);
    }

    /**
     * dialogHolder is a one-slot array holding the DeviceListDialog that was shown for this
     * selection.
     */
    public static void forwardDeviceSelected(MainActivity activity, DeviceListDialog[] dialogHolder,
                                             BluetoothDevice device) {
        activity.onDeviceSelected(dialogHolder, device);
    }

    /**
     * Closes the about dialog; the clicked view is ignored.
     */
    public static void dismissInfoDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Anchors the snackbar to the activity's content root, as every snackbar in this class does.
     */
    public void showSnackbar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the toolbar and button lookups
        // return null.
        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));

        // Set up Toolbar and OnClickListener for dialog
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The integer passed to each MainClickListener differs per view: 0 for the toolbar, 1 for
        // the select button and 2 for the start button.
        toolbar.setOnClickListener(new MainClickListener(this, 0));

        // getDefaultAdapter returns null on hardware without Bluetooth; checkBluetoothStatus and
        // onSelectDeviceButtonClick test for that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        devicesList = new ArrayList<>();

        // An empty array rather than null, so saveSession always has something to write.
        dataBuffer = new byte[0]; // Initialize as an empty array
        isRecording = false;
        startButton = findViewById(R.id.startButton);
        selectDeviceButton = findViewById(R.id.selectDeviceButton);

        // Shared sound player instance
        SoundPlayer player;
        // SoundPlayer.instance is shared across activity instances; the lock keeps two creators
        // from each building a player. onDestroy releases the pool and clears the instance, so a
        // later activity builds a new player.
        synchronized (SoundPlayer.class) {
            if (SoundPlayer.instance == null) {
                SoundPlayer.instance = new SoundPlayer(this);
            }
            player = SoundPlayer.instance;
        }
        soundPlayer = player;

        ConnectionCallback connectionCallback = new ConnectionCallback(3, this);
        BluetoothService service = new BluetoothService();
        // The service starts disconnected, so the first select click opens the device list instead
        // of disconnecting.
        service.connected = false;
        service.listener = connectionCallback;
        service.adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothService = service;

        // Both checks run at startup, so the enable prompt and the permission request can appear
        // together.
        checkBluetoothStatus();
        checkPermissions();

        selectDeviceButton.setOnClickListener(new MainClickListener(this, 1));
        startButton.setOnClickListener(new MainClickListener(this, 2));
        // The start button stays disabled and gray until a connection updates the button states.
        updateButtonStates(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SoundPool is released here and the field is cleared, so playSoundAndVibration skips
        // sound on this player; the shared instance is cleared for the next activity.
        if (soundPlayer != null) {
            // Releasing the pool and nulling the field makes playSoundAndVibration skip sound on
            // this player. Clearing the shared instance makes the next onCreate build a new
            // player.
            SoundPool soundPool = soundPlayer.soundPool;
            if (soundPool != null) {
                soundPool.release();
                soundPlayer.soundPool = null;
                SoundPlayer.instance = null;
            }
        }
        // Remove any pending connection check
        if (connectionCheckHandler != null && connectionCheckRunnable != null) {
            // Removing the pending check keeps the ConnectionCheckTask from running after the
            // activity is gone.
            connectionCheckHandler.removeCallbacks(connectionCheckRunnable);
        }
        bluetoothService.disconnect();
    }

    private void checkBluetoothStatus() {
        // Only prompts when an adapter exists and is off; a missing adapter is passed over
        // silently.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            promptEnableBluetooth();
        }
    }

    /**
     * Below API 31 the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions are used; from 31 on, the
     * runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN are used. If any one of the three is missing,
     * all three are requested in a single batch under code 1.
     */
    private void checkPermissions() {
        // Pre-Android 12 permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            String[] permissions = new String[] {
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            boolean needsRequest = false;
            // Stops at the first permission not granted, since a single missing one is enough to
            // request the whole batch.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    needsRequest = true;
                    break;
                }
            }

            if (needsRequest) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            }
        }
        // Android 12+ permissions
        else {
            String[] permissions = new String[] {
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            boolean needsRequest = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    needsRequest = true;
                    break;
                }
            }

            if (needsRequest) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            }
        }
    }

    /**
     * Acts as a toggle. When connected it disconnects and resets the UI; otherwise it asks to
     * enable Bluetooth or shows the paired-device list.
     */
    private void onSelectDeviceButtonClick(View view) {
        if (bluetoothService.connected) {
            bluetoothService.disconnect();
            handleDisconnection();
        } else {
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                promptEnableBluetooth();
            } else {
                showDeviceListDialog();
            }
        }
    }

    /**
     * If a recording is running, it is stopped and its log entries are cleared. saveSession is not
     * called, so that session is not written. The buttons then return to the disconnected look.
     */
    public final void handleDisconnection() {
        if (isRecording) {
            stopRecording();
            timestampLogger.entries.clear();
            Log.d("TimestampLogger", "Logs cleared.");
        }
        updateButtonStates(false);
        Snackbar.make(findViewById(android.R.id.content), "Disconnected",
                Snackbar.LENGTH_SHORT).show();
    }

    private void showDeviceListDialog() {
        // Bonded devices are read only while the list is empty; after that, the same list is
        // reused without asking the adapter again.
        if (devicesList.isEmpty()) {
            listPairedDevices();
        }

        // Create a holder for the dialog instance
        final DeviceListDialog[] dialogHolder = new DeviceListDialog[1];

        // Show the device list dialog
        DeviceListDialog dialog = new DeviceListDialog();
        dialog.devices = devicesList;
        dialog.dialogArgs = new DeviceDialogArgs(this, dialogHolder);

        // Store the dialog instance
        dialogHolder[0] = dialog;

        // This tag is the one onConnectionFailed looks up later.
        dialog.show(getSupportFragmentManager(), "DeviceListDialog");
    }

    private void onDeviceSelected(DeviceListDialog[] dialogHolder, BluetoothDevice device) {
        selectedDevice = device;
        showSnackbar("Connecting to " + device.getName() + "...");

        // Initiate connection to selected device
        bluetoothService.connect(device, new BluetoothConnectCallback(this, dialogHolder));
        // The check timer starts right after the connect call, with the dialog stored in the
        // holder.
        startConnectionCheckTimer(dialogHolder[0]);
    }

    private void listPairedDevices() {
        // From API 31, reading bonded devices needs BLUETOOTH_CONNECT. Without it, the method asks
        // under code 3 and returns. onRequestPermissionsResult calls it again on grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.BLUETOOTH_CONNECT
                }, REQUEST_CODE_BLUETOOTH_CONNECT);
                return;
            }
        }

        // A device without Bluetooth has no adapter and so no paired devices to list.
        if (bluetoothService.adapter == null) {
            return;
        }
        Set<BluetoothDevice> pairedDevices = bluetoothService.adapter.getBondedDevices();
        // Clearing first means repeated calls replace the contents rather than adding duplicate
        // devices.
        devicesList.clear();
        devicesList.addAll(pairedDevices);
    }

    private void onConnectionFailed() {
        // Show failed state in dialog
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("DeviceListDialog");
        // findFragmentByTag returns null when no dialog is showing, and the instanceof test is
        // false for null, so nothing happens then.
        if (fragment instanceof DeviceListDialog) {
            ((DeviceListDialog) fragment).showConnectionFailed();
        }
    }

    private void startConnectionCheckTimer(DeviceListDialog dialog) {
        // Each connect attempt gets a fresh one-slot counter starting at 0, so counts from an
        // earlier attempt do not carry over into this task.
        final int[] connectionCheckAttempts = { 0 };
        connectionCheckRunnable = new ConnectionCheckTask(this,
                connectionCheckAttempts, dialog);
        connectionCheckHandler.postDelayed(connectionCheckRunnable,
                CONNECTION_TIMEOUT);
    }

    /**
     * The select button is always enabled, tinted red when connected and green when not. The start
     * button is enabled and green only when connected, otherwise disabled and dark gray.
     */
    public final void updateButtonStates(boolean isConnected) {
        Log.d(TAG, "updateButtonStates called - isConnected: " + isConnected);
        if (isConnected) {
            // Connected state
            selectDeviceButton.setEnabled(true);
            selectDeviceButton.setText(""); // Empty text
            selectDeviceButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red)); // Red for disconnect
            selectDeviceButton.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_devices)); // Change icon to devices icon
            startButton.setEnabled(true);
            startButton.setText(""); // Empty text
            startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green));
        } else {
            // Disconnected state
            selectDeviceButton.setEnabled(true);
            selectDeviceButton.setText(""); // Empty text
            selectDeviceButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green)); // Green for connect
            selectDeviceButton.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_devices)); // Change icon to devices icon
            startButton.setEnabled(false);
            startButton.setText(""); // Empty text
            startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.dark_gray));
        }
    }

    private void promptEnableBluetooth() {
        // Not cancelable, so the user must answer Yes or No. Yes goes to onBluetoothPromptYes and
        // No to onBluetoothPromptNo, through the forwarders.
        new AlertDialog.Builder(this)
                .setTitle("Bluetooth is off")
                .setMessage("Do you want to enable Bluetooth?")
                .setPositiveButton("Yes", new DialogClickListener(this, 0))
                .setNegativeButton("No", new DialogClickListener(this, 1))
                .setCancelable(false)
                .show();
    }

    private void showInfoDialog() {
        // Not cancelable, so only the dialog's own button closes it. LinkMovementMethod lets links
        // in the message text respond to taps.
        View dialogView = getLayoutInflater().inflate(R.layout.about, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog infoDialog = builder.create();

        Button dialogButton = dialogView.findViewById(R.id.dialog_button);
        dialogButton.setOnClickListener(new ActionClickListener(0, infoDialog));

        TextView messageTextView = dialogView.findViewById(R.id.dialog_message);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        infoDialog.show();
    }

    private void onBluetoothPromptYes(DialogInterface dialog, int which) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice comes back in onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    private void onBluetoothPromptNo(DialogInterface dialog, int which) {
        Snackbar.make(findViewById(android.R.id.content), "Bluetooth needs to be enabled to use this feature",
                Snackbar.LENGTH_SHORT).show();
    }

    private void onStartButtonClick(View view) {
        // If not recording, this opens the countdown dialog. Otherwise it stops first, so
        // isRecording is false and any timer is cancelled, and only then writes the files.
        if (!isRecording) {
            showCountdownDialog();
        } else {
            stopRecording();
            saveSession();
            // Keep the text empty
            startButton.setText("");
            startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green));
        }
    }

    /**
     * Both branches leave the start button enabled; only the tint changes, red while recording and
     * green when idle.
     */
    private void updateRecordingButtonStates(boolean isRecording) {
        if (isRecording) {
            // Recording state
            startButton.setEnabled(true);
            startButton.setText("");
            startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red)); // Red background
        } else {
            // Enabled but not recording state
            startButton.setEnabled(true);
            startButton.setText("");
            startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green)); // Green background
        }

        // Update text style for both states
        updateButtonTextStyle(startButton);
    }

    private void updateButtonTextStyle(Button button) {
        button.setTextColor(Color.BLACK);
        // setTextSize with a bare float uses sp units. 24 undoes the size of 80 that
        // startCountdown sets.
        button.setTextSize(24);
    }

    private void showCountdownDialog() {
        CountdownDialogFragment dialogFragment = new CountdownDialogFragment();
        dialogFragment.listener = new CountdownCallback(this);
        dialogFragment.show(getSupportFragmentManager(), "CountdownDialog");
    }

    /**
     * Keeps the dialog's choices for this session and stores only the seconds value. apply()
     * writes to disk asynchronously, so the recording starts without waiting for it.
     */
    private void onCountdownSettings(int seconds, boolean enableSound, boolean enableVibration, String fileName) {
        this.countdownSeconds = seconds;
        this.enableSound = enableSound;
        this.enableVibration = enableVibration;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_COUNTDOWN_SECONDS, countdownSeconds);
        editor.apply();

        startRecordingWithCountdown(fileName);
    }

    private void startRecordingWithCountdown(String fileName) {
        // Guards against a second start while a session, or its countdown, is already active.
        if (isRecording) {
            Snackbar.make(findViewById(android.R.id.content), "Already recording",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Generate session file name BEFORE starting countdown
        sessionFileName = fileName + ".ubx";
        if (fileName.isEmpty()) {
            sessionFileName = "default_session.ubx";
        }

        dataBuffer = new byte[0];
        sessionCount = 1;
        timestampLogger = new TimestampLogger(sessionFileName);

        // isRecording is set before the countdown begins, so pressing the start button during the
        // countdown stops rather than restarts.
        isRecording = true;
        Snackbar.make(findViewById(android.R.id.content),
                "Recording started with file name: " + sessionFileName,
                Snackbar.LENGTH_SHORT).show();

        startButton.setText("");
        startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red));
        startCountdown();
    }

    private void startCountdown() {
        // Disable select device button during countdown
        selectDeviceButton.setEnabled(false);
        selectDeviceButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.dark_gray));
        startButton.setIcon(null);
        startButton.setTextSize(80);
        startButton.setTextColor(Color.BLACK);
        startButton.setPadding(20, 20, 20, 20);
        Typeface semiBoldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
        startButton.setTypeface(semiBoldTypeface);

        // For example, 30 seconds gives a 30000 ms timer. The started timer is kept so
        // stopRecording can cancel it.
        countDownTimer = new StartCountdownTimer(this, countdownSeconds * 1000).start();
    }

    public final void stopRecording() {
        // With no active recording, only a snackbar is shown and the UI is left unchanged.
        if (!isRecording) {
            Snackbar.make(findViewById(android.R.id.content), "No active recording",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Set recording state to false immediately
        isRecording = false;

        Snackbar.make(findViewById(android.R.id.content), "Recording stopped",
                Snackbar.LENGTH_SHORT).show();

        // Enable select device button
        selectDeviceButton.setEnabled(true);
        // Re-enabled with the red tint that updateButtonStates uses for the connected state.
        selectDeviceButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red));

        playSoundAndVibration();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Reset start button to the idle state
        updateRecordingButtonStates(false);
    }

    public final void playSoundAndVibration() {
        // The soundPool null check covers a player that onDestroy has already released.
        if (enableSound && soundPlayer.soundPool != null) {
            soundPlayer.soundPool.play(soundPlayer.soundId, 1, 1, 0, 0, 1);
        }

        if (enableVibration) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // Vibrates for 500 ms, only when the device reports having a vibrator.
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Writes into Downloads, in a folder named by today's date in yyyy-MM-dd form. The raw bytes
     * are written first. A CSV is written only if that succeeded and the logger has entries. The
     * result snackbar reports on the raw file only; a CSV error is only logged.
     */
    public final void saveSession() {
        if (dataBuffer == null) {
            dataBuffer = new byte[0];
        }

        String timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        File downloadFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                timestamp);

        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        boolean rawFileSaved = false;
        File ubxFile = new File(downloadFolder, sessionFileName);

        // Save raw session
        try (FileOutputStream rawFos = new FileOutputStream(ubxFile)) {
            rawFos.write(dataBuffer);
            rawFileSaved = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to save raw session", e);
            showSnackbar("Failed to save raw session");
        }

        // Save timestamps if the raw file was saved successfully
        if (rawFileSaved) {
            // Removes every ".ubx" in the name, so "run1.ubx" gives the CSV name "run1.csv".
            String baseName = sessionFileName.replace(".ubx", "");
            ArrayList<String> logs = timestampLogger.entries;
            if (logs.isEmpty()) {
                Log.d("TimestampLogger", "No logs to save.");
            } else {
                File csvFile = new File(downloadFolder, baseName + ".csv");
                FileWriter writer = null;
                try {
                    writer = new FileWriter(csvFile);
                    // A header row is followed by one line per logged entry, written as stored.
                    writer.write("ID,Timestamp,Action\n");
                    for (String entry : logs) {
                        writer.write(entry + "\n");
                    }
                    Log.d("TimestampLogger", "Logs saved to " + csvFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.e("TimestampLogger", "Failed to save logs", e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            Log.e("TimestampLogger", "Failed to close FileWriter", e);
                        }
                    }
                }
            }
        }

        if (rawFileSaved) {
            Snackbar.make(findViewById(android.R.id.content),
                    "Session saved to " + downloadFolder.getAbsolutePath(), Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(findViewById(android.R.id.content),
                    "Failed to save session.", Snackbar.LENGTH_LONG).show();
        }

        // Update UI elements back to their initial state
        startButton.setText("Start");
        // resetButtonsToInitialState then sets the icon, tint, text and text style again.
        startButton.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_start));
        startButton.setVisibility(View.VISIBLE);

        // Reset button states and colors
        resetButtonsToInitialState();
    }

    private void resetButtonsToInitialState() {
        // Returns the start button to its idle look: enabled, visible, start icon, green tint, and
        // black 24 sp text.
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        startButton.setText("");

        // Reset the button's icon to the default Start icon
        startButton.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_start));

        // Reset color to green (default state)
        startButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green));

        updateButtonTextStyle(startButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth result is handled. On success the device list opens straight
        // away, without another click.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Snackbar.make(findViewById(android.R.id.content), "Bluetooth enabled",
                        Snackbar.LENGTH_SHORT).show();
                showDeviceListDialog();
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        "Bluetooth not enabled. Cannot proceed", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_CODE_BLUETOOTH_CONNECT) {
            // Only the first grant result decides the outcome. For code 3 a grant lists paired
            // devices again; code 1 needs nothing further. A denial under either code shows a
            // snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_CODE_BLUETOOTH_CONNECT) {
                    listPairedDevices();
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        "Permission required for Bluetooth operations", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
