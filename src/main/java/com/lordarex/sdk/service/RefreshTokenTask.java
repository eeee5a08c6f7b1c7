/*
 * Posts the token-refresh request; its answer is handled like any login.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ILoginListener;

import java.util.Map;

class RefreshTokenTask extends LoginTask {

    RefreshTokenTask(AccountApi api, Map<String, String> params, ILoginListener listener) {
        super(api, "/easily-plus-server/mobile/login/refreshToken", params, listener);
    }
}
