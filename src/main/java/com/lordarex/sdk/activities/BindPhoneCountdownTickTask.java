/*
 * Relabels the bind-phone send button on each countdown tick. The x_left_secs string resource is
 * used as a format pattern, with the tick's remaining seconds as its only argument. It runs on the
 * UI thread because BindPhoneCodeCallback posts it there.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.core.utils.ResourceUtils;

class BindPhoneCountdownTickTask implements Runnable {
    final BindPhoneCodeCallback callback;
    final CountdownTimer.CountdownState state;

    BindPhoneCountdownTickTask(BindPhoneCodeCallback callback, CountdownTimer.CountdownState state) {
        this.callback = callback;
        this.state = state;
    }

    @Override
    public void run() {
        this.callback.sendListener.sendButton.setText(String.format(ResourceUtils.getString(this.callback.sendListener.activity, "R.string.x_left_secs"), this.state.seconds));
    }
}
