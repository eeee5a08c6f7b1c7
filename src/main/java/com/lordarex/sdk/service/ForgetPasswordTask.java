/*
 * Posts the password-reset request; its answer is read as an account, like a login.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ILoginListener;

import java.util.Map;

class ForgetPasswordTask extends LoginTask {

    ForgetPasswordTask(AccountApi api, Map<String, String> params, ILoginListener listener) {
        super(api, "/easily-plus-server/mobile/user/forgetPassword", params, listener);
    }
}
