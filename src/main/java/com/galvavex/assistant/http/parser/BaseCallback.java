/*
 * Adapts the OkHttp callback to a JSON reply that carries "code" and "message".
 * parseNetworkResponse reads and parses the body, saves the code and message in fields, and passes
 * the JSON to the subclass's parseBody. onResponse then reads the saved code to choose between
 * onSuccess, onFailure and a jump to the login screen. Network and parse errors reach onError,
 * which logs, reports, calls onFailure and toasts the exception message. The code and message live
 * in instance fields, so each request needs its own callback object, and parseNetworkResponse must
 * run before onResponse.
 */
package com.galvavex.assistant.http.parser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.activity.login.LoginActivity;
import com.galvavex.assistant.utils.ErrorReporter;
import com.galvavex.assistant.utils.LogUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseCallback<T> extends Callback<T> {
    public abstract T parseBody(JSONObject json) throws Exception;

    public static final int CODE_SUCCESS = 0;

    public final int CODE_SERVER_ERROR = 10001;
    public static final int CODE_REFRESH_DATA = 10002;
    /**需要登录*/
    public final int CODE_LOGIN_REQUIRED = 10003;
    public final int CODE_ACCOUNT_LOCKED = 10004;
    public final int CODE_FORBIDDEN = 20003;

    public final static int CODE_NOTIFY_DATA = 10011;

    /**
     * Set only by parseNetworkResponse. It stays 0 until then, and onResponse treats 0 as success.
     */
    private int resultCode;
    private String errorMessage;


    /**
     * 解析服务端返回的 json，记录 code 与 message
     */
    @Override
    public final T parseNetworkResponse(Response response) throws Exception {
        // string() consumes the body, so it is read once here and every later step works on the
        // parsed object.
        String str = response.body().string();
        JSONObject result = new JSONObject(str.trim());
        resultCode = result.optInt("code");
        LogUtils.logError("http", "=======BaseCallBack---onResponse======:" + result.toString());

        // An absent or empty message is stored as null, which also clears a message kept from an
        // earlier response on this object.
        if (!TextUtils.isEmpty(result.optString("message"))) {
            errorMessage = result.optString("message");
        } else {
          errorMessage = null;
        }
        return parseBody(result);
    }


    @Override
    public final void onError(Call call, Exception e) {
        LogUtils.logError("http", "=========BaseCallBack---onError=========:" + e.getMessage());
        ErrorReporter.report(e.getMessage());
        onFailure();
        if (!TextUtils.isEmpty(e.getMessage()))
        {
            ToastUtils.show(GalvaVexApp.getInstance(), e.getMessage());
        }
    }

    /**
     * 请求返回
     * <p>
     * code 为 0 时回调成功并提示 message，否则回调失败；
     * code 为 10011、10002 时也回调成功；
     * code 为 10003 时跳转登录页
     * </p>
     */
    @Override
    public final void onResponse(T response) {

        // Example: code 0 with message "saved" calls onSuccess, then toasts "saved". Code 10003
        // calls onFailure and then opens the login screen.
        if (resultCode == CODE_SUCCESS) {
            onSuccess(response);
            if (!TextUtils.isEmpty(errorMessage))
            {
                ToastUtils.show(GalvaVexApp.getInstance(), errorMessage);
            }
        }
        else {
            onFailure();
            if (!TextUtils.isEmpty(errorMessage))
            {
            }
        }
        // Codes 10011 and 10002 have already gone through the else branch above, so onFailure runs
        // first and onSuccess follows here.
        if (resultCode == CODE_NOTIFY_DATA)
        {
            onSuccess(response);
        }
        if (resultCode == CODE_REFRESH_DATA) {
            onSuccess(response);
        }
        if (resultCode == CODE_LOGIN_REQUIRED) {
            Intent intent = new Intent(GalvaVexApp.getInstance(), LoginActivity.class);
            // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
            // drops the existing back stack, so the login screen becomes the only activity in its
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            GalvaVexApp.getInstance().startActivity(intent);
        }
    }


    private void showToast(Context context) {
        ToastUtils.show(context, errorMessage);
        switch (resultCode) {
            case CODE_SERVER_ERROR:
                break;
            case CODE_REFRESH_DATA:
                break;
            case CODE_LOGIN_REQUIRED:
                break;
            case CODE_ACCOUNT_LOCKED:
                break;
            default:
                break;
        }
    }

    /**
     * 请求失败
     */
    public abstract void onFailure();

    /***
     * 请求成功
     */
    public abstract void onSuccess(T t);
}
