/*
 * Gets a login outcome: user id, name, token and time on success, or a code and description on
 * failure.
 */
package com.lordarex.sdk.listener;

public interface ILoginListener {
    void onSuccess(String userId, String username, String token, long time);

    void onFailed(int code, String desc);
}
