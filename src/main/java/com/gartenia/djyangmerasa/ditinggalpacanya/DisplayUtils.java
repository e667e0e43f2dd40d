package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size queries for layout decisions.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    /** True on large and extra large screens. */
    static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits. For example, XLARGE (4) and LARGE (3) pass, while
        // NORMAL (2) does not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Screen width in pixels. */
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
