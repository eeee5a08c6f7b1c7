package com.lordarex.sdk.listener;

/**
 * Gets the game's login outcome: user id, name, sub-master id and token, or a code and message.
 */
public interface ISDKLoginListener {
    void onSuccess(String userId, String username, String subMasterId, String token);

    void onFailed(int code, String message);
}
