/*
 * Drives ExampleGameActivity through one session in a Robolectric test. It builds the activity,
 * waits for init, presses quick start on the login screen, opens and backs out of the pay screen,
 * logs out and confirms exit. After each action it waits until the game's callbacks list holds a
 * line starting with the expected text, so each step relies on the one before having called back.
 * started, click, idle and await come from SdkTestBase.
 */
package com.lordarex.example;

import com.lordarex.sdk.R;
import com.lordarex.sdk.SdkTestBase;
import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.plugin.activities.SimplePayActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric (the game's device), with the server stand-in on this
 * machine, and plays it as a user would: quick start, open the pay screen and leave it, log out, exit.
 * Run: mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
public class ExampleHost extends SdkTestBase {

    private static void say(String line) {
        System.out.println("[host] " + line);
    }

    /**
     * True once any recorded line starts with prefix, so "pay failed" matches "pay failed: 3"
     * whatever the code. The prefix is also passed to await as its second argument.
     */
    private static void awaitCallback(final ExampleGameActivity game, final String prefix) {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                for (String line : game.callbacks) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        }, prefix);
    }

    @Test
    public void play() {
        say("server stand-in on 127.0.0.1:18766, starting the example game");
        // setup() runs the activity through onCreate, which attaches the application and starts
        // init.
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        awaitCallback(game, "init success");
        LoginActivity login = started(LoginActivity.class, game);
        say("login screen opened: " + login.getClass().getSimpleName());

        say("pressing quick start");
        click(login, R.id.x_login_faststart);
        awaitCallback(game, "login success");

        say("buying 100 gems");
        game.buy();
        SimplePayActivity pay = started(SimplePayActivity.class, game);
        say("pay screen opened, pressing back");
        // Leaving the pay screen without paying is expected to reach the game as a pay failure.
        pay.onBackPressed();
        idle();
        awaitCallback(game, "pay failed");

        game.showFloatView();
        say("logging out");
        game.logout();
        awaitCallback(game, "logout");

        game.exit();
        say("exit dialog shown, pressing exit");
        // Robolectric's latest dialog is the one that exit just opened; clicking its confirm
        // button should call onExit.
        ShadowDialog.getLatestDialog().findViewById(R.id.x_exit_confirm).performClick();
        awaitCallback(game, "exit chosen");
        say("done: " + game.callbacks);
    }
}
