/*
 * Receives the HTTP outcome of an InitTask's request and reports it to the task's listener. A 200
 * status stores the reply's data object in SdkMain's config and reports success, and an error
 * while storing it reports code 3. A transport failure, any other status or an unparsable reply
 * reports code 4.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.core.http.IHttpClientListener;
import com.lordarex.sdk.core.log.Log;

import org.json.JSONObject;

class InitTaskCallback implements IHttpClientListener {
    final InitTask task;

    InitTaskCallback(InitTask initTask)
    {
        task = initTask;
    }
    @Override
    public void onFail() {
        task.listener.onFailed(4);
    }

    @Override
    public void onSuccess(final String response) {
        Log.d("ESDK", "init result received");
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws when status is missing or not a number, which lands in the outer catch
            // as code 4.
            int status = json.getInt("status");

            if (200 == status) {
                try {
                    SdkMain.getInstance().getConfig().parseInitData(json.optJSONObject("data"));
                    task.listener.onSuccess();
                }catch (Exception e)
                {
                    task.listener.onFailed(3);
                    e.printStackTrace();
                    return;
                }
            } else {
                task.listener.onFailed(4);
            }
        } catch (Exception e) {
            Log.e("ESDK", "init failed:", e);
            task.listener.onFailed(4);
        }

    }
}
