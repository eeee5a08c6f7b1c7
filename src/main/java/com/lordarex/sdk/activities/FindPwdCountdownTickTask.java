/*
 * Relabels the find-password send button on each countdown tick. The x_left_secs resource is used
 * as a format pattern with the tick's remaining seconds as its only argument. It runs on the UI
 * thread because FindPwdCodeCallback posts it there.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.core.utils.ResourceUtils;

class FindPwdCountdownTickTask implements Runnable {
    final FindPwdCodeCallback callback;
    final CountdownTimer.CountdownState state;

    FindPwdCountdownTickTask(FindPwdCodeCallback callback, CountdownTimer.CountdownState state) {
        this.callback = callback;
        this.state = state;
    }

    @Override
    public void run() {
        this.callback.sendTask.sendButton.setText(String.format(ResourceUtils.getString(this.callback.sendTask.activity, "R.string.x_left_secs"), this.state.seconds));
    }
}
