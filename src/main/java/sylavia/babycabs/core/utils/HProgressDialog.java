/*
 * Keeps one progress dialog, shown through show, in a static field. Each show first conceals the
 * previous dialog, then opens a new one titled with the app name.
 */
package sylavia.babycabs.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

import sylavia.babycabs.core.R;

public class HProgressDialog extends ProgressDialog {

    private static ProgressDialog thisDialog = null;

    public HProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, String message) {
        conceal();
        String appName = context.getResources().getString(R.string.app_name);
        thisDialog = show(context, appName, message);
        return thisDialog;
    }

    public static void conceal() {
        try {
            if (thisDialog != null && thisDialog.isShowing()) {
                thisDialog.dismiss();
                // The reference is cleared only when the dialog was still showing, and any
                // exception from dismissing is swallowed.
                thisDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
