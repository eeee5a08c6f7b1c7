/*
 * Plays the game's side of the SDK. onCreate attaches the application and starts init2 with a
 * sub-master id, and login starts only after init succeeds. buy, showFloatView, logout and exit
 * are called from outside and pass straight to the SdkMain singleton. Every SDK callback goes
 * through print, which records the line in the public callbacks list and writes it to standard
 * output, so a test can wait for a line by how it starts.
 */
package com.lordarex.example;

import android.app.Activity;
import android.os.Bundle;

import com.lordarex.sdk.XConfig;
import com.lordarex.sdk.data.PayOrder;
import com.lordarex.sdk.listener.ILogoutListener;
import com.lordarex.sdk.listener.ISDKExitListener;
import com.lordarex.sdk.listener.ISDKListener;
import com.lordarex.sdk.listener.ISDKLoginListener;
import com.lordarex.sdk.listener.ISDKPayListener;
import com.lordarex.sdk.service.SdkMain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An example game: the host's part of the SDK. It starts the SDK, logs in once init is done, and
 * prints every callback it gets.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Public so a test can poll it. Copy-on-write lets a reader iterate it while print adds lines,
     * without a ConcurrentModificationException.
     */
    public final List<String> callbacks = new CopyOnWriteArrayList<String>();

    private final ISDKLoginListener loginListener = new ISDKLoginListener() {
        public void onSuccess(String userId, String username, String subMasterId, String token) {
            print("login success: user " + username + " (id " + userId + ")");
        }

        public void onFailed(int code, String message) {
            print("login failed: " + code + " " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkMain.getInstance().attachApplication(getApplication());
        XConfig config = new XConfig();
        config.setSubMasterId("example");
        // init2 takes the config, a listener for the outcome of init and a listener that is told
        // of each logout.
        SdkMain.getInstance().init2(this, config, new ISDKListener() {
            public void onSuccess() {
                print("init success");
                // Login starts only from here, so it never runs before init succeeds; if init
                // fails, nothing logs in.
                SdkMain.getInstance().login(loginListener);
            }

            public void onFailed(int code) {
                print("init failed: " + code);
            }
        }, new ILogoutListener() {
            public void onLogout() {
                print("logout");
            }
        });
    }

    public void buy() {
        PayOrder order = new PayOrder();
        order.setProductID("gems100");
        order.setProductName("100 gems");
        order.setProductDesc("A bag of 100 gems");
        // Hundredths of a yuan, so 600 is 6.00 yuan.
        order.setPrice(600);
        order.setRoleID("hero1");
        SdkMain.getInstance().pay(this, order, new ISDKPayListener() {
            public void onSuccess(String info) {
                print("pay success: " + info);
            }

            public void onFailed(int code) {
                print("pay failed: " + code);
            }
        });
    }

    public void showFloatView() {
        SdkMain.getInstance().showFloatView();
    }

    public void logout() {
        SdkMain.getInstance().logout();
    }

    public void exit() {
        SdkMain.getInstance().showExitDialog(this, new ISDKExitListener() {
            public void onExit() {
                print("exit chosen");
            }

            public void onCancel() {
                print("exit cancelled");
            }
        });
    }

    /**
     * Each callback line starts with a fixed phrase such as "login success" or "pay failed", which
     * ExampleHost matches by prefix.
     */
    private void print(String line) {
        callbacks.add(line);
        System.out.println("[game] " + line);
    }
}
