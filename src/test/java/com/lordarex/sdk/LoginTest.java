/*
 * Drives login through LoginActivity as a player would, by typing, clicking and waiting on the
 * listener events, then checks what DataManager holds afterwards. Users are made on the server
 * first with registerOnServer. One test calls newGame partway through to play a restart of the
 * game, relying on the user the SDK saved outliving the singletons that newGame clears.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    @Test
    public void passwordLoginReachesTheGameAndSavesTheUser() {
        registerOnServer("player001", "secret1");
        LoginActivity login = loginWith("player001", "secret1");
        awaitEvent("login ok player001");
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.x_login_suc), ShadowToast.getTextOfLatestToast());
        // A successful login sets both the current user and the saved last user, and the saved one
        // keeps the password as typed.
        assertEquals("player001", DataManager.getInstance().getCurrLoginedUser().getUsername());
        assertEquals("secret1", DataManager.getInstance().getLastLoginedUser(game).getPassword());
    }

    @Test
    public void emptyFieldsShowTheTipAndWrongPasswordIsRefused() {
        registerOnServer("player002", "secret2");
        // With an empty password the test expects the name tip, shown at once without waiting on
        // the server.
        LoginActivity login = loginWith("player002", "");
        assertEquals(login.getString(R.string.x_register_invalid_name_tip), ShadowToast.getTextOfLatestToast());

        type(login, R.id.x_login_userpwd, "wrong!");
        click(login, R.id.x_login_go);
        // The server's 401 message reaches both the listener and the toast, and no user becomes
        // current.
        awaitEvent("login fail 401 密码错误");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DataManager.getInstance().getCurrLoginedUser());
    }

    @Test
    public void loginAskedForDuringInitOpensOnceInitIsDone() {
        SdkMain.getInstance().init2(game, xconfig(), initListener, logoutListener);
        // login is called before "init ok" arrives; the SDK holds it and opens LoginActivity only
        // after init succeeds.
        SdkMain.getInstance().login(loginListener);
        awaitEvent("init ok");
        started(LoginActivity.class, game);
    }

    @Test
    public void accountListFillsTheFields() {
        init();
        DataManager.getInstance().addLoginedUser(game, "1", "normal", "first001", "pw1", "t1", true);
        DataManager.getInstance().addLoginedUser(game, "2", "normal", "second02", "pw2", "t2", true);
        SdkMain.getInstance().logout(); // no auto-login: the login view opens
        SdkMain.getInstance().login(loginListener);
        LoginActivity login = started(LoginActivity.class, game);
        // With two saved users, the name field is filled with the one added last.
        assertEquals("second02", ((EditText) login.findViewById(R.id.x_login_username)).getText().toString());

        click(login, R.id.x_login_accountlist_img);
        DialogFragment list = (DialogFragment) login.getFragmentManager().findFragmentByTag("UserListDialog");
        ListView users = (ListView) list.getDialog().findViewById(R.id.x_account_list);
        assertEquals(2, users.getAdapter().getCount());
        // Position 1 holds first001, so the list shows the later-added user first; picking it
        // fills both name and password.
        shadowOf(users).performItemClick(1);
        idle();
        assertEquals("first001", ((EditText) login.findViewById(R.id.x_login_username)).getText().toString());
        assertEquals("pw1", ((EditText) login.findViewById(R.id.x_login_userpwd)).getText().toString());
    }

    @Test
    public void savedUserLogsInByTokenOrSwitchesAccount() throws Exception {
        registerOnServer("player003", "secret3");
        loginWith("player003", "secret3");
        awaitEvent("login ok player003");

        // the game starts again: the saved user is logged in by the auto-login dialog
        newGame();
        init();
        SdkMain.getInstance().login(loginListener);
        // idle lets the posted dialog show; two seconds of main-looper time then let the dialog's
        // timed auto-login fire.
        idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        assertTrue(dialog.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitEvent("login ok player003");
        // The list being exactly these two events shows the auto-login told the listener once.
        assertEquals(Arrays.asList("init ok", "login ok player003"), events);

        // again, and this time "switch account" opens the login view
        newGame();
        init();
        SdkMain.getInstance().login(loginListener);
        idle();
        dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        View switchButton = dialog.getDialog().findViewById(R.id.x_auto_login_switch);
        switchButton.performClick();
        started(LoginActivity.class, game);
        // Three seconds later no one is logged in, so switching account stopped the pending
        // auto-login as well as opening the login view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, DataManager.getInstance().getCurrLoginedUser());
    }
}
