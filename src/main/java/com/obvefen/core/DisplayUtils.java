/*
 * Converts dp to screen pixels and passes the Play services check through to PlayServicesHelper.
 */
package com.obvefen.core;

import android.content.Context;

import com.obvefen.util.PlayServicesHelper;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels on this screen, rounded.
     */
    public static int dpToPx(int dp, Context context) {
        // At density 1.5, 11 dp gives 16.5, which rounds to 17 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return PlayServicesHelper.isPlayServicesAvailable(context);
    }
}
