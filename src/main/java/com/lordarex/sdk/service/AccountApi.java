/*
 * Builds the parameter maps for the SDK's account requests and starts each one as a task object
 * through GUtils.runInThread, passing the task this instance and the caller's listener. Each
 * request builder except bindPhone reads the game app id, and most also the sub-master id, from
 * SdkMain's config. Each of those builders puts a few of the fields into a JSONObject, signs its
 * text with Helper.getSign and stores the sign in the map beside the plain fields. Errors while
 * building the JSON go straight to the listener with a failure code; the outcome of the request
 * itself is left to the task.
 */
package com.lordarex.sdk.service;

import android.app.Activity;

import com.lordarex.sdk.core.encryption.Helper;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.GUtils;
import com.lordarex.sdk.listener.ILoginListener;
import com.lordarex.sdk.listener.ISDKListener;
import com.lordarex.sdk.listener.ISDKRegisterOnekeyListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

    private static AccountApi instance;
    
    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }
    
    /**
     * Sends only gameAppId, subMasterId and the sign; the listener is handed to RegisterOneKeyTask
     * along with the map.
     */
    private void doRegisterOnekey(Activity context, String channelId, ISDKRegisterOnekeyListener onekeyListener) {

        try {
            String gameAppId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            String subMasterId = SdkMain.getInstance().getConfig().getSdkParams().getSubMasterId();

            JSONObject json = new JSONObject();
            json.put("gameAppId", gameAppId);
            json.put("subMasterId", subMasterId);

            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", gameAppId);
            params.put("subMasterId", subMasterId);
            // The sign is computed over the JSON text, not over the map, so only the fields put
            // into json are covered; here that is both ids.
            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);
            // Unlike most builders here, the whole map, values included, is written to the log.
            Log.w("ESDK", "doRegisterOnekey: " + params);
            GUtils.runInThread(new RegisterOneKeyTask(this, params, onekeyListener));
        } catch (JSONException e) {
            Log.e("ESDK", "registerOnekey:", e);
            onekeyListener.onFailed(2);
        }
    }

    /**
     * Sends gameAppId, osType as the string "1" and a sign over gameAppId alone.
     */
    public void init(Activity context, ISDKListener listener) {
        try {
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            JSONObject json = new JSONObject();
            json.put("gameAppId",gameId);
            Map<String, String> params = new HashMap<>();
            params.put("gameAppId", gameId);
            params.put("osType", ""+1);
            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);
            GUtils.runInThread(new InitTask(this,params,listener));
        } catch (Exception e) {
            listener.onFailed(3);
            Log.e("ESDK", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * registerWay chooses the credential fields: "normal" sends accountName and pwd as userName
     * and password, and any other value sends accountName as phone with phoneCode as verifyCode,
     * dropping pwd.
     */
    public void register(Activity context, String registerWay, String accountName, String pwd, String phoneCode, ILoginListener loginListener) {
        try {
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            String subMasterId = SdkMain.getInstance().getConfig().getSdkParams().getSubMasterId();
            JSONObject json = new JSONObject();
            json.put("gameAppId", gameId);
            json.put("subMasterId", subMasterId);
            json.put("registerWay", registerWay);

            Map<String, String> params = new HashMap<String, String>();
            params.put("registerWay", registerWay);
            params.put("gameAppId", gameId);
            params.put("subMasterId", subMasterId);
            // The sign covers gameAppId, subMasterId and registerWay; the credentials added below
            // are sent unsigned.
            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);
            
            // registerWay must not be null: equals would throw a NullPointerException, which the
            // JSONException handler does not catch.
            if(registerWay.equals("normal")) {
                params.put("userName", accountName);
                params.put("password", pwd);
            }
            else {
                params.put("phone",accountName);
                params.put("verifyCode",phoneCode);
            }
            // Logs only the key names, so the credentials stay out of the log.
            Log.w("ESDK", "register: parmas:" + params.keySet());
            GUtils.runInThread(new RegisterTask(this, params, loginListener));
        } catch (JSONException e) {
            Log.e("ESDK", "register:", e);
            loginListener.onFailed(2,"注册异常");
        }
    }

    /**
     * Sends gameAppId and phone with a sign over both; the full map is logged.
     */
    public void sendSms(String phone, ISDKListener smsListener) {
        try {
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            JSONObject json = new JSONObject();
            json.put("gameAppId", gameId);
            json.put("phone", phone);

            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", gameId);
            params.put("phone", phone);
            
            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);
            Log.w("ESDK", "sendSMS: " + params);
            GUtils.runInThread(new SmsTask(this, params, smsListener));
        } catch (JSONException e) {
            Log.e("ESDK", "sendSMS:", e);
            smsListener.onFailed(2);
        }
    }

    /**
     * Signs gameAppId and userName only; password and subMasterId travel unsigned, and the request
     * goes through postLogin with the password-login path.
     */
    public void loginWithPassword(final String accountName, final String pwd, final ILoginListener loginListener) {
        try {
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            String subMasterId = SdkMain.getInstance().getConfig().getSdkParams().getSubMasterId();

            JSONObject json = new JSONObject();
            json.put("gameAppId", gameId);
            json.put("userName", accountName);

            String sign = Helper.getSign(json.toString());
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", gameId);
            params.put("password", pwd);
            params.put("sign", sign);
            params.put("subMasterId", subMasterId);
            params.put("userName", accountName);
            Log.w("ESDK", "login: " + params.keySet());
            postLogin("/easily-plus-server/mobile/login/loginPwd", params, loginListener, false);
        } catch (JSONException e) {
            Log.e("ESDK", "login:", e);
            loginListener.onFailed(2, "登录异常");
        }
    }
    /**
     * The new password is sent under the key newPassword together with verifyCode, and the sign
     * covers only gameAppId and phone.
     */
    public void forgetPassword(String phone, String password, String verifyCode, ILoginListener l) {
        try { 
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            
            JSONObject json = new JSONObject();
            json.put("gameAppId", gameId);
            json.put("phone", phone);

            Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", gameId);
            params.put("phone", phone);
            params.put("verifyCode", verifyCode);
            params.put("newPassword", password);

            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);
            Log.w("ESDK", "forgetPwd: "+ params.keySet());
            GUtils.runInThread(new ForgetPasswordTask(this,params,l));
        } catch (JSONException e) {
            Log.e("ESDK", "forgetPwd:", e);
            l.onFailed(2, "操作异常");
        }
    }

    /**
     * Needs a logged-in user in DataManager; without one it reports code 1 and sends nothing.
     */
    public void bindPhone(String phone, String verifyCode, String loginType, final String username, ISDKListener listener) {
        if (null == DataManager.getInstance().getCurrLoginedUser()) {
            Log.e("user not login. bindPhone failed");
            listener.onFailed(1);
            return;
        }
        // The access token goes to BindPhoneTask separately, so the map holds just phone and
        // verifyCode, with no sign.
        String accessToken = DataManager.getInstance().getCurrLoginedUser().getAccessToken();
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);

        Log.w("ESDK", "bindPhone: " + params.keySet());
        
        GUtils.runInThread(new BindPhoneTask(this, accessToken, params, listener));
    }


    /**
     * Shared by both login methods: wraps the given path, map and listener in a LoginTask and
     * starts it.
     */
    public void postLogin(String apiUrl, Map<String, String> params, final ILoginListener loginListener, final boolean modifyAccountNameIfNull) {
        GUtils.runInThread(new LoginTask(this, apiUrl, params, loginListener));
    }
    
    /**
     * Public entry point for one-key registration; all the work is in doRegisterOnekey.
     */
    public void registerOnekey(Activity context, String channelId, ISDKRegisterOnekeyListener onekeyListener) {
        doRegisterOnekey(context, channelId, onekeyListener);
    }

    /**
     * Signs gameAppId and userId; accessToken and subMasterId are sent unsigned to the token-login
     * path.
     */
    public void loginWithToken(String userId, String accessToken, final ILoginListener loginListener) {
        try {
            String subMasterId = SdkMain.getInstance().getConfig().getSdkParams().getSubMasterId();
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();

            JSONObject json = new JSONObject();
            json.put("gameAppId", gameId);
            json.put("userId", userId);

            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            params.put("accessToken", accessToken);
            params.put("gameAppId", gameId);
            params.put("subMasterId", subMasterId);
            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);

            Log.d("ESDK", "login loginWithToken:"+ params.keySet());
            postLogin("/easily-plus-server/mobile/login/loginToken", params, loginListener, true);
        } catch (JSONException e)
        {
           Log.e("ESDK", "loginHttp:", e);
           loginListener.onFailed(2, "登录异常"); 
        }
        
    }

    /**
     * The refresh token is sent under the key accessToken, next to userId and both ids, with a
     * sign over gameAppId and userId.
     */
    public void refreshToken(String userId, String refreshToken, ILoginListener listener)
    {
        try {
            Map<String, String> params = new HashMap<>();
            String gameId = SdkMain.getInstance().getConfig().getSdkParams().getGameAppId();
            String subMasterId = SdkMain.getInstance().getConfig().getSdkParams().getSubMasterId();
            params.put("accessToken", refreshToken);
            params.put("gameAppId", gameId);
            params.put("subMasterId", subMasterId);
            params.put("userId", userId);
            JSONObject json = new JSONObject();
            json.put("gameAppId",gameId);
            json.put("userId",userId);
            String sign = Helper.getSign(json.toString());
            params.put("sign", sign);
            GUtils.runInThread(new RefreshTokenTask(this,params,listener));
        } catch (JSONException e) {
            Log.e("ESDK", "refreshToken:", e);
            listener.onFailed(2, "刷新token异常");
        }
    }
}
