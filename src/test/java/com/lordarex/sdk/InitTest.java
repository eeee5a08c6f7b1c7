/*
 * Checks how init2 reacts to good input, null arguments, a device with no network and an
 * unreachable server. It reads each outcome from the init events, the toasts and the config
 * SdkMain keeps. Each test starts from the fresh SDK that newGame builds, and the last test
 * restarts the shared server so later tests in the class can still reach it.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lordarex.sdk.service.SdkMain;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkTestBase {

    @Test
    public void initLoadsParamsAndReachesTheServer() {
        // init() waits for "init ok", so the config read below is the one filled in by a finished
        // init.
        init();
        assertEquals("http://127.0.0.1:18766", SdkMain.getInstance().getConfig().getBaseUrl());
        assertEquals("1001", SdkMain.getInstance().getConfig().getSdkParams().getGameAppId());
        assertTrue(SdkMain.getInstance().getConfig().isFloatViewEnabled());
        assertEquals("http://127.0.0.1:18766;400-000-0000;10000", SdkMain.getInstance().getConfig().getServiceInfo());
    }

    @Test
    public void nullListenerOnlyShowsTheToast() {
        // With a null init listener there is no one to report to, so the toast is the only sign,
        // and no config is kept.
        SdkMain.getInstance().init2(game, xconfig(), null, logoutListener);
        assertEquals(game.getString(R.string.x_init_param_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, SdkMain.getInstance().getConfig());
    }

    @Test
    public void nullParamsFailWithCode4() {
        // A null config and a null logout listener are refused the same way, giving two identical
        // code-4 events.
        SdkMain.getInstance().init2(game, null, initListener, logoutListener);
        SdkMain.getInstance().init2(game, xconfig(), initListener, null);
        assertEquals(Arrays.asList("init fail 4", "init fail 4"), events);
    }

    @Test
    public void noNetworkFailsWithCode4() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so init2 fails with the no-network
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        SdkMain.getInstance().init2(game, xconfig(), initListener, logoutListener);
        assertEquals(Arrays.asList("init fail 4"), events);
        assertEquals(game.getString(R.string.x_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownFailsAndLoginWaitsForTheRetry() {
        // With the server stopped the init request cannot connect, giving code 4. The finally
        // block restarts the server even if the wait times out, since every test in the class
        // shares it.
        server.stop();
        try {
            SdkMain.getInstance().init2(game, xconfig(), initListener, logoutListener);
            awaitEvent("init fail 4");
        } finally {
            try {
                server = com.lordarex.stubs.AccountServer.startFromParams();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        // a login after a failed init is refused at once and init runs again with the login queued
        SdkMain.getInstance().login(loginListener);
        // The first event is the "init fail 4", so the login refusal is the second event.
        assertEquals("login fail 1 \u521d\u59cb\u5316\u5931\u8d25", events.get(1));
        awaitEvent("init ok");
        started(com.lordarex.sdk.activities.LoginActivity.class, game);
    }
}
