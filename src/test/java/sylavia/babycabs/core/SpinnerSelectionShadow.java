package sylavia.babycabs.core;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's spinner calls the item-selected listener at once from setSelection, so screens
 * that select the chosen item again from that listener recurse forever. Android only reports a
 * selection that changed, on the next layout; this shadow leaves setSelection to Android's code.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
