/*
 * Holds one account's login as immutable values set once in the constructor: user id, login type,
 * name, password and access token. It has getters only, so a changed login needs a new instance.
 */
package com.lordarex.sdk.data;

/**
 * An account that has logged in on this device.
 */
public class LoggedInUser {
    private final String userId;
    private final String loginType;
    private final String username;
    private final String password;
    private final String accessToken;

    public LoggedInUser(String userId, String loginType, String username, String password, String accessToken) {
        this.userId = userId;
        this.loginType = loginType;
        this.username = username;
        this.password = password;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
