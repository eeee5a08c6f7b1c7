/*
 * Hosts the SDK login UI, in which one layout holds several LinearLayout panels (login, username
 * and phone registration, find-password steps and help, bind phone, x_realname_auth) and only the
 * panel named by currentLayout is visible. Navigation goes through LoginHandler messages 1 to 12,
 * which call switchLayoutLeft or switchLayoutRight to hide the current panel, show the next one
 * and animate both. Account actions call AccountApi with listener objects that post their results
 * back through runOnUiThread. Successful actions store the account through saveLoginInfo, and
 * completeLogin later hands those fields to SdkMain.
 */
package com.lordarex.sdk.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.common.LoginStatReporter;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.permission.PermissionFail;
import com.lordarex.sdk.core.permission.PermissionGen;
import com.lordarex.sdk.core.permission.PermissionSuccess;
import com.lordarex.sdk.core.utils.GUtils;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.core.utils.StoreUtils;
import com.lordarex.sdk.data.LoggedInUser;
import com.lordarex.sdk.listener.ISDKListener;
import com.lordarex.sdk.listener.ISDKRegisterOnekeyListener;
import com.lordarex.sdk.service.AccountApi;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;
import com.lordarex.sdk.widgets.AccountListDialog;
import com.lordarex.sdk.widgets.ExtendEditText;
import com.lordarex.sdk.widgets.ExtendTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginActivity extends Activity {
    /**
     * Tracks whether the login password is shown as plain text. It starts false, the eye button
     * flips it, and registerOnekey forces it true so the generated password can be read.
     */
    private boolean loginShowPwd;
    private ImageView loginShowPwdImg;
    /**
     * Package-visible so helper tasks can navigate: FindPwdSendTask sends 8,
     * PhoneFindPwdSuccessTask sends 2 and UserRegisterSuccessTask sends 9. It is created in
     * onCreate before initViews, whose click listeners send messages through it.
     */
    LoginHandler handler;
    private Animation appearLeftAnim;
    private Animation disappearLeftAnim;
    /**
     * Holds pending account data that only saveLoginInfo writes; completeLogin, bindPhone and
     * registerOnekey read it. Values from an earlier attempt stay until the next save overwrites
     * them.
     */
    private String userId;
    private String username;
    private String password;
    private String token;
    private long timestamp;
    /**
     * Package-visible because UserRegisterSuccessTask passes it to DataManager. The save paths set
     * it to normal or phone.
     */
    String loginType;
    private Animation appearRightAnim;
    private Animation disappearRightAnim;
    /**
     * Holds the resource name of the visible panel, which is resolved to a view id on every
     * switch. showLoginView sets it first, and onBackPressed compares against it.
     */
    private String currentLayout;
    private ExtendEditText bindCodeField;
    /**
     * Package-visible because BindPhoneSendListener reads it as the SMS number.
     */
    ExtendEditText bindPhoneField;
    private ExtendEditText findPwdCodeField;
    /**
     * Package-visible because FindPwdSendTask reads it as the number the reset code is sent to.
     */
    ExtendEditText findPwdPhoneField;
    private ExtendEditText findPwdNewPwdField;
    private LinearLayout accountListLayout;
    private ExtendEditText loginUsernameField;
    private ExtendEditText loginPasswordField;
    /**
     * The register fields are package-visible so the register listeners and fail tasks can read or
     * clear them.
     */
    ExtendEditText regUsernameField;
    ExtendEditText regPhoneCodeField;
    ExtendEditText regPhoneField;
    ExtendEditText regPhonePwdField;
    ExtendEditText regPasswordField;
    /**
     * All four slide animations share this listener, which hides the SDK floating widget while a
     * panel animates and shows it again when the animation ends.
     */
    private Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            SdkMain.getInstance().setFloatVisible(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            SdkMain.getInstance().setFloatVisible(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * These start true to match the plain-text transformation that initRegisterView applies to
     * both register password fields, so the first tap masks them.
     */
    private boolean regUserShowPwd = true;
    private boolean regPhoneShowPwd = true;
    private boolean findPwdShowPwd = true;
    /**
     * Set from intent extras in onCreate. If any of them is true, onCreate requests storage
     * permission before showing the login panel.
     */
    private boolean fromPay = false;
    private boolean fromAutoLogin = false;
    private boolean fromUser = false;
    /**
     * Guard state for login: a call is dropped only while loginBusy is set and at most 2000 ms
     * have passed since lastLoginTime. For example, taps at 0 ms and 1500 ms send one request, and
     * a further tap at 2500 ms sends another.
     */
    private boolean loginBusy = false;
    private long lastLoginTime = 0;

    /**
     * Called from a click handler, which already runs on the UI thread, so runOnUiThread executes
     * FindPwdSendTask at once instead of queueing it.
     */
    private void sendFindPwdCode(Button getCodeBtn) {
        runOnUiThread(new FindPwdSendTask(this, getCodeBtn));
    }

    /**
     * A null user clears both fields. A user with a name but an empty password shows the name and
     * clears the password field, because the early return is taken only when a password exists.
     */
    private void fillLastUser(LoggedInUser lastUser) {
        if (lastUser != null) {
            String lastUsername = lastUser.getUsername();
            Log.d("ESDK", "the lastUsername is " + lastUsername);
            if (!TextUtils.isEmpty(lastUsername)) {
                this.loginUsernameField.setText(lastUsername);
            } else {
                this.loginUsernameField.setText("");
            }
            if (!TextUtils.isEmpty(lastUser.getPassword())) {
                this.loginPasswordField.setText(lastUser.getPassword());
                return;
            }
        } else {
            this.loginUsernameField.setText("");
        }
        this.loginPasswordField.setText("");
    }

    /**
     * Both ids are looked up by resource name. The current panel is hidden before the next is
     * shown, and currentLayout is updated last so the following switch hides this panel. It
     * differs from switchLayoutLeft only in the pair of animations.
     */
    private void switchLayoutRight(String nextLayoutId) {
        LinearLayout layout_before = findViewById(ResourceUtils.getResourceID(this, this.currentLayout));
        LinearLayout layout_next = findViewById(ResourceUtils.getResourceID(this, nextLayoutId));
        layout_before.setVisibility(View.GONE);
        layout_before.startAnimation(this.disappearRightAnim);
        layout_next.setVisibility(View.VISIBLE);
        layout_next.startAnimation(this.appearRightAnim);
        this.currentLayout = nextLayoutId;
    }

    /**
     * Shows the loading dialog, which PhoneFindPwdSuccessTask or PhoneFindPwdFailTask dismisses.
     * PhoneFindPwdListener takes failTip before successTip, so the argument order here matters.
     */
    private void resetPassword(String phone, String pwd, String code, String successTip, String failTip) {
        SdkMain.getInstance().showLoadingDialog(this, true);
        AccountApi.getInstance().forgetPassword(phone, pwd, code, new PhoneFindPwdListener(this, failTip, successTip));
    }

    /**
     * Only records the values; nothing is reported until completeLogin runs, so every success path
     * must save before completing.
     */
    void saveLoginInfo(String userId, String loginType, String username, String password, String token, long timestamp) {
        this.userId = userId;
        this.loginType = loginType;
        this.username = username;
        this.password = password;
        this.token = token;
        this.timestamp = timestamp;
    }

    private void login(String username, String pwd, boolean isFastLogin) {
        // Ignore repeated attempts within two seconds of the last one.
        if (this.loginBusy && System.currentTimeMillis() - this.lastLoginTime <= 2000) {
            Log.w("ESDK", "login is operating. please don't do it again.");
            return;
        }
        // The time is stamped before the request, so the 2000 ms window counts from when the
        // attempt started, not from when the server replies.
        this.loginBusy = true;
        this.lastLoginTime = System.currentTimeMillis();
        // LoginSuccessTask or LoginFailTask dismisses this dialog. On the fast-login 404 path, the
        // registerOnekey callbacks dismiss it instead.
        SdkMain.getInstance().showLoadingDialog(this, true);
        // pwd is also handed to the listener because the success callback returns no password to
        // save.
        AccountApi.getInstance().loginWithPassword(username, pwd, new LoginResultListener(this, isFastLogin, pwd));
    }

    /**
     * Binds the typed phone number to the account that saveLoginInfo already stored, sending its
     * loginType and username along. Both outcomes post their UI work through runOnUiThread.
     */
    private void bindPhone() {
        SdkMain.getInstance().showLoadingDialog(this, true);
        AccountApi.getInstance().bindPhone(this.bindPhoneField.getText().toString(), this.bindCodeField.getText().toString(), this.loginType, this.username, new ISDKListener() {
            @Override
            public void onSuccess() {
                Log.d("ESDK", "phone bind success");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkMain.getInstance().dismissLoadingDialog();
                        // Re-saves the pending account with type phone and all other values
                        // unchanged, before completeLogin reports them.
                        LoginActivity.this.saveLoginInfo(LoginActivity.this.userId, "phone", LoginActivity.this.username, LoginActivity.this.password, LoginActivity.this.token, LoginActivity.this.timestamp);
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_bind_suc");
                        LoginActivity.this.completeLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                Log.d("ESDK", "phone bind fail:code=" + code);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkMain.getInstance().dismissLoadingDialog();
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_bind_fail");
                        // On failure only the phone field is cleared; the code field keeps its
                        // text.
                        LoginActivity.this.bindPhoneField.setText("");
                    }
                });
            }
        });
    }

    private void switchLayoutLeft(String nextLayoutId) {
        LinearLayout layout_before = findViewById(ResourceUtils.getResourceID(this, this.currentLayout));
        LinearLayout layout_next = findViewById(ResourceUtils.getResourceID(this, nextLayoutId));
        layout_before.setVisibility(View.GONE);
        layout_before.startAnimation(this.disappearLeftAnim);
        layout_next.setVisibility(View.VISIBLE);
        layout_next.startAnimation(this.appearLeftAnim);
        this.currentLayout = nextLayoutId;
    }

    /**
     * Starts a phone registration. The result goes to PhoneRegisterListener, whose fail task shows
     * the server's description.
     */
    private void registerPhone(String phone, String pwd, String code, String successTip, String failTip) {
        SdkMain.getInstance().showLoadingDialog(this, true);
        AccountApi.getInstance().register(this, "phone", phone, pwd, code, new PhoneRegisterListener(this, successTip));
    }

    /**
     * The fast path ignores username and pwd. The normal path checks in order and stops at the
     * first failure with one toast: empty field, username length 8 to 20, characters accepted by
     * GUtils, then password length 6 to 20. For example, name abcdefgh with password 12345 passes
     * the first three checks and gets the password-length tip.
     */
    private void doRegister(String username, String pwd, boolean isFastLogin) {
        if (isFastLogin) {
            // Shown before either branch. login shows it again, and registerOnekey relies on this
            // call because it shows no dialog itself.
            SdkMain.getInstance().showLoadingDialog(this, true);
            // Reuse the stored quick-start account if there is one, else create a new one.
            String last_username = StoreUtils.getString(this, "plocal_f_username");
            String last_password = StoreUtils.getString(this, "plocal_f_password");
            if (!TextUtils.isEmpty(last_username) && !TextUtils.isEmpty(last_password)) {
                android.util.Log.w("ESDK", "doRegister: start register");
                // isFastLogin is passed as true so LoginResultListener can fall back to
                // registerOnekey.
                login(last_username, last_password, isFastLogin);
                return;
            }
            registerOnekey();
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_name_tip"), Toast.LENGTH_SHORT).show();
        } else if (username.length() < 8 || username.length() > 20) {
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_name_length"), Toast.LENGTH_SHORT).show();
        } else if (!GUtils.isUserNameValid(username)) {
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_name_char"), Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_pwd_length"), Toast.LENGTH_SHORT).show();
        } else {
            SdkMain.getInstance().showLoadingDialog(this, true);
            // Registers with type normal and an empty code string; UserRegisterListener keeps pwd
            // so it can be saved later.
            AccountApi.getInstance().register(this, "normal", username, pwd, "", new UserRegisterListener(this, pwd));
        }
    }

    /**
     * Lists the accounts returned by DataManager.getAllLoginedUsersWithoutSdk. Picking one fills
     * the login fields, and a null pick refills them with the last logged-in user.
     */
    private void showAccountList() {
        List<LoggedInUser> users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this);
        new AccountListDialog(users, new AccountListDialog.AccountSelectCallback() {
            @Override
            public void onSelect(LoggedInUser user) {
                LoggedInUser showUser = user == null ? DataManager.getInstance().getLastLoginedUser(LoginActivity.this) : user;
                LoginActivity.this.fillLastUser(showUser);
            }
        }).show(getFragmentManager(), "UserListDialog");
    }

    /**
     * Loads the four slide animations by resource name and gives each one animListener. initViews
     * calls this first, so the animations exist before any switchLayout call.
     */
    private void initAnimations() {
        this.appearLeftAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left));
        this.disappearLeftAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
        this.appearRightAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right));
        this.disappearRightAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
        this.appearLeftAnim.setAnimationListener(this.animListener);
        this.disappearLeftAnim.setAnimationListener(this.animListener);
        this.appearRightAnim.setAnimationListener(this.animListener);
        this.disappearRightAnim.setAnimationListener(this.animListener);
    }

    /**
     * Wires the bind-phone panel reached after username registration. The send button starts the
     * reg_bind countdown, the close button completes login without binding, and the go button
     * calls bindPhone.
     */
    private void initBindPhoneView() {
        this.bindCodeField = findViewById(ResourceUtils.getResourceID(this, "R.id.x_bind_phone_code"));
        TextView bindPhoneSend = (TextView) ResourceUtils.getView(this, "R.id.x_bind_phone_send");
        bindPhoneSend.setEnabled(true);
        bindPhoneSend.setOnClickListener(new BindPhoneSendListener(this, bindPhoneSend));
        LinearLayout close = findViewById(ResourceUtils.getResourceID(this, "R.id.x_bindphone_close"));
        close.setEnabled(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.completeLogin();
            }
        });
        Button bindPhone = findViewById(ResourceUtils.getResourceID(this, "R.id.x_bindphone_go"));
        bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.bindPhone();
            }
        });
        // Assigned after the listeners are attached; it is only read on later clicks.
        this.bindPhoneField = findViewById(ResourceUtils.getResourceID(this, "R.id.x_bindphone_phonenum"));
    }

    /**
     * Wires the find-password panels through handler messages: 2 returns to login, 7 and 6 open
     * the phone and help paths, and 11 goes back to the selection panel. Step one sends the code
     * and step two resets the password.
     */
    private void initFindPwdView() {
        LinearLayout close = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_close"));
        close.setEnabled(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(2);
            }
        });
        findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phonefind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(7);
            }
        });
        findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_helpfind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(6);
            }
        });
        LinearLayout findpwd_help_back = findViewById(ResourceUtils.getResourceID(this, "R.id.findpwd_help_back"));
        findpwd_help_back.setEnabled(true);
        findpwd_help_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(11);
            }
        });
        TextView help_website = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_help_website"));
        TextView help_phone = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_help_phone"));
        TextView help_qq = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_help_qq"));
        try {
            // Service info is "website;phone;qq".
            String serviceInfo = SdkMain.getInstance().getConfig().getServiceInfo();
            // If serviceInfo is null or splits into fewer than three parts, the exception is
            // caught and all three views are cleared. For example, website;phone gives two parts,
            // so infoArray[2] throws and the two texts already set are blanked.
            String[] infoArray = serviceInfo.split(";");
            help_website.setText(infoArray[0]);
            help_phone.setText(infoArray[1]);
            help_qq.setText(infoArray[2]);
        } catch (Exception e) {
            help_website.setText("");
            help_phone.setText("");
            help_qq.setText("");
            Log.e(e);
        }
        LinearLayout phoneOneClose = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phoneone_close"));
        phoneOneClose.setEnabled(true);
        phoneOneClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(11);
            }
        });
        this.findPwdPhoneField = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phone_num"));
        // Declared final so the listener can pass this same button to FindPwdSendTask, which
        // disables it during the countdown.
        final Button x_findpwd_phoneone_go = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phoneone_go"));
        x_findpwd_phoneone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.sendFindPwdCode(x_findpwd_phoneone_go);
            }
        });
        this.findPwdNewPwdField = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phone_pwd"));
        this.findPwdCodeField = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phone_code"));
        this.findPwdCodeField.setnextedit(this.findPwdNewPwdField);
        LinearLayout phoneTwoClose = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phonetwo_close"));
        phoneTwoClose.setEnabled(true);
        phoneTwoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(11);
            }
        });
        Button x_findpwd_phonetwo_go = findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phonetwo_go"));
        x_findpwd_phonetwo_go.setEnabled(true);
        x_findpwd_phonetwo_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone number from step one and the code and new password from step
                // two. The tip resources are passed by name.
                LoginActivity.this.resetPassword(LoginActivity.this.findPwdPhoneField.getText().toString(), LoginActivity.this.findPwdNewPwdField.getText().toString(), LoginActivity.this.findPwdCodeField.getText().toString(), "R.string.x_resetpwd_suc", "R.string.x_resetpwd_fail");
            }
        });
        final ImageView findPwdShowPwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_findpwd_showpwdImg");
        LinearLayout findPwdShowPwdBtn = (LinearLayout) ResourceUtils.getView(this, "R.id.x_findpwd_showpwd");
        findPwdShowPwdBtn.setEnabled(true);
        findPwdShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then shows plain text with the hide icon when it is true, or
                // masked text with the show icon when it is false.
                LoginActivity.this.findPwdShowPwd = !LoginActivity.this.findPwdShowPwd;
                if (LoginActivity.this.findPwdShowPwd) {
                    LoginActivity.this.findPwdNewPwdField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    findPwdShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                    return;
                }
                LoginActivity.this.findPwdNewPwdField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                findPwdShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
            }
        });
    }

    /**
     * Wires the login panel: the login button, the eye toggle, the optional account list, quick
     * start, register (message 3 opens the phone register panel) and find password (message 5).
     */
    private void initLoginView() {
        this.loginUsernameField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_username");
        this.loginPasswordField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_userpwd");
        this.loginUsernameField.setnextedit(this.loginPasswordField);
        Button login_go = (Button) ResourceUtils.getView(this, "R.id.x_login_go");
        login_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = LoginActivity.this.loginUsernameField.getText().toString();
                String password = LoginActivity.this.loginPasswordField.getText().toString();
                // Both fields must be non-empty. Unlike doRegister, this path checks no lengths.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ResourceUtils.showTip(LoginActivity.this, "R.string.x_register_invalid_name_tip");
                } else {
                    LoginActivity.this.login(username, password, false);
                }
            }
        });
        this.loginShowPwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_login_showpwdImg");
        LinearLayout loginShowPwdBtn = (LinearLayout) ResourceUtils.getView(this, "R.id.x_login_showpwd");
        loginShowPwdBtn.setEnabled(true);
        loginShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.loginShowPwd = !LoginActivity.this.loginShowPwd;
                if (LoginActivity.this.loginShowPwd) {
                    LoginActivity.this.loginPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    LoginActivity.this.loginShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                    return;
                }
                LoginActivity.this.loginPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                LoginActivity.this.loginShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
            }
        });
        // The account-list view and the register link may be absent from the layout, so they are
        // null-checked; the other views here are used without a check.
        this.accountListLayout = (LinearLayout) ResourceUtils.getView(this, "R.id.x_login_accountlist_img");
        if (this.accountListLayout != null) {
            this.accountListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.this.showAccountList();
                }
            });
        }
        TextView fast_register = (TextView) ResourceUtils.getView(this, "R.id.x_login_faststart");
        fast_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick start: the empty strings are ignored because isFastLogin is true.
                LoginActivity.this.doRegister("", "", true);
            }
        });
        ExtendTextView register = (ExtendTextView) ResourceUtils.getView(this, "R.id.x_login_register");
        if (register != null) {
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.this.handler.sendEmptyMessage(3);
                }
            });
        }
        ExtendTextView findpass = findViewById(ResourceUtils.getResourceID(this, "R.id.x_login_findpwd"));
        findpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Wires both register panels. Each has a link to the other (message 3 opens the phone panel, 4
     * the username panel) and a back button that sends 2 to return to login.
     */
    private void initRegisterView() {
        TextView register_user_jump = findViewById(ResourceUtils.getResourceID(this, "R.id.x_register_user_jump"));
        register_user_jump.setEnabled(true);
        register_user_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(3);
            }
        });
        this.regUsernameField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_name");
        this.regPasswordField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_pwd");
        this.regUsernameField.setnextedit(this.regPasswordField);
        ResourceUtils.getView(this, "R.id.x_register_user_go").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.doRegister(LoginActivity.this.regUsernameField.getText().toString(), LoginActivity.this.regPasswordField.getText().toString(), false);
            }
        });
        LinearLayout x_register_user_back = findViewById(ResourceUtils.getResourceID(this, "R.id.x_register_user_back"));
        x_register_user_back.setEnabled(true);
        x_register_user_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(2);
            }
        });
        final ImageView regUserShowPwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regu_showpwdImg");
        LinearLayout regUserShowPwdBtn = (LinearLayout) ResourceUtils.getView(this, "R.id.x_regu_showpwd");
        regUserShowPwdBtn.setEnabled(true);
        // Starts as plain text to match regUserShowPwd being true.
        this.regPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        regUserShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.regUserShowPwd = !LoginActivity.this.regUserShowPwd;
                if (LoginActivity.this.regUserShowPwd) {
                    LoginActivity.this.regPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    regUserShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                    return;
                }
                LoginActivity.this.regPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                regUserShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
            }
        });
        TextView phone_register_jump = findViewById(ResourceUtils.getResourceID(this, "R.id.x_registerphone_jump"));
        phone_register_jump.setEnabled(true);
        phone_register_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(4);
            }
        });
        LinearLayout x_registerphone_back = findViewById(ResourceUtils.getResourceID(this, "R.id.x_registerphone_back"));
        x_registerphone_back.setEnabled(true);
        x_registerphone_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(2);
            }
        });
        this.regPhoneField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_number");
        this.regPhoneCodeField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_code");
        this.regPhonePwdField = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_pwd");
        this.regPhoneField.setnextedit(this.regPhoneCodeField);
        this.regPhoneCodeField.setnextedit(this.regPhonePwdField);
        TextView register_phone_code_fetch = (TextView) ResourceUtils.getView(this, "R.id.x_register_phone_send");
        // The send button gets its own listener, which starts the reg_phone countdown and sends
        // the SMS.
        register_phone_code_fetch.setOnClickListener(new RegisterPhoneSendListener(this, register_phone_code_fetch));
        ResourceUtils.getView(this, "R.id.x_register_phone_go").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.registerPhone(LoginActivity.this.regPhoneField.getText().toString(), LoginActivity.this.regPhonePwdField.getText().toString(), LoginActivity.this.regPhoneCodeField.getText().toString(), "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });
        final ImageView regPhoneShowPwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regp_showpwdImg");
        LinearLayout phoneShowPwdBtn = (LinearLayout) ResourceUtils.getView(this, "R.id.x_regp_showpwd");
        phoneShowPwdBtn.setEnabled(true);
        this.regPhonePwdField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        phoneShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.regPhoneShowPwd = !LoginActivity.this.regPhoneShowPwd;
                if (LoginActivity.this.regPhoneShowPwd) {
                    LoginActivity.this.regPhonePwdField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    regPhoneShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                    return;
                }
                LoginActivity.this.regPhonePwdField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                regPhoneShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
            }
        });
    }

    /**
     * Animations load first. All panels must be wired before onCreate sends message 1 or asks for
     * permission.
     */
    private void initViews() {
        initAnimations();
        initLoginView();
        initFindPwdView();
        initRegisterView();
        initBindPhoneView();
    }

    /**
     * Package-visible and final because LoginResultListener calls it when a quick-start login
     * fails with 404. It passes an empty string as the second argument and shows no loading
     * dialog, relying on the one doRegister or login already showed.
     */
    final void registerOnekey() {
        android.util.Log.w("ESDK", "registerOnekey: ");
        AccountApi.getInstance().registerOnekey(this, "", new ISDKRegisterOnekeyListener() {
            @Override
            public void onSuccess(final String userId, final String username, final String token, final String vip, final String password, final long time) {
                Log.d("ESDK", "username register success");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkMain.getInstance().dismissLoadingDialog();
                        Log.d("ESDK", "onekey register:" + userId);
                        // Saves first so the lines below and completeLogin read the new account.
                        LoginActivity.this.saveLoginInfo(userId, "normal", username, password, token, time);
                        // Stored under the same keys that doRegister reads, so the next quick
                        // start logs into this account instead of creating another.
                        StoreUtils.putString(LoginActivity.this, "plocal_f_username", username);
                        StoreUtils.putString(LoginActivity.this, "plocal_f_password", password);
                        LoginActivity.this.loginUsernameField.setText(username);
                        LoginActivity.this.loginPasswordField.setText(password);
                        // Forces the login password visible, with a matching icon, so the
                        // generated password can be read alongside the toast.
                        LoginActivity.this.loginShowPwd = true;
                        LoginActivity.this.loginPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        LoginActivity.this.loginShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                        StringBuffer sb = new StringBuffer();
                        sb.append(ResourceUtils.getString(LoginActivity.this, "R.string.x_fastlogin_accout")).append(username).append("\n").append(ResourceUtils.getString(LoginActivity.this, "R.string.x_fastlogin_pwd")).append(password);
                        Toast.makeText(LoginActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                        LoginStatReporter.report(LoginActivity.this);
                        // In sdk-login-only mode, completeLogin applies its verification check.
                        // Otherwise success is reported and the activity finishes right here,
                        // skipping that check and the success tip.
                        if (SdkMain.getInstance().getConfig().isSdkLoginOnly()) {
                            LoginActivity.this.completeLogin();
                            return;
                        }
                        // Takes id and type from the fields saveLoginInfo just set, and the
                        // remaining values from the callback's own arguments.
                        SdkMain.getInstance().onLoginSuccess(LoginActivity.this.userId, LoginActivity.this.loginType, username, password, LoginActivity.this.token, time);
                        LoginActivity.this.finish();
                        LoginActivity.this.overridePendingTransition(ResourceUtils.getResourceID(LoginActivity.this, LAYOUT_KEY.anim_appear_to_right), ResourceUtils.getResourceID(LoginActivity.this, LAYOUT_KEY.anim_disappear_to_right));
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                Log.d("ESDK", "username register failed code=" + code);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkMain.getInstance().dismissLoadingDialog();
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_fastlogin_accout_fail");
                        LoginActivity.this.regUsernameField.setText("");
                        LoginActivity.this.regPasswordField.setText("");
                    }
                });
            }
        });
    }

    /**
     * Always reports the saved account to SdkMain first. If SdkMain says verification has not
     * passed, the account is recorded as current in DataManager and the activity stays open.
     * Otherwise the success tip shows and the activity finishes with the right-slide transition.
     */
    public void completeLogin() {
        SdkMain.getInstance().onLoginSuccess(this.userId, this.loginType, this.username, this.password, this.token, this.timestamp);
        if (!SdkMain.getInstance().isVerifyPassed()) {
            DataManager.getInstance().setCurrLoginedUser(this.userId, this.loginType, this.username, this.password, this.token);
            return;
        }
        ResourceUtils.showTip(this, "R.string.x_login_suc");
        finish();
        overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right), ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
    }

    /**
     * Results come back through onRequestPermissionsResult, which PermissionGen routes to the
     * method annotated with the same request code.
     */
    public void requestPermission(int requestCode, String... permissions) {
        PermissionGen.with(this).addRequestCode(requestCode).permissions(permissions).request();
    }

    /**
     * Returns true when the touch falls outside the bounds of the given edit field.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // Only an ExtendEditText counts; for any other focused view, or none, the result is false
        // and the keyboard stays up. Edges are exclusive: with left 100 and width 200, a rawX of
        // 100 or 300 is outside and 150 is inside, provided y is also inside.
        if (v != null && (v instanceof ExtendEditText)) {
            int[] leftTop = new int[2];
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = v.getHeight() + top;
            int right = v.getWidth() + left;
            return !(event.getRawX() > left) || !(event.getRawX() < right) || !(event.getRawY() > top)
                    || !(event.getRawY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isTouchOutside returns true only for an
                    // ExtendEditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        } else {
            return onTouchEvent(ev);
        }
    }

    /**
     * PermissionGen calls this for request code 10001 when the permission is denied; the login
     * panel still opens after the tip.
     */
    @PermissionFail(requestCode = 10001)
    public void permissionFailOnStore() {
        Log.d("ESDK", "storage permission request failed");
        Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Sets the initial panel with no slide animation. currentLayout must be set here before any
     * switch or back press reads it.
     */
    public void showLoginView() {
        this.currentLayout = LAYOUT_KEY.x_login_view;
        findViewById(ResourceUtils.getResourceID(this, this.currentLayout)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left), ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
    }

    public void requestStoragePermission() {
        // Request code 10001 matches the @PermissionSuccess and @PermissionFail handlers below.
        requestPermission(10001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the x_realname_auth panel and closes the activity on the login panel.
        // On the bind-phone panel it completes login, as the close button does; on any other panel
        // it sends message 2 to return to login.
        if (this.currentLayout.equals(LAYOUT_KEY.x_realname_auth)) {
            return;
        }
        if (this.currentLayout.equals(LAYOUT_KEY.x_login_view)) {
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right), ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
            return;
        }
        if (this.currentLayout.equals(LAYOUT_KEY.x_bindphone_view)) {
            completeLogin();
        } else {
            this.handler.sendEmptyMessage(2);
        }
    }

    @Override
    @SuppressLint({"InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Orientation follows SdkMain.isLandscape2. The sensor variants let the screen flip within
        // landscape or within portrait.
        setRequestedOrientation(SdkMain.getInstance().isLandscape2() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_user_login"));
        this.handler = new LoginHandler(this);
        this.fromPay = getIntent().getBooleanExtra("fromPay", false);
        this.fromAutoLogin = getIntent().getBooleanExtra("fromAutoLogin", false);
        this.fromUser = getIntent().getBooleanExtra("fromUser", false);
        getIntent().getBooleanExtra("fromUserForce", false);
        initViews();
        if (this.fromPay || this.fromAutoLogin || this.fromUser) {
            requestStoragePermission();
        } else {
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkMain.getInstance().setBusy(false);
        CountdownTimer.getInstance().cancel("reg_phone");
        CountdownTimer.getInstance().cancel("reg_bind");
        CountdownTimer.getInstance().cancel("reg_find_pwd");
        SdkMain.getInstance().dismissLoadingDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggedInUser lastUser = DataManager.getInstance().getLastLoginedUser(this);
        fillLastUser(lastUser);
    }

    @PermissionSuccess(requestCode = 10001)
    public void permissionSuccessOnStore() {
        Log.d("ESDK", "storage permission request success");
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it is collected are dropped. Codes map to panels: 1 is the initial login,
     * 2 is back to login, 3 to 10 are forward panels, and 11 and 12 return to the find-password
     * selection.
     */
    static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginActivity activity = this.activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        activity.showLoginView();
                        return;
                    case 2:
                        activity.switchLayoutRight(LAYOUT_KEY.x_login_view);
                        return;
                    case 3:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_register_phone_view);
                        return;
                    case 4:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_register_user_view);
                        return;
                    case 5:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_findpwd_select_view);
                        return;
                    case 6:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_findpwd_help_view);
                        return;
                    case 7:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_findpwd_phone_viewone);
                        return;
                    case 8:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_findpwd_phone_viewtwo);
                        return;
                    case 9:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_bindphone_view);
                        return;
                    case 10:
                        activity.switchLayoutLeft(LAYOUT_KEY.x_realname_auth);
                        return;
                    case 11:
                        activity.switchLayoutRight(LAYOUT_KEY.x_findpwd_select_view);
                        activity.switchLayoutRight(LAYOUT_KEY.x_findpwd_select_view);
                        return;
                    case 12:
                        activity.switchLayoutRight(LAYOUT_KEY.x_findpwd_select_view);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
