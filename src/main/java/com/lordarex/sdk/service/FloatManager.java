/*
 * Shows a draggable floating button in a small window tied to the current activity's window, with
 * a pop-out menu that opens the user center or logs out. show first tears down any existing window
 * through removeView and then rebuilds it in createFloatView, which inflates the layout, wires the
 * touch handler, adds the view to the WindowManager and binds the menu views; hide only tears
 * down. The touch handler, scheduleHide, showMessage and hideMessage share the dragged and
 * expanded flags and the window layoutParams. A drag that ends near the left edge tucks the button
 * partly off-screen after a delay.
 */
package com.lordarex.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarex.sdk.activities.UserCenterActivity;
import com.lordarex.sdk.constants.Constants;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.ApkHelper;
import com.lordarex.sdk.core.utils.DimenUtils;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.data.LoggedInUser;

public class FloatManager {

    private static FloatManager instance;

    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private RelativeLayout floatView;
    private RelativeLayout floatParent;
    private ImageButton floatButton;
    /**
     * Set during a gesture once a single move step is large enough, so the following ACTION_UP
     * ends the drag instead of toggling the menu.
     */
    private boolean dragged = false;
    /**
     * True while the menu is open; it blocks dragging and stops scheduleHide from tucking the
     * button away.
     */
    private boolean expanded = false;
    private RelativeLayout msgLayout;
    private TextView userCenterTitle;
    private TextView title2;
    private TextView logoutTitle;
    /**
     * Set on every createFloatView and not cleared by removeView; used for resources, the user
     * center intent and the tip shown when no user is logged in.
     */
    private Activity activity;

    private FloatManager() {

    }

    /**
     * Removes the window if there is one and then clears the view references and layoutParams, so
     * the next createFloatView inflates and adds everything again; removal errors are only printed
     * and the references are cleared anyway.
     */
    private void removeView()
    {
        if (windowManager != null && floatView != null)
        {
            try
            {
                windowManager.removeViewImmediate(floatView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }   
        }
        floatView = null;
        floatParent = null;
        floatButton = null;
        layoutParams = null;
        msgLayout = null;
        expanded = false;
    }
    
    private void createFloatView(Activity context) {
        Log.d("ESDK","createFloatView called");
        this.activity = context;
        int layoutId = 0;
        // Each null check builds only what is missing; after removeView all of them are null, so a
        // show call rebuilds the whole view.
        if (floatView == null) {
            layoutId = ResourceUtils.getResourceID(context.getApplicationContext(), "R.layout.x_float_view");
            floatView = (RelativeLayout) View.inflate(context.getApplicationContext(), layoutId, null);
        }
        if (floatParent == null)
        {
            floatParent = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.x_float_parent");
        }
        if (floatButton == null) {
            floatButton = (ImageButton) ResourceUtils.getViewByParent(floatView, "R.id.x_btn");
            int resId_image = ResourceUtils.getResourceID(context.getApplicationContext(), "R.drawable.x_contacticon");
            floatButton.setImageResource(resId_image);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                ApkHelper.setImageAlpha(floatButton, 100);
            }
            else
            {
                floatButton.setBackgroundColor(100);
            }
            floatButton.setOnTouchListener(new OnTouchListener() {
                // Raw screen coordinates of the previous event, so each move applies only the step
                // taken since the last event.
                int lastX, lastY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // Each gesture starts undragged, and the button is pulled fully back
                            // on screen in case it was tucked at the edge.
                            dragged = false;
                            expandLayout();
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:

                            // While the menu is open the button cannot be dragged; returning false
                            // leaves the move unconsumed.
                            if (expanded == true) {
                                return false;
                            } else {
                                ApkHelper.setImageAlpha(floatButton, 255);
                            }

                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;
                            // With TOP|LEFT gravity, x and y are offsets from the top-left corner,
                            // so the step is added straight onto them.
                            layoutParams.x += dx;
                            layoutParams.y += dy;
                            windowManager.updateViewLayout(floatView, layoutParams);
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();

                            // Squared length of this one step, not of the whole gesture: dx 3 and
                            // dy 4 give 9 + 16 = 25 > 20 and mark a drag, while dx 2 and dy 4 give
                            // 20 and do not.
                            int dis = Math.abs(dx * dx) + Math.abs(dy * dy);
                            if (dis > 20) {
                                dragged = true;
                            }
                            break;

                        case MotionEvent.ACTION_UP: {
                            // A drag ends by dimming the button again and scheduling the edge
                            // check, and the tap handling below is skipped.
                            if (dragged) {
                                dragged = false;
                                ApkHelper.setImageAlpha(floatButton, 100);
                                scheduleHide();
                                return false;
                            }

                            // A tap that was not a drag toggles the menu.
                            if (expanded == true) {
                                hideMessage();
                            } else {
                                showMessage();
                            }

                            break;

                        }
                        default: {
                            break;
                        }
                    }
                    return true;
                }
            });

        }
        if (layoutParams == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new LayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // The token comes from the activity's decor view, so this runs only while the activity
            // window is attached and the button window belongs to it.
            layoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            
            layoutParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the button reach the windows behind it,
            // and FLAG_NOT_FOCUSABLE leaves key input with the activity.
            layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL  | LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            // Starts at the left edge just below the vertical middle: on a display 1920 pixels
            // high, y is 1920 / 2 + 1 = 961.
            layoutParams.y = displayMetrics.heightPixels / 2 + 1;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            
            floatView.setVisibility(View.VISIBLE);

            windowManager.addView(floatView, layoutParams);
        }
        
        // Runs on every call after the view exists, so the menu references point into the current
        // floatView.
        this.bindViews();
        
    }
    
    public static FloatManager getInstance() {
        if (instance == null) {
            instance = new FloatManager();
        }
        return instance;
    }

    /**
     * Waits 1500 ms on a Handler of the calling thread, then tucks the button away only if the
     * menu is still closed, the window still exists and the button lies within 20 pixels of the
     * left edge; a hide in the meantime leaves layoutParams null, so the move is skipped.
     */
    private void scheduleHide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (false == expanded && layoutParams != null && layoutParams.x <= 20) {
                        moveToEdge();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Looks up the menu entries in the current floatView; title2 may be absent, but
     * userCenterTitle and logoutTitle must exist in the layout.
     */
    private void bindViews() {
        msgLayout = (RelativeLayout)ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_msg");
        userCenterTitle = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title1");
        title2 = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title2");
        logoutTitle = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title3");
        
        userCenterTitle.setOnClickListener(this.clickListener);
        if(null != title2)
        {
            title2.setOnClickListener(this.clickListener);
        }
        logoutTitle.setOnClickListener(this.clickListener);
    }
    
    /**
     * Snaps the window to x = 0; the negative margin set below is undone by expandLayout on the
     * next touch.
     */
    private void moveToEdge() {
        if (activity == null) {
            return;
        }
        layoutParams.x = 0;
        windowManager.updateViewLayout(floatView, layoutParams);
        
        // Shift the button partly past the left screen edge
        Resources resources = activity.getResources();
        int dp = DimenUtils.dp2px(resources, 25.0F);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(-dp, 0, 0, 0);
        floatParent.setLayoutParams(p);
    }
    
    /**
     * Resets floatParent's margins to zero so a tucked button is fully on screen again; called on
     * every ACTION_DOWN.
     */
    private void expandLayout() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, 0);
        floatParent.setLayoutParams(p);
    } 

    /**
     * Opens the menu and shows the button at full alpha 255; hideMessage undoes both, going back
     * to the dimmed value 100.
     */
    private void showMessage()
    {
        expanded = true;
        if(null != msgLayout)
        {
            msgLayout.setVisibility(View.VISIBLE);
        }
        if (null != floatButton) {
            ApkHelper.setImageAlpha(floatButton, 255);
        }
    }
    
    private void hideMessage() {
        expanded = false;

        if(null != msgLayout)
        {
            msgLayout.setVisibility(View.GONE);
        }
        
        if (null != floatButton) {
            ApkHelper.setImageAlpha(floatButton, 100);
        }
    }
    
    /**
     * Created by a field initializer during construction, so it already exists when bindViews
     * attaches it; clicks are matched by view identity against the bound titles.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null == activity)
            {
                Log.e("context is null.");
                return;
            }
            
            // The user center needs a logged-in user; otherwise a tip is shown and nothing opens.
            if (v == userCenterTitle) {
                LoggedInUser loggedInUser = DataManager.getInstance().getCurrLoginedUser();
                if (null == loggedInUser)
                {
                    ResourceUtils.showTip(activity, "R.string.x_need_login");
                    return;
                }


                String url = Constants.getUrl("/m_usercenter.html");

                String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
                String uid = loggedInUser.getUserId();
                String tokenId = loggedInUser.getAccessToken();
                String baseUrl = SdkMain.getInstance().getConfig().getBaseUrl();


                // For game G, user U and token T this gives
                // "?gameId=G&uid=U&token=T&fromPlatform=1&baseUrl=" followed by the configured
                // base URL, appended to the user center page URL.
                String tokenStr = "?gameId=" + gameId + "&uid=" + uid + "&token=" + tokenId + "&fromPlatform=" + 1 + "&baseUrl=" + baseUrl;
                // Logged before the query is appended, so the token is not part of this log line.
                Log.d("ESDK", "user center url:"+url);
                url += tokenStr;

                String title = ResourceUtils.getString(activity, "R.string.x_usercenter");

                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("title", title);
                intent.putExtra("url", url);

                activity.startActivity(intent);
            } else if (v == logoutTitle) {
                SdkMain.getInstance().logoutSilently();
            }

        }
    };

    /**
     * Rebuilds the button on every call; any exception from teardown or creation is printed and
     * not passed to the caller.
     */
    public void show(Activity context) {
        try{
            removeView();
            createFloatView(context);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Removes the window and clears the view references; activity and windowManager are kept.
     */
    public void hide() {
        removeView();
    }

}
