/*
 * Base for typed OkHttpUtils callbacks. parseNetworkResponse reads the body as JSON, stores its
 * code and message in fields and passes the object to the subclass's parseJson. onResponse then
 * routes by the stored code to onSuccess or onFailure, shows the message as a toast and, for
 * 10003, clears every activity and opens LoginActivity. Because code and message are written
 * during parsing and read later in onResponse, one instance must serve only one request at a time.
 */
package com.galvavex.assistant.http;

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
	public static final int CODE_SUCCESS = 0; // 请求成功。
	/**
	 * Although this is an instance field, a final int set from a constant is a compile-time
	 * constant, which lets showToast use it as a case label.
	 */
	public final int codeParamError = 10001;
	public static final int CODE_PARTIAL_SUCCESS = 10002;
	public final int codeLoginExpired = 10003; // 登录过期。
	public final int codeForbidden = 10004;
	public static final int CODE_WARNING = 10011;
	public final int codeNotFound = 20003;

	private int code;
	private String message;

	@Override
	public final T parseNetworkResponse(Response response) throws Exception {
		// body().string() reads the whole body into memory and can be read only once per response.
		String resStr = response.body().string();
		// trim() drops whitespace around the body first. A body that is not a JSON object makes
		// this constructor throw a JSONException out of the method.
		JSONObject json = new JSONObject(resStr.trim());
		// optInt gives 0 when "code" is missing or not numeric, so a reply without a code counts
		// as CODE_SUCCESS.
		code = json.optInt("code");
		LogUtils.logInfo("http", "=======BaseCallBack---onResponse======:" + json.toString());
		// Both branches assign message, and an empty string becomes null, so no text from an
		// earlier parse on this instance survives.
		if (!TextUtils.isEmpty(json.optString("message"))) {
			message = json.optString("message");
		} else {
			message = null;
		}

		return parseJson(json);

	}

	@Override
	public final void onError(Call call, Exception e) {
		LogUtils.logInfo("http", "=========BaseCallBack---onError=========:" + e.getMessage());
		// Reports the exception message and then calls onFailure. This path shows no toast.
		ErrorReporter.report(e.getMessage());
		onFailure();
		if (!TextUtils.isEmpty(e.getMessage())) {
		}
	}

	@Override
	public final void onResponse(T t) {
		// The checks below do not exclude this branch. For 10011 or 10002, the else path first
		// calls onFailure and may toast, and a later check then calls onSuccess as well.
		if (code == CODE_SUCCESS) {
			onSuccess(t);
			// Even on success, a non-empty server message is shown as a toast.
			if (!TextUtils.isEmpty(message)) {
				ToastUtils.show(GalvaVexApp.getInstance(), message);
			}
		} else {
			onFailure();
			if (!TextUtils.isEmpty(message)) {
				showToast(GalvaVexApp.getInstance());
			}
		}

		if (code == CODE_WARNING) {
			onSuccess(t);
		}
		if (code == CODE_PARTIAL_SUCCESS) {
			onSuccess(t);
		}
		// By this point onFailure has already run. Starting an activity from the application
		// context requires FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK leaves LoginActivity as the only
		// screen in that task.
		if (code == codeLoginExpired) {
			GalvaVexApp.getInstance().finishAllActivities();
			Intent intent = new Intent(GalvaVexApp.getInstance(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			GalvaVexApp.getInstance().startActivity(intent);
		}

	}

	/**
	 * 处理特殊情况。
	 */
	private void showToast(Context context) {
		ToastUtils.show(context, message);
		switch (code) {
		case codeParamError:
			break;
		default:
			break;
		}
	}

	/**
	 * Gets the full JSON object whatever its code, so it must cope with error replies too. Its
	 * return value is what onResponse later passes to onSuccess.
	 */
	public abstract T parseJson(JSONObject json) throws Exception;

	public abstract void onFailure();

	public abstract void onSuccess(T t);

}
