package app.bluetooth;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.example.raw2g0.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Counts down in 1-second ticks, then stops recording and logs a Stop entry.
 */
public final class StartCountdownTimer extends CountDownTimer {
    public final MainActivity activity;

    public StartCountdownTimer(MainActivity activity, long totalTimeMs) {
        super(totalTimeMs, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        // Reset button state
        MainActivity activity = this.activity;
        Drawable drawable = s.a_2.b(activity, DrawableRes.ic_devices); // R.drawable.ic_devices
        activity.startButton.setIcon(drawable);
        activity.startButton.setText("");
        activity.startButton.setTextSize(16.0f);

        // Get and set green background tint
        ColorStateList greenTint = r.i_2.b(activity, ColorRes.green); // R.color.green
        activity.startButton.setBackgroundTintList(greenTint);

        // Enable selectDeviceButton and set red background tint
        activity.selectDeviceButton.setEnabled(true);
        ColorStateList redTint = r.i_2.b(activity, ColorRes.red); // R.color.red
        activity.selectDeviceButton.setBackgroundTintList(redTint);

        // Update button text and icon (Recording stopped)
        activity.startButton.setText("Start");
        Drawable startIcon = s.a_2.b(activity, DrawableRes.ic_start); // R.drawable.ic_start
        activity.startButton.setIcon(startIcon);
        activity.startButton.setVisibility(View.VISIBLE);

        // Recording stops and the session is saved before the Stop entry is logged.
        activity.stopRecording();
        activity.saveSession();
        activity.playSoundAndVibration();

        TimestampLogger logger = activity.timestampLogger;
        int sessionCount = activity.sessionCount;

        // Get current UTC timestamp with milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
        // Timestamps are logged in UTC, so entries stay comparable whatever the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = sdf.format(new Date());

        // Log the action
        String logEntry = String.format("%d,%s,%s", sessionCount, timestamp, "Stop");
        logger.entries.add(logEntry);
        Log.d("TimestampLogger", "Logged action: " + logEntry);

        // Increment session count
        activity.sessionCount++;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Update button text with remaining seconds
        long remainingSeconds = millisUntilFinished / 1000;
        String remainingStr = String.valueOf(remainingSeconds);
        activity.startButton.setText(remainingStr);
    }
}
