/*
 * Posts the phone-binding request with the user's access token; the listener hears only success or
 * a failure code.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ISDKListener;

import java.util.Map;

class BindPhoneTask extends SmsTask {

    BindPhoneTask(AccountApi api, String accessToken, Map<String, String> params, ISDKListener listener) {
        super("/easily-plus-server/mobile/user/bindPhone", accessToken, params, listener);
    }
}
