/*
 * Receives the account made by one-key registration, or a failure code.
 */
package com.lordarex.sdk.listener;

public interface ISDKRegisterOnekeyListener {
    void onSuccess(String userId, String username, String token, String vip, String password, long time);

    void onFailed(int code);
}
