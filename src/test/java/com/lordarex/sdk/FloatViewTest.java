/*
 * Robolectric tests of the float button shown after login, of logout and of the exit dialog.
 * Windows added through the WindowManager are read from its shadow, and the float view is
 * whichever window contains x_btn, so null means it has been removed. Logins go through quick
 * start on the login screen and are confirmed by the events that the shared listener records.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lordarex.sdk.activities.LoginActivity;
import com.lordarex.sdk.activities.UserCenterActivity;
import com.lordarex.sdk.data.LoggedInUser;
import com.lordarex.sdk.listener.ISDKExitListener;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatViewTest extends SdkTestBase {

    private List<View> windows() {
        WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View floatView() {
        for (View view : windows()) {
            if (view.findViewById(R.id.x_btn) != null) {
                return view;
            }
        }
        return null;
    }

    private void quickStart() {
        LoginActivity login = openLogin();
        click(login, R.id.x_login_faststart);
        awaitEventStarting("login ok ");
    }

    /**
     * Drives the view through dispatchTouchEvent with a down and an up at the same point and time,
     * so its touch handling sees a tap with no movement.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void floatViewMenuOpensTheUserCentreAndLogsOut() {
        quickStart();
        View floatView = floatView();
        View menu = floatView.findViewById(R.id.x_xmt_msg);
        assertEquals(View.GONE, menu.getVisibility());
        tap(floatView.findViewById(R.id.x_btn));
        assertEquals(View.VISIBLE, menu.getVisibility());

        floatView.findViewById(R.id.x_xmt_title1).performClick();
        LoggedInUser user = DataManager.getInstance().getCurrLoginedUser();
        UserCenterActivity centre = started(UserCenterActivity.class, game);
        String base = "http://127.0.0.1:18766";
        // The user-centre URL carries game id 1001, the current user's id and token, and the
        // server base twice: once as the host and once as the baseUrl parameter.
        assertEquals(base + "/m_usercenter.html?gameId=1001&uid=" + user.getUserId() + "&token=" + user.getAccessToken()
                + "&fromPlatform=1&baseUrl=" + base,
                shadowOf((WebView) centre.findViewById(R.id.x_p_u_web_client)).getLastLoadedUrl());

        floatView.findViewById(R.id.x_xmt_title3).performClick();
        assertEquals("logout", events.get(events.size() - 1));
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertNull(floatView());

        // the next login's float button opens its menu at the first tap
        events.clear();
        quickStart();
        // The float view is looked up again because logout removed the old window; the second
        // login adds a new one.
        tap(floatView().findViewById(R.id.x_btn));
        assertEquals(View.VISIBLE, floatView().findViewById(R.id.x_xmt_msg).getVisibility());
    }

    @Test
    public void logoutClearsTheUserAndTheNextLoginShowsTheLoginView() {
        quickStart();
        SdkMain.getInstance().logout();
        assertEquals("logout", events.get(events.size() - 1));
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertNull(floatView());

        SdkMain.getInstance().login(loginListener);
        // With the session ended, login must open LoginActivity directly rather than the
        // AutoLoginDialog fragment.
        idle();
        assertNull(game.getFragmentManager().findFragmentByTag("AutoLoginDialog"));
        started(LoginActivity.class, game);
    }

    @Test
    public void exitDialogChoicesReachTheListener() {
        ISDKExitListener exitListener = new ISDKExitListener() {
            public void onExit() {
                events.add("exit");
            }

            public void onCancel() {
                events.add("cancel");
            }
        };
        SdkMain.getInstance().showExitDialog(game, exitListener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel goes through Dialog.cancel, so the listener gets onCancel and the dialog closes.
        dialog.findViewById(R.id.x_exit_cancel).performClick();
        idle();
        assertTrue(!dialog.isShowing());

        // Confirming the second dialog appends exit after the earlier cancel, and the full list
        // shows that each button reached the listener exactly once.
        SdkMain.getInstance().showExitDialog(game, exitListener);
        ShadowDialog.getLatestDialog().findViewById(R.id.x_exit_confirm).performClick();
        assertEquals("[cancel, exit]", events.toString());
    }
}
