/*
 * Relays countdown events for the bind-phone code button to the UI thread: each tick posts a
 * BindPhoneCountdownTickTask and the final run() posts a BindPhoneCountdownEndTask. Both tasks
 * reach the button and the activity through sendListener.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.common.CountdownTimer;

class BindPhoneCodeCallback implements CountdownTimer.CountdownCallback {
    final BindPhoneSendListener sendListener;

    BindPhoneCodeCallback(BindPhoneSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public void onTick(CountdownTimer.CountdownState state) {
        this.sendListener.activity.runOnUiThread(new BindPhoneCountdownTickTask(this, state));
    }

    @Override
    public void run() {
        this.sendListener.activity.runOnUiThread(new BindPhoneCountdownEndTask(this));
    }
}
