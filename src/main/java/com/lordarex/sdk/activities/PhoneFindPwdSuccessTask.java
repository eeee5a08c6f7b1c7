/*
 * After a successful password reset, this dismisses the loading dialog and shows successTip. It
 * then sends handler message 2, which slides back to the login panel so the user can sign in with
 * the new password.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.service.SdkMain;

class PhoneFindPwdSuccessTask implements Runnable {
    final PhoneFindPwdListener listener;

    PhoneFindPwdSuccessTask(PhoneFindPwdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkMain.getInstance().dismissLoadingDialog();
        ResourceUtils.showTip(this.listener.activity, this.listener.successTip);
        this.listener.activity.handler.sendEmptyMessage(2);
    }
}
