/*
 * Covers the three ways LoginActivity makes an account: quick start, register by name followed by
 * the optional phone binding, and register by phone with an SMS code. The tests click through the
 * screen's views, read SMS codes straight from the server, and check the listener events, the
 * toasts and what StoreUtils and DataManager hold afterwards. Each test starts from openLogin, so
 * init has run and "init ok" is the first event.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.core.utils.StoreUtils;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestBase {

    /**
     * Checks only the view's own visibility flag, not its parents', unlike the isShown check used
     * for the pay screen.
     */
    private static boolean shown(LoginActivity login, int id) {
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The code is sent from a worker thread, so the server is polled until it holds one for the
     * phone.
     */
    private String awaitCode(final String phone) {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return server.smsCode(phone) != null;
            }
        }, "sms to " + phone);
        return server.smsCode(phone);
    }

    @Test
    public void quickStartRegistersShowsAndStoresTheAccountThenLogsItIn() {
        LoginActivity login = openLogin();
        click(login, R.id.x_login_faststart);
        String loggedIn = awaitEventStarting("login ");
        // Quick start keeps the new account's name and password in the store under these keys.
        String name = StoreUtils.getString(login, "plocal_f_username");
        String password = StoreUtils.getString(login, "plocal_f_password");
        assertEquals("login ok " + name, loggedIn);
        assertEquals(name, ((EditText) login.findViewById(R.id.x_login_username)).getText().toString());
        // The toast shows the name on its own line and ends with the password.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(name + "\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(password));
        assertEquals(name, DataManager.getInstance().getLastLoginedUser(login).getUsername());

        // a second quick start logs the stored account in
        SdkMain.getInstance().login(loginListener);
        LoginActivity again = started(LoginActivity.class, game);
        click(again, R.id.x_login_faststart);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return events.size() == 3;
            }
        }, "second login");
        assertEquals("login ok " + name, events.get(2));
    }

    @Test
    public void quickStartRegistersAnewWhenTheStoredAccountIsGone() {
        LoginActivity login = openLogin();
        // A name the server never registered is put in the store, so logging in with the stored
        // account fails and quick start must register a new one.
        StoreUtils.putString(login, "plocal_f_username", "u00000000");
        StoreUtils.putString(login, "plocal_f_password", "gone1234");
        click(login, R.id.x_login_faststart);
        String loggedIn = awaitEventStarting("login ");
        String name = StoreUtils.getString(login, "plocal_f_username");
        // The stored name is replaced by the new account's.
        assertFalse(name.equals("u00000000"));
        assertEquals("login ok " + name, loggedIn);
    }

    @Test
    public void registerByNameChecksTheFields() {
        LoginActivity login = openLogin();
        click(login, R.id.x_login_register);
        // The register view opens on the phone form; the jump switches it to the name form.
        click(login, R.id.x_registerphone_jump);
        assertTrue(shown(login, R.id.x_register_user_view));
        // Each row holds a name, a password and the tip expected. Names of 7 and 21 characters are
        // too short and too long, and a hyphen is refused. Passwords of 5 and 21 characters are
        // too short and too long, and those two rows use names that get past the name checks.
        String[][] cases = {
            {"", "secret1", "x_register_invalid_name_tip"},
            {"short12", "secret1", "x_register_invalid_name_length"},
            {"abcdefghijklmnopqrstu", "secret1", "x_register_invalid_name_length"},
            {"bad-name1", "secret1", "x_register_invalid_name_char"},
            {"good_name1", "12345", "x_register_invalid_pwd_length"},
            {"goodname1", "123456789012345678901", "x_register_invalid_pwd_length"},
        };
        for (String[] c : cases) {
            type(login, R.id.x_register_name, c[0]);
            type(login, R.id.x_register_pwd, c[1]);
            click(login, R.id.x_register_user_go);
            // The tip is looked up by resource name, and the name/password pair labels any case
            // that fails.
            int tip = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
            assertEquals(c[0] + "/" + c[1], login.getString(tip), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Fills and sends the register-by-name view of a login screen. */
    private static void registerByName(LoginActivity login, String name, String password) {
        click(login, R.id.x_login_register);
        click(login, R.id.x_registerphone_jump);
        type(login, R.id.x_register_name, name);
        type(login, R.id.x_register_pwd, password);
        click(login, R.id.x_register_user_go);
    }

    private static void awaitBindPhoneView(final LoginActivity login) {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shown(login, R.id.x_bindphone_view);
            }
        }, "bind phone view");
    }

    @Test
    public void registerByNameThenBindPhone() {
        LoginActivity login = openLogin();
        registerByName(login, "newplayer1", "secret1");
        // After a name register the bind phone view comes up with the register success toast,
        // before any login event.
        awaitBindPhoneView(login);
        assertEquals(login.getString(R.string.x_register_suc), ShadowToast.getTextOfLatestToast());

        type(login, R.id.x_bindphone_phonenum, "13800000001");
        click(login, R.id.x_bind_phone_send);
        String code = awaitCode("13800000001");
        type(login, R.id.x_bind_phone_code, code);
        // Binding with the right code finishes the login under the registered name.
        click(login, R.id.x_bindphone_go);
        awaitEvent("login ok newplayer1");
        assertEquals(login.getString(R.string.x_login_suc), ShadowToast.getTextOfLatestToast());

        // the same name cannot be registered again: the server's message is shown
        SdkMain.getInstance().logout();
        SdkMain.getInstance().login(loginListener);
        registerByName(started(LoginActivity.class, game), "newplayer1", "secret1");
        // The refusal comes back from the server, so the toast is polled until the server's
        // message appears.
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "用户名已存在".equals(ShadowToast.getTextOfLatestToast());
            }
        }, "name taken");
    }

    @Test
    public void closingBindPhoneFinishesTheLogin() {
        LoginActivity login = openLogin();
        registerByName(login, "newplayer2", "secret2");
        awaitBindPhoneView(login);
        // Skipping the binding still logs the new user in and closes the screen.
        click(login, R.id.x_bindphone_close);
        awaitEvent("login ok newplayer2");
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerByPhoneWithTheSmsCode() {
        LoginActivity login = openLogin();
        click(login, R.id.x_login_register);
        // The register view opens on the phone form.
        assertTrue(shown(login, R.id.x_register_phone_view));
        type(login, R.id.x_register_phone_number, "13900000002");
        click(login, R.id.x_register_phone_send);
        TextView send = (TextView) login.findViewById(R.id.x_register_phone_send);
        // Sending starts a 60-second countdown: the button is disabled and shows the seconds left,
        // 59 after one second of looper time.
        assertFalse(send.isEnabled());
        assertEquals(String.format(login.getString(R.string.x_left_secs), 60), send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.format(login.getString(R.string.x_left_secs), 59), send.getText().toString());

        String code = awaitCode("13900000002");
        type(login, R.id.x_register_phone_code, code);
        type(login, R.id.x_register_phone_pwd, "secret3");
        click(login, R.id.x_register_phone_go);
        // A phone register logs in with the phone number as the user name.
        awaitEvent("login ok 13900000002");
        assertNotNull(DataManager.getInstance().getCurrLoginedUser());

        // After a further 60 seconds the countdown has ended, so the button is enabled again with
        // its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals(login.getString(R.string.x_register_phone_send), send.getText().toString());
    }
}
