/*
 * Calls public SDK pieces directly rather than through the screens. It covers SMS sending, one-key
 * register and token refresh through AccountApi against the server, the signature WeixinSdkPayment
 * puts on its pay request, and how PayGridAdapter binds and reports its cells. Results come back
 * as strings in the shared events list, and the server and the WeChat API factory are read back to
 * see what was sent.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordarex.sdk.core.utils.EncryptUtils;
import com.lordarex.sdk.listener.ILoginListener;
import com.lordarex.sdk.listener.ISDKRegisterOnekeyListener;
import com.lordarex.sdk.plugin.constant.PayChannel;
import com.lordarex.sdk.plugin.manager.PayManager;
import com.lordarex.sdk.plugin.model.SdkConfig;
import com.lordarex.sdk.plugin.pay.weixin.WeixinSdkPayment;
import com.lordarex.sdk.plugin.paydialog.PayGridAdapter;
import com.lordarex.sdk.service.AccountApi;
import com.lordarex.sdk.service.SdkMain;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class PublicCallsTest extends SdkTestBase {

    /**
     * Notes the user id and token of a refresh, so the test can compare them with the account's.
     */
    private final ILoginListener refreshListener = new ILoginListener() {
        public void onSuccess(String userId, String username, String token, long time) {
            events.add("refreshed " + userId + " " + token);
        }

        public void onFailed(int code, String desc) {
            events.add("refresh fail " + code);
        }
    };

    @Test
    public void sendSmsAndRefreshToken() {
        init();
        SdkMain.getInstance().sendSms("13500000005");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return server.smsCode("13500000005") != null;
            }
        }, "sms code");

        // The event keeps user id and token as its second and third words, which the split below
        // relies on, so neither may contain a space.
        AccountApi.getInstance().registerOnekey(game, "", new ISDKRegisterOnekeyListener() {
            public void onSuccess(String userId, String username, String token, String vip, String password, long time) {
                events.add("account " + userId + " " + token);
            }

            public void onFailed(int code) {
                events.add("register fail " + code);
            }
        });
        String[] account = awaitEventStarting("account ").split(" ");
        AccountApi.getInstance().refreshToken(account[1], account[2], refreshListener);
        String[] refreshed = awaitEventStarting("refreshed ").split(" ");
        assertEquals(account[1], refreshed[1]);
        // A refresh for the same user gives a different token.
        assertFalse(account[2].equals(refreshed[2]));

        // A token the server never issued is turned away with 401.
        AccountApi.getInstance().refreshToken(account[1], "not-a-token", refreshListener);
        awaitEvent("refresh fail 401");
    }

    @Test
    public void weixinSdkPaymentSignsItsPayReq() {
        // The pay config holds the app id, partner id and key that the signature is built from.
        PayManager.getInstance().setSdkConfig(new SdkConfig().fromJson(
                "{\"wxAppID\":\"wxapp1\",\"wxParterID\":\"1900000001\",\"wxApiKey\":\"paykey\"}"));
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weixin);

        // With WeChat installed the payment sends its request, which lastSentReq reads back.
        new WeixinSdkPayment().pay(game, "prepay42", null);
        PayReq req = WXAPIFactory.lastSentReq();
        assertEquals("wxapp1", req.appId);
        assertEquals("prepay42", req.prepayId);
        // The expected sign is the upper-case MD5 of the fields in alphabetical key order, joined
        // by &, with the API key added last as key=; the nonce and timestamp are taken from the
        // request because each call makes new ones.
        String signed = "appid=wxapp1&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=1900000001"
                + "&prepayid=prepay42&timestamp=" + req.timeStamp + "&key=paykey";
        assertEquals(EncryptUtils.md5(signed).toUpperCase(), req.sign);
    }

    @Test
    public void payGridAdapterShowsItemsAndSendsTheTappedPosition() {
        PayGridAdapter.PayItem alipay = new PayGridAdapter.PayItem();
        alipay.name = "Alipay";
        alipay.iconRes = R.drawable.x_p_c_zfb;
        alipay.type = PayChannel.ALIPAY;
        PayGridAdapter.PayItem coins = new PayGridAdapter.PayItem();
        coins.name = "Coins";
        coins.iconRes = R.drawable.x_p_c_xmpay;
        coins.selected = true;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what + ":" + msg.obj);
            }
        };
        // Two items, the second marked selected, with clicks going to a handler on the main
        // looper.
        PayGridAdapter adapter = new PayGridAdapter(game, Arrays.asList(alipay, coins), handler);
        FrameLayout parent = new FrameLayout(game);

        View cell = adapter.getView(0, null, parent);
        assertEquals("Alipay", ((TextView) cell.findViewById(R.id.x_p_pay_c_name)).getText().toString());
        // An unselected item hides its selection mark.
        assertEquals(View.GONE, cell.findViewById(R.id.x_p_pay_slt).getVisibility());
        cell = adapter.getView(1, cell, parent); // recycled for the selected item
        assertEquals("Coins", ((TextView) cell.findViewById(R.id.x_p_pay_c_name)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.x_p_pay_slt).getVisibility());
        // Clicking the cell, now bound to position 1, posts a message with what 101 and obj equal
        // to that position, giving "101:1" once the looper runs.
        cell.performClick();
        idle();
        assertEquals(Arrays.asList("101:1"), events);
    }
}
