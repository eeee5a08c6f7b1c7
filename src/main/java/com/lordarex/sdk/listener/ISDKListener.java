/*
 * Gets the outcome of SDK init: success, or failure with a code.
 */
package com.lordarex.sdk.listener;

public interface ISDKListener {
    void onSuccess();

    void onFailed(int code);
}
