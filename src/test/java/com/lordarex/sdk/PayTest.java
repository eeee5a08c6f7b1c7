/*
 * Runs the pay flow end to end: a logged-in player calls pay, SimplePayActivity opens from the
 * game, a channel is picked from its list dialog, and a result view or a listener event tells how
 * it went. openPay builds that screen and picks the channel, and install adds an app to the
 * package manager. The await helpers poll because orders and queries go to the server on worker
 * threads. Coin balances, order ids and paid marks are set or read straight on the server, so each
 * test can choose its outcome.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.data.PayOrder;
import com.lordarex.sdk.listener.ISDKPayListener;
import com.lordarex.sdk.plugin.activities.SimplePayActivity;
import com.lordarex.sdk.plugin.pay.weixin.WXH5Activity;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;
import com.lordarex.stubs.AccountServer;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {
    /**
     * These are positions in the pay list dialog, passed to performItemClick, so they must follow
     * the order in which the dialog lists its channels.
     */
    private static final int WEIXIN = 0, ALIPAY = 1, COINS = 2; // the open channels, as listed

    /**
     * Records each pay outcome in the shared events list, where awaitEvent can find it.
     */
    private final ISDKPayListener payListener = new ISDKPayListener() {
        public void onSuccess(String info) {
            events.add("pay ok " + info);
        }

        public void onFailed(int code) {
            events.add("pay fail " + code);
        }
    };

    private static PayOrder order(String productId) {
        PayOrder order = new PayOrder();
        order.setProductID(productId);
        order.setProductName("Gems");
        order.setProductDesc("100 gems");
        order.setPrice(60); // 0.60 yuan, 6 coins
        order.setRoleID("role1");
        return order;
    }

    /** Logs a quick-start account in and gives its name. */
    private String login() {
        // The name is cut from the latest "login ok" event, since awaitEventStarting gives the
        // last match.
        LoginActivity login = openLogin();
        click(login, R.id.x_login_faststart);
        return awaitEventStarting("login ok ").substring("login ok ".length());
    }

    private ActivityController<SimplePayActivity> openPay(int channel) {
        SdkMain.getInstance().pay(game, order("p1"), payListener);
        // getNextStartedActivity takes the intent that pay sent from the game, so the built pay
        // screen gets whatever pay put into it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<SimplePayActivity> pay = Robolectric.buildActivity(SimplePayActivity.class, intent).setup();
        idle();
        // x_p_pay_type2 opens the channel list as a dialog fragment tagged PayListDialog; the item
        // click then picks the channel by position.
        click(pay.get(), R.id.x_p_pay_type2);
        DialogFragment dialog = (DialogFragment) pay.get().getFragmentManager().findFragmentByTag("PayListDialog");
        shadowOf((ListView) dialog.getDialog().findViewById(R.id.x_p_paylist)).performItemClick(channel);
        idle();
        // The controller is returned, not just the activity, so a test can still drive the
        // screen's lifecycle, as helpAndBackThenTheSdkStillWorks does to destroy it.
        return pay;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Once a package is in the shadow package manager, the SDK's installed-app checks can find
        // it.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private static boolean shown(SimplePayActivity pay, int id) {
        // isShown needs the view and every ancestor to be visible, so a view inside a hidden panel
        // counts as not shown.
        return pay.findViewById(id).isShown();
    }

    /**
     * Polls until the view is shown, naming it by its resource entry name if the wait times out.
     */
    private void awaitShown(final SimplePayActivity pay, final int id) {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shown(pay, id);
            }
        }, pay.getResources().getResourceEntryName(id));
    }

    @Test
    public void alipayPaidReachesOnSuccess() {
        login();
        install("com.eg.android.AlipayGphone");
        SimplePayActivity pay = openPay(ALIPAY).get();
        // An order price of 60 shows as 0.60, so the price is kept in hundredths.
        assertEquals("¥0.60", ((TextView) pay.findViewById(R.id.x_p_pay_price)).getText().toString());
        // setNextResultStatus sets what the next PayTask call returns; with this status the test
        // expects the success view.
        PayTask.setNextResultStatus("9000");
        click(pay, R.id.x_p_paybtn2);
        awaitShown(pay, R.id.x_p_result_suc);
        click(pay, R.id.x_p_pay_result_btn);
        awaitEvent("pay ok pay success");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayUnpaidOrMissingReachesOnFailed() {
        login();
        SimplePayActivity pay = openPay(ALIPAY).get();
        // Without the app installed the pay fails at once, with a toast saying so.
        click(pay, R.id.x_p_paybtn2);
        awaitShown(pay, R.id.x_p_result_fail);
        assertEquals(pay.getString(R.string.x_p_pay_alipay_not_installed), ShadowToast.getTextOfLatestToast());
        // Backing out of the fail view tells the listener code 1.
        pay.onBackPressed();
        idle();
        awaitEvent("pay fail 1");

        install("com.eg.android.AlipayGphone");
        pay = openPay(ALIPAY).get();
        // With the app now installed but no result status set, the pay still ends on the fail
        // view.
        click(pay, R.id.x_p_paybtn2);
        awaitShown(pay, R.id.x_p_result_fail);
        click(pay, R.id.x_p_pay_result_back);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Both failures give the same text, so awaitEvent would be met at once by the
                // first; a last index past the first index proves that a second one arrived.
                return events.lastIndexOf("pay fail 1") > events.indexOf("pay fail 1");
            }
        }, "second pay fail 1 in " + events);
    }

    @Test
    public void weixinH5PageThenIHavePaidQueriesTheOrder() throws Exception {
        login();
        install("com.tencent.mm");
        SimplePayActivity pay = openPay(WEIXIN).get();
        click(pay, R.id.x_p_paybtn2);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // idle runs inside the poll so a startActivity posted by the pay screen is
                // delivered; peeking leaves the intent for started to take.
                idle();
                return shadowOf(pay).peekNextStartedActivity() != null;
            }
        }, "WXH5Activity");
        WXH5Activity page = started(WXH5Activity.class, pay);
        WebView web = (WebView) page.findViewById(R.id.x_p_u_web_client);
        String orderId = server.lastOrderId();
        // The page must load the order id the server handed out last, with the redirect page
        // encoded as a query value.
        assertEquals("http://127.0.0.1:18766/wxh5/pay?orderId=" + orderId + "&redirect_url="
                + URLEncoder.encode("http://127.0.0.1:18766/m_wxcallback.html", "UTF-8"), shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loading dialog stays up while the page loads; onPageFinished is called by hand
        // because the shadow WebView loads nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse("the loading dialog goes once the page is loaded", ShadowDialog.getLatestDialog().isShowing());

        ((WXH5Activity.PayResultBridge) shadowOf(web).getJavascriptInterface("platform")).wxPayResult();
        idle();
        assertTrue(page.isFinishing());
        assertTrue(shown(pay, R.id.x_p_pay_paying));

        // The order is marked paid on the server before the player says they paid, so the query
        // the button makes finds it paid.
        server.markPaid(orderId);
        click(pay, R.id.x_p_pay_paying_suc);
        awaitEvent("pay ok pay success");
        // Every log line is checked, since the pay flow handles the WeChat API key.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the WeChat API key stays out of the log", item.msg.contains(AccountServer.WX_API_KEY));
        }
    }

    @Test
    public void coinsComeFromTheServerAtEachLogin() {
        registerOnServer("richplayer1", "secret1");
        // The balance is kept on the server, so login must fetch it for the coin view to show 80.
        server.setCoins("richplayer1", 80);
        loginWith("richplayer1", "secret1");
        awaitEvent("login ok richplayer1");
        SimplePayActivity pay = openPay(COINS).get();
        click(pay, R.id.x_p_paybtn2);
        assertTrue(shown(pay, R.id.x_p_coin_pay_enough));
        // A price of 60 needs 6 coins, and 80 is enough, so the enough view shows both numbers.
        assertEquals("6", ((TextView) pay.findViewById(R.id.x_p_req_coin1)).getText().toString());
        assertEquals("80", ((TextView) pay.findViewById(R.id.x_p_payorder_leftcoin)).getText().toString());
        click(pay, R.id.x_p_coin_pay_btn);
        awaitShown(pay, R.id.x_p_result_suc);
        // the result view covers the coin view under it
        assertEquals(0xFF202020, ((ColorDrawable) pay.findViewById(R.id.x_p_pay_result).getBackground()).getColor());
        click(pay, R.id.x_p_pay_result_btn);
        awaitEvent("pay ok pay success");
        // 80 coins less the 6 spent leave 74.
        assertEquals(74, DataManager.getInstance().getCoinNum());

        // the next user, a new quick-start account, has no coins
        SdkMain.getInstance().logout();
        // Without clearing, richplayer1's earlier "login ok" would meet login()'s wait before the
        // new account logs in.
        events.clear();
        login();
        pay = openPay(COINS).get();
        click(pay, R.id.x_p_paybtn2);
        assertTrue(shown(pay, R.id.x_p_coin_pay_notenough));
        assertEquals("0", ((TextView) pay.findViewById(R.id.x_p_payorder_leftcoin)).getText().toString());
        assertEquals("6", ((TextView) pay.findViewById(R.id.x_p_req_coin2)).getText().toString());
        // With 0 coins, the pay button leaves the coin view and goes back to the main pay view.
        click(pay, R.id.x_p_coin_pay_btn);
        assertTrue(shown(pay, R.id.x_p_pay_main2));
    }

    @Test
    public void helpAndBackThenTheSdkStillWorks() {
        login();
        ActivityController<SimplePayActivity> controller = openPay(WEIXIN);
        SimplePayActivity pay = controller.get();
        click(pay, R.id.x_p_pay_help);
        assertTrue(shown(pay, R.id.x_p_help_view));
        // The contact line ends with the last part of the service info that init loaded.
        assertEquals(pay.getString(R.string.x_p_help_left) + "10000",
                ((TextView) pay.findViewById(R.id.x_p_help_contact)).getText().toString());
        click(pay, R.id.x_p_help_back_btn);
        assertTrue(shown(pay, R.id.x_p_pay_main2));
        click(pay, R.id.x_p_pay_back2);
        // Leaving from the main view without paying reports code 2, unlike the code 1 of a failed
        // pay.
        awaitEvent("pay fail 2");

        // the pay screen's onDestroy tears down the shared HttpClient and Log
        controller.pause().stop().destroy();
        // The test passes only if an SMS request made after the destroy still reaches the server.
        SdkMain.getInstance().sendSms("13600000004");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return server.smsCode("13600000004") != null;
            }
        }, "sms after the pay screen closed");
    }

    @Test
    public void payChecksLoginAndOrder() {
        init();
        // Paying before login gives the login tip and opens LoginActivity instead.
        SdkMain.getInstance().pay(game, order("p1"), payListener);
        assertEquals(game.getString(R.string.x_pay_login_tip), ShadowToast.getTextOfLatestToast());
        LoginActivity login = started(LoginActivity.class, game);
        click(login, R.id.x_login_faststart);
        // the game never called login, so no login listener is told: the user is simply logged in
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return DataManager.getInstance().getCurrLoginedUser() != null;
            }
        }, "login from pay");

        // An empty product id is refused before pay returns, so the event is already there and
        // needs no await.
        SdkMain.getInstance().pay(game, order(""), payListener);
        assertEquals("pay fail 1", events.get(events.size() - 1));
    }
}
