/*
 * Non-cancelable dialog that names the saved user and, after 2 seconds on the main looper, logs in
 * with the saved token. setUser must be called before the dialog is shown, because both the view
 * and the login read user. The login answer closes the dialog through a posted dismiss and hands
 * the result to SdkMain, keeping the saved login type and password, which the token login does not
 * return. Tapping switch account during the wait removes the pending login, closes the dialog and
 * calls the listener if one is set.
 */
package com.lordarex.sdk.widgets;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.data.LoggedInUser;
import com.lordarex.sdk.listener.ILoginListener;
import com.lordarex.sdk.service.AccountApi;
import com.lordarex.sdk.service.SdkMain;

/**
 * Shows the saved user for a moment, then logs them in with their saved token and reports the
 * result to SdkMain; "switch account" in that moment stops it and goes to the listener instead.
 */
public class AutoLoginDialog extends DialogFragment {
    private static final long LOGIN_DELAY_MS = 2000;

    /**
     * Bound to the main looper, so the delayed login and the dismiss both run on the UI thread,
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoggedInUser user;
    private OnSwitchAccountListener switchAccountListener;

    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            AccountApi.getInstance().loginWithToken(user.getUserId(), user.getAccessToken(), new ILoginListener() {
                @Override
                public void onSuccess(String userId, String username, String token, long time) {
                    close();
                    SdkMain.getInstance().onLoginSuccess(userId, user.getLoginType(), username, user.getPassword(), token, time);
                }

                @Override
                public void onFailed(int code, String desc) {
                    close();
                    SdkMain.getInstance().onLoginFailed(code, desc);
                }
            });
        }
    };

    public void setUser(LoggedInUser user) {
        this.user = user;
    }

    public void setOnSwitchAccountListener(OnSwitchAccountListener listener) {
        this.switchAccountListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do nothing; the only ways out are the login answer or switch
        // account.
        setCancelable(false);
        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.x_auto_login_dialog"), container, false);
        ((TextView) ResourceUtils.getViewByParent(view, "R.id.x_auto_login_name")).setText(
                String.format(ResourceUtils.getString(getActivity(), "R.string.x_auto_login_tip"), user.getUsername()));
        ResourceUtils.getViewByParent(view, "R.id.x_auto_login_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stops the login only if it has not started yet; once the login has started,
                // its answer still closes the dialog and reports to SdkMain.
                handler.removeCallbacks(loginTask);
                dismiss();
                if (switchAccountListener != null) {
                    switchAccountListener.onSwitchAccount();
                }
            }
        });
        handler.postDelayed(loginTask, LOGIN_DELAY_MS);
        return view;
    }

    /** The login answer comes on a worker thread. */
    private void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss, so a dismiss that arrives after the activity has saved
                // its state does not throw.
                dismissAllowingStateLoss();
            }
        });
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccount();
    }
}
