/*
 * Gives each test a fresh SDK tied to a plain Robolectric Activity as the game, one server shared
 * by the class, and the helpers the tests use to drive them. newGame clears the SDK's singletons
 * before every test. init and openLogin bring the SDK to the state a test needs, and started, type
 * and click act on the screens the SDK opens. Results are never asserted straight away but polled
 * with await, which keeps running the main looper until the condition holds or ten seconds pass.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.listener.ILoginListener;
import com.lordarex.sdk.listener.ILogoutListener;
import com.lordarex.sdk.listener.ISDKListener;
import com.lordarex.sdk.listener.ISDKLoginListener;
import com.lordarex.sdk.service.AccountApi;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.FloatManager;
import com.lordarex.sdk.service.SdkMain;
import com.lordarex.stubs.AccountServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game that links the SDK, against the server stand-in: each callback the game gets is noted in
 * events ("init ok", "login ok NAME", "login fail CODE MSG", "logout", "pay ok", "pay fail CODE"...).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Started once per test class and shared by all its tests, so a test that stops it must start
     * it again.
     */
    protected static AccountServer server;
    /**
     * Copy-on-write, so iteration in the await helpers never fails while another thread adds an
     * event.
     */
    protected final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * A bare Activity, rebuilt by newGame, that plays the game the SDK is linked into.
     */
    protected Activity game;

    protected final ISDKListener initListener = new ISDKListener() {
        public void onSuccess() {
            events.add("init ok");
        }

        public void onFailed(int code) {
            events.add("init fail " + code);
        }
    };
    protected final ILogoutListener logoutListener = new ILogoutListener() {
        public void onLogout() {
            events.add("logout");
        }
    };
    protected final ISDKLoginListener loginListener = new ISDKLoginListener() {
        public void onSuccess(String userId, String username, String subMasterId, String token) {
            events.add("login ok " + username);
        }

        public void onFailed(int code, String message) {
            events.add("login fail " + code + " " + message);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.startFromParams();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newGame() throws Exception {
        // Each listed class keeps its single instance in a static field named instance. Nulling it
        // drops that instance, so its state does not carry over between tests or across the
        // restart LoginTest plays by calling newGame.
        for (Class<?> singleton : new Class<?>[] {SdkMain.class, DataManager.class, AccountApi.class, FloatManager.class,
                CountdownTimer.class, com.lordarex.sdk.plugin.manager.PayManager.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        events.clear();
        // The singletons must be cleared first, since attachApplication goes to the new SdkMain.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMain.getInstance().attachApplication(game.getApplication());
    }

    protected static XConfig xconfig() {
        // A new config per call, so no test can change another's.
        XConfig config = new XConfig();
        config.setSubMasterId("sub1");
        return config;
    }

    protected void init() {
        SdkMain.getInstance().init2(game, xconfig(), initListener, logoutListener);
        // Waits until the init listener reports success, failing the test after ten seconds.
        awaitEvent("init ok");
    }

    /** Init, then login: LoginActivity as the SDK opens it. */
    protected LoginActivity openLogin() {
        init();
        SdkMain.getInstance().login(loginListener);
        return started(LoginActivity.class, game);
    }

    /** Makes an account on the server through the SDK's own register call. */
    protected void registerOnServer(String name, String password) {
        init();
        AccountApi.getInstance().register(game, "normal", name, password, "", new ILoginListener() {
            public void onSuccess(String userId, String username, String token, long time) {
                events.add("registered");
            }

            public void onFailed(int code, String desc) {
                events.add("register fail " + code);
            }
        });
        awaitEvent("registered");
        // Clearing drops "init ok" and "registered", so the test sees only the events that follow.
        events.clear();
    }

    protected LoginActivity loginWith(String name, String password) {
        SdkMain.getInstance().login(loginListener);
        LoginActivity login = started(LoginActivity.class, game);
        type(login, R.id.x_login_username, name);
        type(login, R.id.x_login_userpwd, password);
        click(login, R.id.x_login_go);
        return login;
    }

    protected <T extends Activity> T started(Class<T> type, Activity from) {
        // Idling first delivers any startActivity the SDK posted. getNextStartedActivity then
        // removes that intent, so each started call takes the next intent in order.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the SDK opened some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs what the click posted to the main thread before the test
        // checks the screen.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the exact event is anywhere in the list.
     */
    protected void awaitEvent(final String event) {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return events.contains(event);
            }
        }, event + " in " + events);
    }

    /** Waits for an event that starts with prefix, and gives it. */
    protected String awaitEventStarting(final String prefix) {
        final String[] found = new String[1];
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Every event is scanned, so found keeps the last one with the prefix, which is
                // the most recent.
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        found[0] = event;
                    }
                }
                return found[0] != null;
            }
        }, prefix + "... in " + events);
        return found[0];
    }

    /** Runs the main looper until the condition holds; the SDK's requests run on worker threads. */
    protected static void await(BooleanSupplier condition, String what) {
        // The deadline is ten seconds from now. Each pass runs the main looper, checks the
        // condition, then sleeps 10 ms to give worker threads time to progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
