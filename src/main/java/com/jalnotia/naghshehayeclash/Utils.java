/*
 * Reads the display width in pixels from the given context's resources.
 */
package com.jalnotia.naghshehayeclash;

import android.content.Context;

public class Utils {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
