/*
 * Restores the bind-phone send button when its countdown ends. It re-enables the button that
 * BindPhoneSendListener disabled on click and resets the label to the send-code string.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;

class BindPhoneCountdownEndTask implements Runnable {
    final BindPhoneCodeCallback callback;

    BindPhoneCountdownEndTask(BindPhoneCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.sendListener.sendButton.setEnabled(true);
        this.callback.sendListener.sendButton.setText(ResourceUtils.getString(this.callback.sendListener.activity, "R.string.x_register_phone_send"));
    }
}
