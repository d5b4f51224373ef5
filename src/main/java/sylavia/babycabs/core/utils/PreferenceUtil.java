/*
 * Gives access to the context's default SharedPreferences through PreferenceManager, without a
 * custom preference name.
 */
package sylavia.babycabs.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
    public static SharedPreferences getPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
