/*
 * Holds the session state (current user and coin balance) in a process-wide singleton. It also
 * stores the users who logged in on the device as a JSON array string in a private
 * SharedPreferences file. Saving reads the whole list, drops entries with the same userId, inserts
 * the new one and writes the array back; reading parses the string afresh each time. The session
 * fields live only in memory, while the saved list survives the process.
 */
package com.lordarex.sdk.service;

import android.content.Context;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.data.LoggedInUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, the coin balance, and the users saved on the device (last login first).
 */
public class DataManager {
    private static final String FILE = "x_sdk_users";
    private static final String KEY_USERS = "users";

    private static DataManager instance;

    private LoggedInUser currLoginedUser;
    /**
     * Zero until a login or registration answer sets it from its coins field.
     */
    private int coinNum;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public LoggedInUser getCurrLoginedUser() {
        return currLoginedUser;
    }

    public void setCurrLoginedUser(LoggedInUser user) {
        this.currLoginedUser = user;
    }

    public void setCurrLoginedUser(String userId, String loginType, String username, String password, String token) {
        this.currLoginedUser = new LoggedInUser(userId, loginType, username, password, token);
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    /** Saves the user in place of an earlier entry with the same id; first in the list when last is true. */
    public synchronized void addLoginedUser(Context context, String userId, String loginType, String username,
            String password, String token, boolean last) {
        List<LoggedInUser> users = getAllLoginedUsersWithoutSdk(context);
        // Walks backwards so that removing an entry does not shift the ones still to be checked;
        // every entry with this userId is removed, not just the first.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUserId().equals(userId)) {
                users.remove(i);
            }
        }
        LoggedInUser user = new LoggedInUser(userId, loginType, username, password, token);
        // Example: with the list [A, B] and a new user C, last true gives [C, A, B], which makes C
        // what getLastLoginedUser returns; false gives [A, B, C].
        users.add(last ? 0 : users.size(), user);
        try {
            JSONArray array = new JSONArray();
            for (LoggedInUser u : users) {
                array.put(new JSONObject().put("userId", u.getUserId()).put("loginType", u.getLoginType())
                        .put("username", u.getUsername()).put("password", u.getPassword())
                        .put("accessToken", u.getAccessToken()));
            }
            // The whole array replaces the stored one; apply writes it in the background.
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY_USERS, array.toString()).apply();
        } catch (JSONException e) {
            Log.e("ESDK", "save user failed", e);
        }
    }

    /** null when no user has logged in on this device. */
    public LoggedInUser getLastLoginedUser(Context context) {
        List<LoggedInUser> users = getAllLoginedUsersWithoutSdk(context);
        return users.isEmpty() ? null : users.get(0);
    }

    public List<LoggedInUser> getAllLoginedUsersWithoutSdk(Context context) {
        List<LoggedInUser> users = new ArrayList<LoggedInUser>();
        // A missing key reads as an empty array, which gives an empty list.
        String saved = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_USERS, "[]");
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject u = array.getJSONObject(i);
                // userId is required: an entry without it throws, and the catch returns the users
                // parsed before that entry; a missing password becomes null.
                users.add(new LoggedInUser(u.getString("userId"), u.optString("loginType"), u.optString("username"),
                        u.optString("password", null), u.optString("accessToken")));
            }
        } catch (JSONException e) {
            Log.e("ESDK", "saved users unreadable", e);
        }
        return users;
    }
}
