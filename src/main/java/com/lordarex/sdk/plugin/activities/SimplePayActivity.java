/*
 * Runs a single-screen checkout for an order read through PayManager.parseIntent. It builds the
 * list of pay channels enabled in the SDK config, lets the user pick one, and starts the matching
 * PayManager payment with uiHandler as the callback. Clicks, navigation and payment callbacks all
 * post message codes to uiHandler, so every view change and state update runs in order on the main
 * looper. resultCode and payResultPending hold the outcome, and message 112 broadcasts that code
 * with the coin balance and finishes the activity. The init*View methods fill every layout field,
 * so they must run before any message that touches those fields.
 */
package com.lordarex.sdk.plugin.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarex.sdk.core.http.HttpClient;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.constant.PayChannel;
import com.lordarex.sdk.plugin.listener.XAnimationListener;
import com.lordarex.sdk.plugin.manager.PayManager;
import com.lordarex.sdk.plugin.model.OrderResponse;
import com.lordarex.sdk.plugin.model.OrderStatusInfo;
import com.lordarex.sdk.plugin.model.PayOrder2;
import com.lordarex.sdk.plugin.paydialog.LoadingDialog;
import com.lordarex.sdk.plugin.paydialog.PayListDialog;
import com.lordarex.sdk.plugin.paydialog.PayListDialog.PayType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SimplePayActivity extends Activity {

    // 界面元素声明 start
    // 第一页布局
    private LinearLayout payMainLayout;

    private LinearLayout coinViewLayout;
    private LinearLayout helpLayout;
    private LinearLayout payResultLayout;
    private LinearLayout payingLayout;
    private LinearLayout coinEnoughLayout;
    private LinearLayout coinNotEnoughLayout;
    private TextView enoughCoinText;
    private TextView notEnoughCoinText;
    private Button coinPayButton;

    private LinearLayout payTypeLayout;
    private TextView payTypeNameText;

    // 支付结果显示
    private LinearLayout resultSuccessLayout;
    private LinearLayout resultFailLayout;

    // 支付类型数组
    private List<PayType> payTypes;
    private PayType selectedPayType;

    // 动画种类声明
    private Animation appearToLeftAnim;
    private Animation disappearToLeftAnim;
    private Animation appearToRightAnim;
    private Animation disappearToRightAnim;
    private XAnimationListener animationListener;

    private PayOrder2 payData;

    private LoadingDialog loadingDialog;
    
    /**
     * Starts at 4, the same code that case 115 passes to notifyFailure. It becomes 0 on success
     * (case 111, or a queried status of 3), 1 on failure, and 2 when the user leaves with no
     * pending result. Case 112 sends whatever value it holds.
     */
    private int resultCode = 4;
    /**
     * Set by case 111 once a result has arrived. onBackPressed clears it and keeps the stored
     * resultCode instead of overwriting it with 2.
     */
    private boolean payResultPending = false;

    /**
     * Bound to the main looper, so messages posted by PayManager after payAlipay, payWeixinH5 or
     * payXcoin are handled on the UI thread. Codes 102–106 move between panels, 108 and 109 show
     * the result panel, 110–116 carry asynchronous outcomes, and 112 ends the activity.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // show coin pay view
                case 105:
                    slideLeft(payMainLayout, coinViewLayout);
                    // The only sender of 105 is onPayClicked, which puts payData in msg.obj, so
                    // this cast receives the current order.
                    bindCoinPayButton((PayOrder2) msg.obj);
                    break;

                // back from coin pay view to main
                case 106:
                    slideRight(coinViewLayout, payMainLayout);
                    break;

                // back from help view to main
                case 102:
                    slideRight(helpLayout, payMainLayout);
                    break;

                // show help view
                case 103:
                    slideLeft(payMainLayout, helpLayout);
                    break;

                // show main view
                case 104:
                    payMainLayout.setVisibility(View.VISIBLE);
                    payMainLayout.startAnimation(appearToLeftAnim);
                    break;

                // show success result
                case 108:
                    // The other result sub-layout is hidden first so that only one of success or
                    // failure is visible. The main panel is also replaced by the result panel.
                    resultFailLayout.setVisibility(View.GONE);
                    resultSuccessLayout.setVisibility(View.VISIBLE);
                    payMainLayout.setVisibility(View.GONE);
                    payResultLayout.setVisibility(View.VISIBLE);
                    break;

                // show fail result
                case 109:
                    resultSuccessLayout.setVisibility(View.GONE);
                    resultFailLayout.setVisibility(View.VISIBLE);
                    payMainLayout.setVisibility(View.GONE);
                    payResultLayout.setVisibility(View.VISIBLE);
                    break;

                // broadcast the result code and finish
                case 112:
                    Intent intent = new Intent();
                    intent.putExtra("code", resultCode);
                    // After a successful coin payment, case 111 has already lowered the order
                    // source, so the receiver gets the balance after the deduction.
                    intent.putExtra("leftCoin", payData.getOrderSource());
                    intent.setAction("android.intent.action.PAY_RESULT_NOTIFY");
                    // With a configured package name, the broadcast is made explicit to
                    // PayResultReceiver in that package. Without one, it goes out as an implicit
                    // broadcast matched only by action.
                    if (!TextUtils.isEmpty(PayManager.getInstance().getSdkConfig().getPackageName())) {
                        Log.d("ESDK", "send pay result broadcast with package name:" + PayManager.getInstance().getSdkConfig().getPackageName());
                        intent.setComponent(new ComponentName(PayManager.getInstance().getSdkConfig().getPackageName(), "com.lordarex.sdk.receiver.PayResultReceiver"));
                        intent.setPackage(PayManager.getInstance().getSdkConfig().getPackageName());
                    }
                    // Lets the broadcast reach receivers in apps that are in the stopped state.
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    Log.d("ESDK", "do send pay result broadcast");
                    sendBroadcast(intent);
                    finish();
                    break;

                // pay result arrived
                case 111:
                    dismissLoadingDialog();
                    // msg.obj must be an Integer; unboxing a null here would throw.
                    resultCode = (Integer) msg.obj;
                    payResultPending = true;
                    if (resultCode == 0) {
                        if(selectedPayType.type==PayChannel.XCOIN)  {
                        	//点券支付，扣减点券
                        	int needCoin = (int) Math.ceil(PayManager.getInstance().getSdkConfig().getCoinRatio()*payData.getOrderPrice()/100.0f);
                            int leftCoin = payData.getOrderSource()-needCoin;
                            // Writes the new balance back into payData, which case 112 later
                            // reports as leftCoin.
                            payData.setOrderSource(leftCoin);
                        }
                        // The result panel is shown by a follow-up message, so it runs after this
                        // message has finished handling.
                        uiHandler.sendEmptyMessage(108);
                    }
                    else {
                        uiHandler.sendEmptyMessage(109);
                    }
                    break;

                // order created
                case 110:
                    OrderResponse resp = (OrderResponse) msg.obj;
                    // Hands the created order to PayManager together with this activity so that it
                    // can continue the payment.
                    PayManager.getInstance().handleOrderResponse(SimplePayActivity.this, resp);
                    break;

                // show paying view
                case 113:
                    // Replaces the spinner and the main panel with the paying panel. Its buttons
                    // either query the order or slide back to the main panel.
                    dismissLoadingDialog();
                    payMainLayout.setVisibility(View.GONE);
                    payingLayout.setVisibility(View.GONE);
                    payingLayout.setVisibility(View.VISIBLE);
                    break;

                // order query finished
                case 114:
                    dismissLoadingDialog();
                    OrderStatusInfo statusInfo = (OrderStatusInfo) msg.obj;
                    // Only status 3 counts as paid; any other status is reported as 1. Either way
                    // the activity finishes at once through 112.
                    if(statusInfo.getStatus()==3) {
                        resultCode = 0;
                    }
                    else {
                        resultCode = 1;
                    }
                    uiHandler.sendEmptyMessage(112);
                    break;

                // order query failed
                case 115:
                    dismissLoadingDialog();
                    payingLayout.setVisibility(View.GONE);
                    // A failed query hides the paying panel and reports 4 through PayManager. It
                    // does not finish the activity.
                    PayManager.getInstance().notifyFailure(4);
                    break;
                

                // Only clears the spinner and makes no change to views or resultCode.
                case 116:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // payData must be parsed before initSdk, because initCoinView and initPayTypeView read it
        // directly.
        payData = PayManager.getInstance().parseIntent(this);
        initSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the Log and HttpClient set up in initSdk, then dismisses any spinner that is
        // still showing so that no dialog outlives the activity.
        Log.destory();
        HttpClient.getInstance().destroy();
        dismissLoadingDialog();
    }

    private void initSdk() {
        // Any exception thrown during setup is printed and swallowed, so the activity can stay
        // open with only part of its views set up.
        try {
            Log.init(this);
            HttpClient.getInstance().init();
            initContentView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initContentView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Resource IDs and views are looked up by their name strings through ResourceUtils, not
        // through a generated R class.
        setContentView(ResourceUtils.getResourceID(SimplePayActivity.this, "R.layout.x_p_simple_pay"));
        Button payButton = (Button) ResourceUtils.getView(this, "R.id.x_p_paybtn2");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClicked();
            }
        });
        // Animations load first because the slide helpers and the initial 104 message use them.
        // The view setup calls all finish before 104 is posted.
        initAnimations();
        initPayTypeView();
        initCoinView();
        initHelpView();
        initResultView();
        initPayingView();

        // Revealing the main panel through the handler delays it until the current main-looper
        // task, onCreate, has returned.
        uiHandler.sendEmptyMessage(104);
    }

    private void initPayingView() {
        payingLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_paying");
        Button successButton = (Button) ResourceUtils.getView(this, "R.id.x_p_pay_paying_suc");
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up until uiHandler handles case 114, 115 or 116.
                showLoadingDialog();
                PayManager.getInstance().queryCurrentOrder();
            }
        });
        TextView failButton = (TextView) ResourceUtils.getView(this, "R.id.x_p_pay_paying_retry");
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the paying panel away and brings the main panel back, so another channel
                // can be chosen.
                slideLeft(payingLayout, payMainLayout);
            }
        });
    }

    private void initResultView() {
        payResultLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_result");
        resultSuccessLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_result_suc");
        resultFailLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_result_fail");
        LinearLayout backButton = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_result_back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back controls on the result panel finish with the resultCode stored by case
                // 111.
                uiHandler.sendEmptyMessage(112);
            }
        });
        Button resultBackButton = (Button) ResourceUtils.getView(this, "R.id.x_p_pay_result_btn");
        resultBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(112);
            }
        });
    }

    private void initHelpView() {
        helpLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_help_view");
        TextView contactText = (TextView) ResourceUtils.getView(this, "R.id.x_p_help_contact");
        // Joins a localized prefix with the help contact taken from the SDK config.
        contactText.setText(ResourceUtils.getString(this, "R.string.x_p_help_left") + PayManager.getInstance().getSdkConfig().getHelpContact());
        LinearLayout backButton = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_help_back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(102);
            }
        });
        ResourceUtils.getView(this, "R.id.x_p_pay_help").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(103);
            }
        });
        Button helpBackButton = (Button) ResourceUtils.getView(this, "R.id.x_p_help_back_btn");
        helpBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(102);
            }
        });
    }

    private void initCoinView() {
        coinViewLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_coin_view");
        coinEnoughLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_coin_pay_enough");
        enoughCoinText = (TextView) ResourceUtils.getView(this, "R.id.x_p_req_coin1");
        coinNotEnoughLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_coin_pay_notenough");
        notEnoughCoinText = (TextView) ResourceUtils.getView(this, "R.id.x_p_req_coin2");
        TextView coinText = (TextView) ResourceUtils.getView(this, "R.id.x_p_payorder_leftcoin");
        // The balance is written once here and is not refreshed after case 111 deducts coins.
        coinText.setText("" + payData.getOrderSource());
        LinearLayout backButton = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_coin_pay_back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(106);
            }
        });
        ((TextView)ResourceUtils.getView(this, "R.id.x_p_paymaintitle")).setText(String.format(ResourceUtils.getString(this, "R.string.x_p_pay_t_xcoin_tip"), PayManager.getInstance().getSdkConfig().getCoinName()));
        ((TextView)ResourceUtils.getView(this, "R.id.x_p_x_coin1")).setText(String.format(ResourceUtils.getString(this, "R.string.x_p_pay_coin_tip3"), PayManager.getInstance().getSdkConfig().getCoinName()));
        ((TextView)ResourceUtils.getView(this, "R.id.x_p_x_coin2")).setText(String.format(ResourceUtils.getString(this, "R.string.x_p_pay_coin_tip4"), PayManager.getInstance().getSdkConfig().getCoinName()));
        ((TextView)ResourceUtils.getView(this, "R.id.x_p_x_coin3")).setText(String.format(ResourceUtils.getString(this, "R.string.x_p_pay_t_xcoin"), PayManager.getInstance().getSdkConfig().getCoinName()));
        ((TextView)ResourceUtils.getView(this, "R.id.x_p_x_coin4")).setText(String.format(ResourceUtils.getString(this, "R.string.x_p_pay_coin_tip5"), PayManager.getInstance().getSdkConfig().getCoinName()));
        // Its text and click listener are set each time the coin panel opens, in
        // bindCoinPayButton.
        coinPayButton = (Button) ResourceUtils.getView(this, "R.id.x_p_coin_pay_btn");
    }

    private void initPayTypeView() {
        payMainLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_main2");
        TextView priceText = (TextView) ResourceUtils.getView(this, "R.id.x_p_pay_price");
        DecimalFormat df = new DecimalFormat("0.00");
        // Prices are kept in cents. Example: 1999 becomes 19.99, shown as "¥19.99".
        priceText.setText("¥" + df.format(payData.getOrderPrice()/100.0f));

        payTypeNameText = (TextView) ResourceUtils.getView(this, "R.id.x_p_curr_pay_type_name");
        if (payTypeNameText != null) {
            // Underlines the name of the current pay type and antialiases its paint.
            payTypeNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            payTypeNameText.getPaint().setAntiAlias(true);
        }

        payTypeLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_type2");
        payTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeDialog();
            }
        });
        LinearLayout backButton = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_back2");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the main panel always reports code 2 and then finishes through 112.
                resultCode = 2;
                uiHandler.sendEmptyMessage(112);
            }
        });
        // Runs last because it may write to payTypeNameText, which is assigned above.
        loadPayTypes();
    }

    /**
     * Both views change visibility at once and the animations play on top of that; the outgoing
     * view is set to GONE before its disappear animation starts.
     */
    private void slideLeft(View hideView, View showView) {
        hideView.setVisibility(View.GONE);
        hideView.startAnimation(disappearToLeftAnim);
        showView.setVisibility(View.VISIBLE);
        showView.startAnimation(appearToLeftAnim);
    }

    private void slideRight(View hideView, View showView) {
        hideView.setVisibility(View.GONE);
        hideView.startAnimation(disappearToRightAnim);
        showView.setVisibility(View.VISIBLE);
        showView.startAnimation(appearToRightAnim);
    }

    /**
     * Compares the balance in the order with the coins needed and replaces the button's listener
     * on every call. Example: a balance of 15 against 20 needed shows the not-enough panel, and
     * the button just goes back to the main panel via 106.
     */
    private void bindCoinPayButton(final PayOrder2 payOrder) {
        int coin = payOrder.getOrderSource();
        int ratio = PayManager.getInstance().getSdkConfig().getCoinRatio();
        Log.d("ESDK", "the coin ratio is :" + ratio);
        // The price comes from payData while the balance comes from payOrder; onPayClicked passes
        // payData itself, so both come from one order.
        int needCoin = (int) Math.ceil(ratio*payData.getOrderPrice()/100.0f);
        if (coin < needCoin) {
            coinEnoughLayout.setVisibility(View.GONE);
            coinNotEnoughLayout.setVisibility(View.VISIBLE);
            notEnoughCoinText.setText("" + needCoin);
            coinPayButton.setText(ResourceUtils.getString(this, "R.string.x_p_pay_coin_other"));
            coinPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHandler.sendEmptyMessage(106);
                }
            });
        }
        else {
            coinEnoughLayout.setVisibility(View.VISIBLE);
            coinNotEnoughLayout.setVisibility(View.GONE);
            enoughCoinText.setText("" + needCoin);
            coinPayButton.setText(ResourceUtils.getString(this, "R.string.x_p_pay_coin_btn"));
            coinPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing order is reported as failure code 1 through the same 111 path as a
                    // real result.
                    if(payData==null) {
                        Log.e("ESDK", "pay data is null");
                        Message msg = new Message();
                        msg.what = 111;
                        msg.obj = 1;
                        uiHandler.sendMessage(msg);
                        return;
                    }
                    // payXcoin receives uiHandler so that it can report its outcome as messages.
                    PayManager.getInstance().payXcoin(SimplePayActivity.this, payData, uiHandler);
                }
            });
        }
    }

    public void initAnimations() {
        // One shared listener is attached to all four slide animations.
        animationListener = new XAnimationListener();

        appearToLeftAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_appear_to_left"));
        disappearToLeftAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_disappear_to_left"));
        appearToRightAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_appear_to_right"));
        disappearToRightAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_disappear_to_right"));

        appearToLeftAnim.setAnimationListener(animationListener);
        disappearToLeftAnim.setAnimationListener(animationListener);
        appearToRightAnim.setAnimationListener(animationListener);
        disappearToRightAnim.setAnimationListener(animationListener);
    }

    @Override
    public void onBackPressed() {
    	// The first back press after a result keeps the stored code; any other back press reports
    	// 2. Both end through 112.
    	if(payResultPending) {
    		payResultPending = false;
    	}
    	else {
    		resultCode = 2;
    	}
        uiHandler.sendEmptyMessage(112);
    }

    private void showPayTypeDialog() {
        // A new dialog is built on each open, and its selection goes through selectPayType so the
        // label stays in step.
        PayListDialog payListDialog = new PayListDialog();
        payListDialog.setPayTypes(payTypes);
        payListDialog.setListener(new PayListDialog.OnPayTypeSelectedListener() {
            @Override
            public void onPayTypeSelected(PayType payType) {
                selectPayType(payType);
            }
        });
        payListDialog.show(SimplePayActivity.this.getFragmentManager(), "PayListDialog");
    }

    /**
     * Alipay and Weixin show a spinner and hand off to PayManager with the handler; the coin
     * channel opens the coin panel with no spinner. The UNION channel matches no case here, so
     * clicking pay does nothing for it.
     */
    private void onPayClicked() {
        if (selectedPayType == null) {
            ResourceUtils.showTip(this, "R.string.x_p_pay_select_tip");
            return;
        }

        if (payData == null) {
            Log.e("pay data is null");
            return;
        }

        switch (selectedPayType.type) {
            case ALIPAY:
                showLoadingDialog();
                PayManager.getInstance().payAlipay(this, payData, 1, uiHandler);
                break;

            case WEIXIN:
                showLoadingDialog();
                PayManager.getInstance().payWeixinH5(this, payData, 1, uiHandler);
                break;

            case XCOIN:
                Message msg = new Message();
                msg.what = 105;
                msg.obj = payData;
                uiHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Each row holds a channel, a drawable resource name and a display label. The coin row takes
     * its label from the configured coin name.
     */
    private Object[][] buildPayTypeArray() {
        return new Object[][] {
                {PayChannel.WEIXIN, "R.drawable.x_p_c_weixin", ResourceUtils.getString(this, "R.string.x_p_pay_t_weixin")},
                {PayChannel.ALIPAY, "R.drawable.x_p_c_zfb", ResourceUtils.getString(this, "R.string.x_p_pay_t_alipay")},
                {PayChannel.UNION, "R.drawable.x_p_c_payco", ResourceUtils.getString(this, "R.string.x_p_pay_t_union")},
                {PayChannel.XCOIN, "R.drawable.x_p_c_xmpay", PayManager.getInstance().getSdkConfig().getCoinName()},
        };
    }

    /**
     * Rebuilds the list on every call and skips channels the SDK config reports as closed. An
     * exception from a row is printed and only that row is skipped.
     */
    private void loadPayTypes() {
        if(payTypes==null) {
            payTypes = new ArrayList<PayType>();
        }
        payTypes.clear();
        Object[][] payTypeArray = buildPayTypeArray();
        for (int i = 0; i < payTypeArray.length; ++i) {
            try {
                boolean skipThis = false;
                PayChannel type = (PayChannel) payTypeArray[i][0];
                switch (type) {
                    case ALIPAY:
                        if(!PayManager.getInstance().getSdkConfig().isAlipayOpen()) {
                            skipThis = true;
                            Log.d("alipay now is closed.");
                        }
                        break;

                    case WEIXIN:
                        if(!PayManager.getInstance().getSdkConfig().isWeixinOpen()) {
                            skipThis = true;
                            Log.d("weixin pay now is closed.");
                        }
                        break;

                    case XCOIN:
                        if(!PayManager.getInstance().getSdkConfig().isXcoinOpen()) {
                            skipThis = true;
                            Log.d("xcoin pay now is closed");
                        }
                        break;

                    case UNION:
                        if(!PayManager.getInstance().getSdkConfig().isUnionOpen()) {
                            skipThis = true;
                            Log.d("union pay now is closed");
                        }
                        break;
                }
                
                if(skipThis) {
                	continue;
                }
            	
                if (payTypeArray[i].length < 2) {
                    Log.w("pay type not valid in payTypes array.");
                    continue;
                }
                PayType payType = new PayType(type, ResourceUtils.getResourceID(this, payTypeArray[i][1].toString()), payTypeArray[i][2].toString());
                payTypes.add(payType);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first enabled channel becomes the default. If none remain, selectedPayType stays
        // null and onPayClicked shows a tip instead of paying.
        if (payTypes.size() > 0) {
            selectPayType(payTypes.get(0));
        }
        else {
            // 没有可用支付方式
            payTypeNameText.setText(ResourceUtils.getString(this, "R.string.x_p_pay_t_none"));
        }
    }

    /**
     * Clears the reference after dismissing, so repeated calls do nothing. A failed dismiss is
     * printed and leaves the reference in place.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses any spinner already showing before creating a new one, so at most one is tracked
     * at a time.
     */
    private void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new LoadingDialog(this, ResourceUtils.getResourceID(this, "R.style.x_p_dialog_with_mask"));
            loadingDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates both the field that onPayClicked reads and the label shown on the main panel.
     */
    public void selectPayType(PayType payType) {
        selectedPayType = payType;
        payTypeNameText.setText(payType.name);
    }

}
