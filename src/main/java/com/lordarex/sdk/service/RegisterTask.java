/*
 * Posts a normal registration; its answer is read as an account, like a login.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ILoginListener;

import java.util.Map;

class RegisterTask extends LoginTask {

    RegisterTask(AccountApi api, Map<String, String> params, ILoginListener listener) {
        super(api, "/easily-plus-server/mobile/register/register", params, listener);
    }
}
