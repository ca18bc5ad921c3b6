package app.bluetooth;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.example.raw2g0.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Counts down in 1-second ticks, then logs a Stop entry and stops recording.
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
        Drawable drawable = AppCompatResources.getDrawable(activity, DrawableRes.ic_devices); // R.drawable.ic_devices
        activity.startButton.setIcon(drawable);
        activity.startButton.setText("");
        activity.startButton.setTextSize(16.0f);

        // Get and set green background tint
        ColorStateList greenTint = ContextCompat.getColorStateList(activity, ColorRes.green); // R.color.green
        activity.startButton.setBackgroundTintList(greenTint);

        // Enable selectDeviceButton and set red background tint
        activity.selectDeviceButton.setEnabled(true);
        ColorStateList redTint = ContextCompat.getColorStateList(activity, ColorRes.red); // R.color.red
        activity.selectDeviceButton.setBackgroundTintList(redTint);

        // Update button text and icon (Recording stopped)
        activity.startButton.setText("Start");
        Drawable startIcon = AppCompatResources.getDrawable(activity, DrawableRes.ic_start); // R.drawable.ic_start
        activity.startButton.setIcon(startIcon);
        activity.startButton.setVisibility(View.VISIBLE);

        // Get current UTC timestamp with milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
        // Timestamps are logged in UTC, so entries stay comparable whatever the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = sdf.format(new Date());

        // Log the action
        String logEntry = String.format("%d,%s,%s", activity.sessionCount, timestamp, "Stop");
        activity.timestampLogger.entries.add(logEntry);
        Log.d("TimestampLogger", "Logged action: " + logEntry);

        // The Stop entry is logged before recording stops and the session is saved.
        activity.stopRecording();
        activity.saveSession();
        activity.playSoundAndVibration();

        // Increment session count
        activity.sessionCount++;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Update button text with remaining seconds
        long remainingSeconds = millisUntilFinished / 1000;
        activity.startButton.setText(String.valueOf(remainingSeconds));
    }
}
