package sylavia.babycabs.core.utils;

import android.util.Log;

/**
 * Error logging, beside HUtils.log and HUtils.logD.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
