/*
 * EditText that can pass the focus to another field from the keyboard.
 */
package com.lordarex.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class ExtendEditText extends EditText {

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The keyboard's "next" key moves the focus on to next. */
    public void setnextedit(final EditText next) {
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action moves the focus, not only next; returning requestFocus's
                // result marks the action handled only when the focus actually moved.
                return next.requestFocus();
            }
        });
    }
}
