package com.lordarex.sdk.listener;

public interface ISDKExitListener {
    /** The player chose to leave the game. */
    void onExit();

    /** The player chose to stay. */
    void onCancel();
}
