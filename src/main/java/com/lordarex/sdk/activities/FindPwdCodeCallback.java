/*
 * Relays countdown events for the find-password code button to the UI thread: ticks post a
 * FindPwdCountdownTickTask and the final run() posts a FindPwdCountdownEndTask. Both reach the
 * button through sendTask.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.common.CountdownTimer;

class FindPwdCodeCallback implements CountdownTimer.CountdownCallback {
    final FindPwdSendTask sendTask;

    FindPwdCodeCallback(FindPwdSendTask task) {
        this.sendTask = task;
    }

    @Override
    public void onTick(CountdownTimer.CountdownState state) {
        this.sendTask.activity.runOnUiThread(new FindPwdCountdownTickTask(this, state));
    }

    @Override
    public void run() {
        this.sendTask.activity.runOnUiThread(new FindPwdCountdownEndTask(this));
    }
}
