/*
 * Turns a pay-result broadcast into SdkMain callbacks: on code 0 it saves the remaining coin count
 * in DataManager and reports success, and any other code goes to SdkMain as a failure.
 */
package com.lordarex.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;

public class PayResultReceiver extends BroadcastReceiver{

    
    @Override
    public void onReceive(Context context, Intent intent)
    {   
        // The literal is the receiver of equalsIgnoreCase, so a broadcast with a null action
        // simply fails this test.
        if ("android.intent.action.PAY_RESULT_NOTIFY".equalsIgnoreCase(intent.getAction()))
        {
            // A missing code extra defaults to 1 and so counts as a failure.
            int code = intent.getIntExtra("code", 1);
            int leftCoin = intent.getIntExtra("leftCoin", 0);
            Log.d("ESDK", "receive pay plugin result code:" + code+";coin:"+leftCoin);
            if (code == 0) {
                DataManager.getInstance().setCoinNum(leftCoin);
                String info = "pay success";
                SdkMain.getInstance().onPaySuccess(info);
            } else {
                SdkMain.getInstance().onPayFailed(code);
            }
        }
    }
}
