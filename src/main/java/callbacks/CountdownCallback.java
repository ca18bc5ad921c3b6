package callbacks;

import com.example.raw2g0.MainActivity;

/**
 * Carries the activity that CountdownOkListener hands the chosen settings to.
 */
public final class CountdownCallback {
    public final MainActivity target;

    /**
     * Holds the activity as given, with no null check.
     */
    public CountdownCallback(MainActivity target) {
        this.target = target;
    }
}
