/*
 * Abstract ViewGroup base for subclasses; its constructor takes no Context and passes null to
 * ViewGroup.
 */
package app.view;

import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {
    protected BaseViewGroup() {
        super(null);
    }
}
