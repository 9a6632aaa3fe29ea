/*
 * Untyped OkHttpUtils callback that reports results to a ResultListener, together with a
 * requestCode chosen by the caller. parseResponse turns the body into a JSONObject and stores its
 * code and message. handleResponse reads them after onResponse casts the object back. A code of 0
 * sends the "data" member to onSuccess. Network errors arrive at onError, which shows a toast with
 * the exception message and forwards it to the listener. The code and message fields are shared
 * between the two phases, so each instance should serve one request.
 */
package com.galvavex.assistant.http;

import android.content.Intent;
import android.text.TextUtils;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.activity.login.LoginActivity;
import com.galvavex.assistant.utils.LogUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class DataCallback extends Callback {
    public final int successCode = 0;
    public final int loginExpiredCode = 10003;
    private int code;
    private String message;
    private int requestCode;
    private ResultListener listener;

    @Override
    public void onResponse(Object o) {
        // The cast holds because parseNetworkResponse always returns the JSONObject built by
        // parseResponse.
        JSONObject json = (JSONObject) o;
        handleResponse(json);
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return parseResponse(response);
    }


    public DataCallback(int requestCode, ResultListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;

    }

    public DataCallback(int requestCode, ResultListener listener, String tag, String extra) {
        this.requestCode = requestCode;
        this.listener = listener;

    }

    public final JSONObject parseResponse(Response response) throws Exception {
        String resStr = response.body().string();
        JSONObject json = new JSONObject(resStr.trim());
        // optInt gives 0 for a missing or non-numeric code, so such replies take the success path.
        code = json.optInt("code");
        // Unlike in BaseCallback, a missing message stays as the empty string from optString
        // instead of null. The isEmpty check in handleResponse treats both the same.
        message = json.optString("message");
        return json;
    }


    @Override
    public final void onError(Call call, Exception e) {
        LogUtils.logInfo("http", "--http--onError--:" + e.getMessage());
        // The toast appears only when the exception has a message. The listener is told either
        // way, possibly with a null message.
        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.show(GalvaVexApp.getInstance(), e.getMessage());
        }
        // A null listener is allowed. The request then only logs and shows toasts.
        if (listener != null) {
            listener.onFailure(e.getMessage(),requestCode);
        }
    }

    public final void handleResponse(JSONObject json) {
        LogUtils.logInfo("http", "--http--onResponse--:" + json.toString());
        if (code == successCode) {
            if (listener != null) {
                // optString returns "data" as text. A nested object or array arrives as its JSON
                // string, and a missing key gives "", so listeners must parse it themselves.
                listener.onSuccess(json.optString("data"), requestCode);
            }
        } else {
            // For any non-zero code the listener's onFailure gets the message. A toast and, for
            // 10003, the return to the login screen follow.
            if (listener != null) {
                listener.onFailure(message, requestCode);
            }
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(GalvaVexApp.getInstance(), message);
            }
            if (code == loginExpiredCode) {
                GalvaVexApp.getInstance().finishAllActivities();
                Intent intent = new Intent(GalvaVexApp.getInstance(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                GalvaVexApp.getInstance().startActivity(intent);
            }
        }
    }
}
