/*
 * Builder collects a fragment manager, a listener and an optional initial date, and build() fixes
 * them into the picker. Each show() copies the listener and the date into a new DateTimeDialog and
 * shows it under the tag "SlideDateTimePicker". The dialog fills its two pickers from a Calendar
 * in onCreateDialog. On OK it writes the picked fields back into that same Calendar and hands the
 * resulting Date to the listener.
 */
package sylavia.babycabs.core.utils.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import sylavia.babycabs.core.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for a date and a time in one dialog: OK gives the listener the chosen moment, Cancel or
 * Back tells it the choice was dropped. Made through {@link Builder}.
 */
public class SlideDateTimePicker {

    private final FragmentManager mFragmentManager;
    private final SlideDateTimeListener mListener;
    private final Date mInitialDate;

    /**
     * The constructor is private, so the only way to get a picker is through Builder.build().
     */
    private SlideDateTimePicker(Builder builder) {
        mFragmentManager = builder.fragmentManager;
        mListener = builder.listener;
        mInitialDate = builder.initialDate;
    }

    public void show() {
        DateTimeDialog dialog = new DateTimeDialog();
        dialog.setListener(mListener);
        dialog.setInitialDate(mInitialDate);
        dialog.show(mFragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;

        /**
         * Only the fragment manager is required. A listener left unset makes the picker silent,
         * and an initial date left unset starts the dialog at the current time.
         */
        public Builder(FragmentManager fm) {
            fragmentManager = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /**
     * The dialog: a date picker above a time picker (layout dialog_date_time), starting at the
     * initial date or now. The listener is not kept across re-creation.
     */
    public static class DateTimeDialog extends DialogFragment {

        private SlideDateTimeListener mListener;
        private Date mInitialDate;

        /**
         * These fields are not saved in the fragment's state. After re-creation mListener is null,
         * and both the OK and cancel paths then skip the callback.
         */
        public void setListener(SlideDateTimeListener listener) {
            mListener = listener;
        }

        public void setInitialDate(Date initialDate) {
            mInitialDate = initialDate;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The Calendar starts at the current time in the default time zone. It is final
            // because the OK handler reuses this same instance.
            final Calendar cal = Calendar.getInstance();
            if (mInitialDate != null) {
                cal.setTime(mInitialDate);
            }
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
            // Calendar months are zero-based, as DatePicker expects, so they pass through
            // unchanged; for example, March is 2 in both.
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            // The clock follows the device's 12/24-hour setting.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing focus commits any value still being edited in a picker
                            // field before the getters read it.
                            datePicker.clearFocus();
                            timePicker.clearFocus();
                            // The six-argument set does not touch the milliseconds, which still
                            // hold the value from getInstance(), so they are zeroed next. For
                            // example, picking 14:05 yields exactly 14:05:00.000.
                            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            if (mListener != null) {
                                mListener.onDateTimeSet(cal.getTime());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling, rather than dismissing, routes the Cancel button through
                            // onCancel. Cancel and Back therefore both notify the listener once.
                            dialog.cancel();
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mListener != null) {
                mListener.onDateTimeCancel();
            }
        }
    }
}
