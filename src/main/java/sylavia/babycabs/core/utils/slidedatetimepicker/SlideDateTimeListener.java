package sylavia.babycabs.core.utils.slidedatetimepicker;

import java.util.Date;

/**
 * Callback for the date-time picker. Only onDateTimeSet must be overridden; a cancel does nothing
 * unless onDateTimeCancel is overridden.
 */
public abstract class SlideDateTimeListener {

    /**
     * Called when the date and time have been set by the user
     * 
     * @param date date and time that has been set 
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * Called when the user cancels the dialog
     */
    public void onDateTimeCancel() {
        
    }

}
