/*
 * Robolectric tests of the find-password screens in LoginActivity against the test server from
 * SdkTestBase. One test checks the help view's service info and its back navigation. The other
 * registers a phone account, resets its password with an SMS code and logs in with the new
 * password. SMS codes are read from the server, and every wait is a condition handed to await with
 * a label.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.listener.ILoginListener;
import com.lordarex.sdk.service.AccountApi;
import com.lordarex.sdk.service.SdkMain;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordTest extends SdkTestBase {
    private static final String PHONE = "13700000003";

    /**
     * Waits until the server holds a code for PHONE that differs from old, then returns it; null
     * accepts any code, while the previous code forces a wait for a fresh one.
     */
    private String awaitNewCode(final String old) {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                String code = server.smsCode(PHONE);
                return code != null && !code.equals(old);
            }
        }, "sms code");
        return server.smsCode(PHONE);
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void helpViewShowsTheServiceInfo() {
        LoginActivity login = openLogin();
        click(login, R.id.x_login_findpwd);
        assertEquals(View.VISIBLE, login.findViewById(R.id.x_findpwd_select_view).getVisibility());
        click(login, R.id.x_findpwd_helpfind);
        assertEquals(View.VISIBLE, login.findViewById(R.id.x_findpwd_help_view).getVisibility());
        assertEquals("http://127.0.0.1:18766", text(login, R.id.x_findpwd_help_website));
        assertEquals("400-000-0000", text(login, R.id.x_findpwd_help_phone));
        assertEquals("10000", text(login, R.id.x_findpwd_help_qq));
        click(login, R.id.findpwd_help_back);
        assertEquals(View.VISIBLE, login.findViewById(R.id.x_findpwd_select_view).getVisibility());
    }

    @Test
    public void resetByPhoneThenLoginWithTheNewPassword() {
        init();
        SdkMain.getInstance().sendSms(PHONE);
        // Registers through AccountApi rather than the UI, so the reset flow starts from an
        // existing account.
        AccountApi.getInstance().register(game, "phone", PHONE, "", awaitNewCode(null), new ILoginListener() {
            public void onSuccess(String userId, String username, String token, long time) {
                events.add("registered");
            }

            public void onFailed(int code, String desc) {
                events.add("register fail " + code);
            }
        });
        awaitEvent("registered");
        // Kept so that the reset step can tell its own code apart from the registration code.
        String firstCode = server.smsCode(PHONE);

        SdkMain.getInstance().login(loginListener);
        LoginActivity login = started(LoginActivity.class, game);
        click(login, R.id.x_login_findpwd);
        click(login, R.id.x_findpwd_phonefind);
        type(login, R.id.x_findpwd_phone_num, PHONE);
        // Submitting the phone switches to the second step, and the server is then expected to
        // hold a new code.
        click(login, R.id.x_findpwd_phoneone_go);
        assertEquals(View.VISIBLE, login.findViewById(R.id.x_findpwd_phone_viewtwo).getVisibility());

        // a wrong code is refused
        String code = awaitNewCode(firstCode);
        // Example: if the real code is 000000 the test types 111111, otherwise it types 000000, so
        // the typed code is always wrong.
        type(login, R.id.x_findpwd_phone_code, "000000".equals(code) ? "111111" : "000000");
        type(login, R.id.x_findpwd_phone_pwd, "newpass1");
        click(login, R.id.x_findpwd_phonetwo_go);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return login.getString(R.string.x_resetpwd_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        }, "reset refused");

        // Only the code is retyped; the password field still holds newpass1.
        type(login, R.id.x_findpwd_phone_code, code);
        click(login, R.id.x_findpwd_phonetwo_go);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return login.findViewById(R.id.x_login_view).getVisibility() == View.VISIBLE;
            }
        }, "back to login");
        assertEquals(login.getString(R.string.x_resetpwd_suc), ShadowToast.getTextOfLatestToast());

        type(login, R.id.x_login_username, PHONE);
        type(login, R.id.x_login_userpwd, "newpass1");
        click(login, R.id.x_login_go);
        awaitEvent("login ok " + PHONE);
        // A successful login finishes LoginActivity.
        assertTrue(login.isFinishing());
    }
}
