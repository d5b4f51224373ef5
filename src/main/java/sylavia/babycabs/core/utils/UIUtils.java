package sylavia.babycabs.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.Toast;

/**
 * Small view helpers shared by the screens.
 */
public class UIUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The theme's action bar height in pixels.
     */
    public static int calculateActionBarSize(Context context) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.support.v7.appcompat.R.attr.actionBarSize});
        int size = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();
        return size;
    }
}
