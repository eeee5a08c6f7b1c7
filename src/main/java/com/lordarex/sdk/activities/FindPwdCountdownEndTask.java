/*
 * Ends the find-password countdown by re-enabling the send button that FindPwdSendTask disabled.
 * It also resets the button's label to the get-code string.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;

class FindPwdCountdownEndTask implements Runnable {
    final FindPwdCodeCallback callback;

    FindPwdCountdownEndTask(FindPwdCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.sendTask.sendButton.setEnabled(true);
        this.callback.sendTask.sendButton.setText(ResourceUtils.getString(this.callback.sendTask.activity, "R.string.x_findpwd_phone_getcode_go"));
    }
}
