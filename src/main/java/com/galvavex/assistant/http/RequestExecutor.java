/*
 * Sends form requests in a single call. Each method starts from a static HttpRequests builder that
 * already holds the common parameters, adds the caller's map entries, then builds the call, starts
 * it with a callback and returns the RequestCall. postForm and getForm report through
 * DataCallback, which gives the listener only the "data" member. postFormLegacy uses
 * StringCallback, which gives it the whole JSON text. requestCode is passed through unchanged, so
 * one listener can tell its replies apart.
 */
package com.galvavex.assistant.http;

import com.galvavex.assistant.utils.LogUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

public class RequestExecutor {
    public static RequestCall postForm(String url, Map<String, String> params, ResultListener listener, int requestCode) {
        StringBuilder bdparams = new StringBuilder();
        PostFormBuilder builder = HttpRequests.postRequestStatic(url);
        // A null or empty map is allowed and sends only the common parameters.
        if (params != null && params.size() != 0) {
            for (String key : params.keySet()) {
                // Entries are added in the map's iteration order. For example, {"id":"7"} adds the
                // parameter id and appends "id=7;" to the log text.
                builder.addParams(key, params.get(key));
                bdparams.append(key).append("=").append(params.get(key)).append(";");
            }
        }

        RequestCall postCall = builder.build();
        postCall.execute(new DataCallback(requestCode, listener));
        // Logged after the call has started. Unlike the common parameters, these values are logged
        // exactly as given, with no masking.
        LogUtils.logInfo("http", "=======http-request-parameters==data===::::::" + bdparams.toString());
        // The returned RequestCall gives the caller a handle on the request, for example to cancel
        // it.
        return postCall;
    }

    public static RequestCall postFormLegacy(String url, Map<String, String> params, ResultListener listener, int requestCode) {
        StringBuilder bdparams = new StringBuilder();
        PostFormBuilder builder = HttpRequests.postRequestStatic(url);
        if (params != null && params.size() != 0) {
            for (String key : params.keySet()) {
                builder.addParams(key, params.get(key));
                // Builds the same log text as postForm with string concatenation:
                // {"a":"1","b":"2"} gives "a=1;b=2;" in map order.
                bdparams.append(key + "=" + params.get(key) + ";");
            }
        }

        RequestCall postCall = builder.build();
        // StringCallback passes the whole JSON text to onSuccess, not just the data member.
        postCall.execute(new StringCallback(requestCode, listener));
        LogUtils.logInfo("http", "=======http-request-parameters==data===::::::" + bdparams.toString());
        return postCall;
    }


    public static RequestCall getForm(String url, Map<String, String> params, ResultListener listener, int requestCode) {
        StringBuilder bdparams = new StringBuilder();
        // GET parameters end up in the query string next to token, dbname, appid, version and
        // device_token.
        GetBuilder builder = HttpRequests.getRequestStatic(url);
        if (params != null && params.size() != 0) {
            for (String key : params.keySet()) {
                builder.addParams(key, params.get(key));
                bdparams.append(key).append("=").append(params.get(key)).append(";");
            }
        }

        RequestCall getCall = builder.build();
        getCall.execute(new DataCallback(requestCode, listener));
        LogUtils.logInfo("http", "=======http-request-parameters==data===::::::" + bdparams.toString());
        return getCall;
    }
}
