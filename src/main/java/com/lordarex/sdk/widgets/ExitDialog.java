/*
 * Plain Dialog with exit and cancel buttons; the listener is optional and is read at click time,
 * so it can be set at any point before a click.
 */
package com.lordarex.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.listener.ISDKExitListener;

/**
 * Asks whether to leave the game; "exit" goes to onExit, "cancel" and the back key to onCancel.
 */
public class ExitDialog extends Dialog {
    private ISDKExitListener exitListener;

    public ExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setExitListener(ISDKExitListener listener) {
        this.exitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(getContext(), "R.layout.x_exit_dialog"));
        findViewById(ResourceUtils.getResourceID(getContext(), "R.id.x_exit_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so exit reports only onExit.
                dismiss();
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        });
        findViewById(ResourceUtils.getResourceID(getContext(), "R.id.x_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so this button takes the same route as the back key
                // and reaches onCancel through the cancel listener once.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (exitListener != null) {
                    exitListener.onCancel();
                }
            }
        });
    }
}
