/*
 * Converts dp to whole pixels by display density, rounding: 10 dp at density 2.625 gives 26 px.
 */
package com.lordarex.sdk.core.utils;

import android.content.res.Resources;

public class DimenUtils {

    public static int dp2px(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
