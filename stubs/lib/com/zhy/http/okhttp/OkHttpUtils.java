package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Replacement for the okhttputils entry point: holds the shared okhttp3 client that every request
 * built here is sent with.
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;

    private volatile OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Makes the given client the one all later requests use (a new default client when null).
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        if (client == null) {
            client = new OkHttpClient();
        }
        // Unlike the library, where later initClient calls keep the first client, a later call
        // here swaps in the new one.
        if (instance == null) {
            instance = new OkHttpUtils(client);
        } else {
            instance.client = client;
        }
        return instance;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            initClient(null);
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().connectTimeout(timeout, unit).build();
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().readTimeout(timeout, unit).build();
    }

    public void setWriteTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().writeTimeout(timeout, unit).build();
    }
}
