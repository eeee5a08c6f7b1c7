/*
 * Callback for a payment's outcome: success info or a failure code.
 */
package com.lordarex.sdk.listener;

public interface ISDKPayListener {
    void onSuccess(String info);

    void onFailed(int code);
}
