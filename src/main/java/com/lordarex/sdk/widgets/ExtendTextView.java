/*
 * Adds nothing to TextView; the constructor only passes the layout attributes through.
 */
package com.lordarex.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The login view's text links. */
public class ExtendTextView extends TextView {

    public ExtendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
