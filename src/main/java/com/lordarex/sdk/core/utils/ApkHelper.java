package com.lordarex.sdk.core.utils;

import android.widget.ImageView;

public class ApkHelper {

    /** alpha from 0 (clear) to 255 (opaque). */
    public static void setImageAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }
}
