/*
 * Process-wide coordinator for the SDK, reached through the lazily created singleton.
 * attachApplication sets up logging and HTTP, and destroy2 tears them down. init2 loads the
 * x_params properties, builds SdkConfig and starts an asynchronous account init through doInit.
 * login waits for that init via loginPending, then opens either the auto-login dialog or
 * LoginActivity. pay checks the login and the order, then hands off to PayManager. The outcome
 * callbacks (onLoginSuccess/onLoginFailed/onPaySuccess/onPayFailed) clear the shared busy flag and
 * notify the stored listeners. busy and lastActionTime form a single one-second throttle shared by
 * login and pay.
 */
package com.lordarex.sdk.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lordarex.sdk.XConfig;
import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.core.http.HttpClient;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.GUtils;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.data.LoggedInUser;
import com.lordarex.sdk.data.PayOrder;
import com.lordarex.sdk.data.SdkConfig;
import com.lordarex.sdk.listener.ILogoutListener;
import com.lordarex.sdk.listener.ISDKExitListener;
import com.lordarex.sdk.listener.ISDKListener;
import com.lordarex.sdk.listener.ISDKLoginListener;
import com.lordarex.sdk.listener.ISDKPayListener;
import com.lordarex.sdk.pay.PayManager;
import com.lordarex.sdk.plugin.constant.PayChannel;
import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.widgets.AutoLoginDialog;
import com.lordarex.sdk.widgets.ExitDialog;
import com.lordarex.sdk.plugin.paydialog.LoadingDialog;

import java.util.Properties;

public class SdkMain {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkMain instance;

    /**
     * Copied from XConfig in init2 and passed back to the game in the login success callback.
     */
    private String subMasterId;

    /**
     * Set by init2 and used for toasts, starting login screens and posting callbacks with
     * runOnUiThread, so those paths rely on init2 having run.
     */
    private Activity activity;
    private Application application;

    /**
     * Built in init2 from the XConfig plus the loaded properties; stays null if init2 fails before
     * that point, and getters like isLandscape2 then throw NullPointerException.
     */
    private SdkConfig config;

    // sdk listener
    private ISDKLoginListener loginListener;
    private ILogoutListener logoutListener;
    private ISDKPayListener payListener;
    private ISDKListener initListener;

    private boolean autoLoginEnabled = true; // 自动登录

    /**
     * Cleared by logout; only consulted by isVerifyPassed when the config requires verification.
     */
    private boolean verified;

    private LoadingDialog loadingDialog;

    /**
     * True from the start of a login or pay until a result callback clears it; volatile because
     * the callbacks may arrive on other threads.
     */
    private volatile boolean busy = false;
    private long lastActionTime = 0;

    /**
     * initing is true while an AccountApi init is outstanding, initFailed records that the last
     * attempt failed, and loginPending marks a login to replay or fail once init finishes.
     */
    private boolean initing = false;
    private boolean initFailed = false;
    private boolean loginPending = false;

    public boolean isLandscape2() {
        return config.getGameConfig().isLandscape();
    }

    /**
     * When the config does not require verification this is true whatever verified holds.
     */
    public boolean isVerifyPassed() {
        return !config.isVerifyRequired() || verified;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public static SdkMain getInstance() {
        if (instance == null) {
            instance = new SdkMain();
        }
        return instance;
    }

    /**
     * Undoes attachApplication's setup and also cancels the shared countdown timer.
     */
    public void destroy2() {
        Log.destory();
        HttpClient.getInstance().destroy();

        CountdownTimer.getInstance().cancel();
    }

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns the activity, not the application, so it is null until init2 succeeds.
     */
    public Context getContext() {
        return activity;
    }

    public boolean isLoggedIn() {
        return DataManager.getInstance().getCurrLoginedUser() != null;
    }

    public void setPayListener(ISDKPayListener payListener) {
        this.payListener = payListener;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public String getSubMasterId() {
        return subMasterId;
    }

    /**
     * Failure codes: a null listener gets only a toast, with no callback; other null params give
     * 4, a properties load error gives 2, no network gives 4, and an exception while starting init
     * gives 3.
     */
    public void init2(Activity activity, XConfig config, ISDKListener listener, ILogoutListener logoutListener) {
        if (listener == null) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_init_param_error"),
                    Toast.LENGTH_SHORT).show();
            Log.e("init failed. listener can not be null");
            return;
        }
        if (activity == null || config == null || logoutListener == null) {
            Log.e("init failed. every param can not be null");
            listener.onFailed(4);
            return;
        }

        Properties p = null;
        try {
            p = ResourceUtils.getProperties(activity, "R.raw.x_params"); // 加载配置文件
        } catch (Exception e) {
            Log.e("ESDK", "init:", e);
            listener.onFailed(2);
            return;
        }

        // Fields are assigned only after the properties load, so an early failure leaves earlier
        // state untouched; they must be set before doInit because its callbacks read activity and
        // initListener.
        this.subMasterId = config.getSubMasterId();
        this.config = new SdkConfig(config, p);
        
        this.initListener = listener;
        this.logoutListener = logoutListener;
        this.activity = activity;

        try {
            if (GUtils.isNetworkAvailable(activity)) {
                doInit();
            } else {
                Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_no_network"),
                        Toast.LENGTH_SHORT).show();
                listener.onFailed(4);
            }
        } catch (Exception e) {
            Log.e("ESDK", "init", e);
            listener.onFailed(3);
        }
    }

    /**
     * A second call while one init is running returns without any callback; the running attempt's
     * result covers a pending login.
     */
    private void doInit() {
        if (initing) {
            Log.d("ESDK", "sdk is now is initing. please don't init again.");
            return;
        }
        initing = true;
        initFailed = false;

        // The callbacks update the flags immediately, then post listener calls to the UI thread.
        AccountApi.getInstance().init(this.activity, new ISDKListener(){

            @Override
            public void onFailed(final int code) {
                Log.e("esdk init failed. code:" + code);
                initing = false;
                initFailed = true;
                
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onFailed(code);
                        }

                        // loginListener is non-null here when login set loginPending, because
                        // login stores the listener before setting the flag.
                        if (loginPending) {
                            // 有等待中的登录时, 通知登录失败
                            loginPending = false;
                            loginListener.onFailed(1, "sdk init failed");
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                Log.d("init sdk suc");
                initing = false;
                initFailed = false;
                
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (initListener != null) {
                                initListener.onSuccess();
                            }

                            // initing is already false, so the replayed login passes the init
                            // checks and reaches the throttle and UI step.
                            if (loginPending) {
                                // 初始化完成后再调用登录.
                                loginPending = false;
                                login(loginListener);
                            }
                        } catch (Exception e) {
                            if (initListener != null) {
                                initListener.onFailed(4);
                            }

                            if (loginPending) {
                                loginPending = false;
                                loginListener.onFailed(1, "sdk init failed");
                            }

                            e.printStackTrace();
                        }
                    }
                });
               
            }
        });
    }

    /**
     * Checks in order: listener, network, logged-in user, then product id, name and description.
     * Only the three product checks report onFailed(1); a missing network or user returns without
     * calling the pay listener.
     */
    public void pay(Activity context, PayOrder order, final ISDKPayListener listener) {
        if (listener == null) {
            Log.e("ISDKPayListener can not be null");
            return;
        }

        if (!GUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            // 未登录时先登录
            ResourceUtils.showTip(context, "R.string.x_pay_login_tip");
            // Starts a login with the listener from the last login call instead of reporting to
            // the pay listener.
            login(loginListener);
            return;
        }

        if (TextUtils.isEmpty(order.getProductID())) {
            Log.e("productID can not be empty. please fix it");
            if (listener != null) {
                listener.onFailed(1);
            }
            return;
        }
        if (TextUtils.isEmpty(order.getProductName())) {
            Log.e("productName can not be empty. please fix it");
            if (listener != null) {
                listener.onFailed(1);
            }
            return;
        }

        if (TextUtils.isEmpty(order.getProductDesc())) {
            Log.e("productDesc can not be empty. please fix it");
            if (listener != null) {
                listener.onFailed(1);
            }
            return;

        }

        // 如果不足一秒
        if (busy) {
            if (System.currentTimeMillis() - lastActionTime <= 1000L) {
                Log.w("login is operating. please don't do it again.");
                return;
            }
        }
        lastActionTime = System.currentTimeMillis();
        busy = true;

        // Stored so the result callbacks can reach it; the order is passed with the fixed
        // arguments 1 and PayChannel.ALIPAY.
        this.payListener = listener;
        // 启动支付
        PayManager.getInstance().pay(context, order, 1, PayChannel.ALIPAY);
    }

    /**
     * Replaces any existing dialog; when runsOnUIThread is true it uses the x_dialog_with_mask
     * style from resources. Errors are only printed.
     */
    public void showLoadingDialog(Context context, boolean runsOnUIThread) {
        try {
            if (loadingDialog != null) {
                dismissLoadingDialog();
                loadingDialog = null;
            }
            loadingDialog = runsOnUIThread ? new LoadingDialog(context,
                    ResourceUtils.getResourceID(context, "R.style.x_dialog_with_mask")) : new LoadingDialog(context);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only dismisses a dialog that is showing, and leaves the field set; the doubled try swallows
     * every exception.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order of checks: network, store listener, init running, init failed, throttle. In the
     * failed-init case the listener gets onFailed at once, and a retried init may later replay the
     * login, so one call can produce a failure followed by a success.
     */
    public void login(ISDKLoginListener listener) {
        if (!GUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, ResourceUtils.getString(this.activity, "R.string.x_no_network"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        this.loginListener = listener;

        if (initing) {
            Log.d("sdk now is initing. login will be called after inited.");
            loginPending = true;
            return;
        }

        if (initFailed) {
            // 如果初始化失败了, 再次尝试初始化, 初始化完成后再登录.
            Log.e("sdk init fail. try again...login will be called after inited");
            Toast.makeText(this.activity, ResourceUtils.getString(this.activity, "R.string.x_no_init"),
                    Toast.LENGTH_SHORT).show();
            listener.onFailed(1, "\u521d\u59cb\u5316\u5931\u8d25");

            // 再次尝试初始化
            loginPending = true;
            doInit();
            return;
        }

        // 如果不足一秒
        if (busy) {
            if (System.currentTimeMillis() - lastActionTime <= 1000L) {
                Log.w("login is operating. please don't do it again.");
                return;
            }
        }
        busy = true;

        lastActionTime = System.currentTimeMillis();

        // The auto-login dialog is used only when auto-login is on, a previous user is cached and
        // nobody is logged in now.
        LoggedInUser lastLoginedUser = DataManager.getInstance().getLastLoginedUser(this.activity);
        // autoLoginEnabled is turned off by logout, logoutSilently and onLoginFailed, and back on
        // by onLoginSuccess.
        if (autoLoginEnabled && lastLoginedUser != null // 有上次登录的用户
                && !isLoggedIn()) { // 当前没有登录

            // 显示自动登录界面
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog();
            autoLoginDialog.setUser(lastLoginedUser);
            // Switching account falls back to the normal LoginActivity flow.
            autoLoginDialog.setOnSwitchAccountListener(new AutoLoginDialog.OnSwitchAccountListener() {

                @Override
                public void onSwitchAccount() {
                    // 打开登录界面
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            });
            autoLoginDialog.show(this.activity.getFragmentManager(), "AutoLoginDialog");
        } else {
            // 走普通登录流程.

            this.activity.startActivity(new Intent(activity, LoginActivity.class));
        }

    }

    /**
     * Disables auto-login, clears verification and the current user, removes the float view, then
     * tells the game.
     */
    public void logout() {
        // 设置不自动登录了
        autoLoginEnabled = false;
        verified = false;
        
        // 清除当前登录用户
        DataManager.getInstance().setCurrLoginedUser(null);

        destroyFloatView();

        // 通知用户游戏注销
        if (logoutListener != null)
            logoutListener.onLogout();
    }
    
    /**
     * 静默注销
     */
    public void logoutSilently() {
        // 设置不自动登录了
        autoLoginEnabled = false;
        
        DataManager.getInstance().setCurrLoginedUser(null);
        
        // 销毁浮标
        destroyFloatView();

        // 通知用户游戏注销
        if (logoutListener != null)
            logoutListener.onLogout();
    }

    /**
     * Shows the float view only when there is an activity, a logged-in user and the server-side
     * switch is on; onLoginSuccess calls this again after login.
     */
    @SuppressLint("NewApi")
    public void showFloatView() {
        if (activity == null) {
            Log.e("showFloatView failed. context is null");
            return;
        }

        // 必须是要已经登录了
        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            // 登录成功后会再次调用此处打开浮标.
            Log.w("floatView will be showed after login");

            return;
        }

        // 必须是要服务端开启了浮标
        if (!getConfig().isFloatViewEnabled()) {
            // 如果服务器没有开启就不显示

            Log.w("Server switch is close floatView");

            return;
        }

        Log.d("now to show float view...");
        showFloat(activity);
    }
    
    /**
     * Exceptions from FloatManager are printed and swallowed so callers continue.
     */
    private void showFloat(Activity activity) {
        try {
            FloatManager.getInstance().show(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyFloatView() {
        FloatManager.getInstance().hide();
    }

    public void setFloatVisible(boolean visible) {
    }

    /**
     * Same as destroyFloatView, but swallows exceptions.
     */
    public void closeFloatView() {
        try {
            destroyFloatView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears busy and re-enables auto-login. It stores the user as current and in the local cache,
     * and records the login. The current user is set before the UI-thread step, so the login check
     * inside showFloatView passes.
     */
    public void onLoginSuccess(final String userId, final String loginType,
            final String username, final String password, final String token, final long loginTime) {
        busy = false;

        autoLoginEnabled = true;

        DataManager.getInstance().setCurrLoginedUser(userId, loginType, username, password,
                token);
        // 添加用户到本地缓存中
        DataManager.getInstance().addLoginedUser(activity, userId, loginType, username,
                password, token, true);
        // 记录登录信息
        LoginRecorder.record(userId, token, loginTime);

        // The game listener and float view run on the UI thread because this callback may come
        // from a network thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loginListener != null)
                    loginListener.onSuccess(userId, username, subMasterId, token);

                showFloatView();
            }
        });
    }

    /**
     * The listener is notified on the UI thread; this path needs activity, which init2 sets.
     */
    public void onLoginFailed(final int errorCode, final String message) {
        busy = false;

        autoLoginEnabled = false; // 登录失败后不再自动登录
        // 即使loginListener是空的, 也需要先重置busy, autoLoginEnabled, 所以不能直接return.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loginListener != null)
                    loginListener.onFailed(errorCode, message);
            }
        });

    }

    /**
     * Runs on the calling thread, unlike the login callbacks. The listener is cleared after one
     * notification so a repeated result reaches nobody.
     */
    public void onPaySuccess(String orderNo) {
        busy = false;

        SdkMain.getInstance().dismissLoadingDialog();
        
        if (payListener != null)
            payListener.onSuccess(orderNo);
        payListener = null;
    }

    /**
     * Mirrors onPaySuccess: frees the throttle, closes the loading dialog and reports the error
     * code once.
     */
    public void onPayFailed(int errorCode) {
        busy = false;

        SdkMain.getInstance().dismissLoadingDialog();
        
        if (payListener != null)
            payListener.onFailed(errorCode);
        payListener = null;
    }

    /**
     * Sets up logging and the HTTP client; destroy2 releases them.
     */
    public void attachApplication(Application app) {
        this.application = app;

        Log.init(app);
        HttpClient.getInstance().init();
    }

    /**
     * The exit listener is handed to the dialog, which decides when to call it.
     */
    public void showExitDialog(Activity context, final ISDKExitListener listener) {
        ExitDialog dialog = new ExitDialog(context, ResourceUtils
                .getResourceID(context, "R.style.X_AlertDialog_Exit"));

        dialog.setExitListener(listener);
        dialog.show();
    }

    /**
     * The result is only logged; the caller gets no success or failure notice.
     */
    public void sendSms(String phone) {
        AccountApi.getInstance().sendSms(phone, new ISDKListener() {

            @Override
            public void onSuccess() {

                Log.d("sendSms success");
            }

            @Override
            public void onFailed(int errorCode) {
                Log.e("sendSms failed");

            }
        });
    }

}
