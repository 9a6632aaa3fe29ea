/*
 * Works like DataCallback, except that on success it gives the listener the whole response JSON as
 * text. parseResponse records code and message in fields that handleResponse reads later, so each
 * instance should serve one request. Network errors are shown as toasts and forwarded to onFailure
 * with the exception message. There is no login-expired handling here: a 10003 code is treated
 * like any other failure.
 */
package com.galvavex.assistant.http;

import android.text.TextUtils;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.utils.LogUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class StringCallback extends Callback {
    public final int successCode = 0;
    private int code;
    private String message;
    private int requestCode;
    private ResultListener listener;
    private String tag, extra;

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


    public StringCallback(int requestCode, ResultListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;

    }

    public StringCallback(int requestCode, ResultListener listener, String tag, String extra) {
        this.requestCode = requestCode;
        this.listener = listener;
        this.tag = tag;
        this.extra = extra;
    }

    public final JSONObject parseResponse(Response response) throws Exception {
        String resStr = response.body().string();
        JSONObject json = new JSONObject(resStr.trim());
        // optInt gives 0 for a missing or non-numeric code, so such a reply reaches onSuccess.
        code = json.optInt("code");
        // A missing message becomes "", which handleResponse treats as nothing to show.
        message = json.optString("message");

        return json;
    }


    @Override
    public final void onError(Call call, Exception e) {
        LogUtils.logInfo("http", "--http--onError--:" + e.getMessage());
        if (!TextUtils.isEmpty(e.getMessage())) {
            // A network error without a message shows no toast, but the listener is still called
            // with null.
            ToastUtils.show(GalvaVexApp.getInstance(), e.getMessage());
        }
        if (listener != null) {
            listener.onFailure(e.getMessage(), requestCode);
        }
    }

    public final void handleResponse(JSONObject json) {
        LogUtils.logInfo("http", "--http--onResponse--:" + json.toString());
        if (code == successCode) {
            if (listener != null) {
                // toString() re-serializes the parsed object, so key order and spacing can differ
                // from the raw body. For {"code":0,"data":{...}} the listener gets the whole
                // object, code included.
                listener.onSuccess(json.toString(), requestCode);
            }
        } else {
            // onFailure is called for every failure code; the toast only when the server sent a
            // message.
            if (listener != null) {
                listener.onFailure(message, requestCode);
            }
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(GalvaVexApp.getInstance(), message);
            }
        }
    }
}
