/*
 * Wraps the shared date-and-time dialog so that callers get a plain epoch-millisecond value.
 * setDateTimeListener installs an adapter on the dialog that turns the chosen Date into
 * milliseconds and forwards it to the caller's listener.
 */
package sylavia.babycabs.core.ui.widgets;

import java.text.ParseException;
import java.util.Date;

import sylavia.babycabs.core.utils.LogUtil;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimeListener;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimePicker;

/**
 * The date-and-time dialog that reports the chosen moment as epoch milliseconds; show it with
 * show(getSupportFragmentManager(), tag).
 */
public class DateChooserDialog extends SlideDateTimePicker.DateTimeDialog {

    public interface OnDateTimeListener {
        void onDateTimeChoose(long dateTimeMillis) throws ParseException;
    }

    /**
     * Call this before the user presses OK. The dialog checks for a null listener, so a dialog
     * shown without one reports nothing.
     */
    public void setDateTimeListener(final OnDateTimeListener listener) {
        setListener(new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                try {
                    listener.onDateTimeChoose(date.getTime());
                } catch (ParseException e) {
                    // A ParseException thrown by the caller's listener is logged and swallowed, so
                    // the picked moment is simply not used.
                    LogUtil.e("DateChooserDialog", "chosen date not taken: " + e.getMessage());
                }
            }
        });
    }
}
