/*
 * Told each time the user logs out; ExampleGameActivity passes one to init2.
 */
package com.lordarex.sdk.listener;

public interface ILogoutListener {
    void onLogout();
}
