package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Replacement for okhttputils' request call: sends the built request through the shared okhttp3
 * client off the main thread and hands the outcome to the callback on the main thread. A call
 * cancelled with cancel() reports nothing.
 */
public class RequestCall {
    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request sent = request;
        if (request.body() != null) {
            sent = request.newBuilder()
                    .method(request.method(), new ProgressBody(request.body(), callback, mainHandler))
                    .build();
        }
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(sent);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(mainHandler, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A call cancelled before its response arrives ends here in this stub with no
                    // callback at all, whereas okhttputils reports a cancelled call to onError
                    // with an IOException.
                    if (call.isCanceled()) {
                        return;
                    }
                    // In this stub, success always means response.isSuccessful(), whereas
                    // okhttputils lets a Callback override that check.
                    if (!response.isSuccessful()) {
                        deliverError(mainHandler, callback, call, new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                callback.onResponse(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(mainHandler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private static void deliverError(Handler mainHandler, final Callback<?> callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // In this stub, an error on a cancelled call never reaches onError, even the one
                // okhttp raises for the cancel itself, whereas okhttputils passes failures on
                // without checking for cancellation.
                if (!call.isCanceled()) {
                    callback.onError(call, e);
                }
            }
        });
    }

    /**
     * Passes the body through while reporting the share of its bytes written so far.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Callback<?> callback;
        private final Handler mainHandler;

        ProgressBody(RequestBody body, Callback<?> callback, Handler mainHandler) {
            this.body = body;
            this.callback = callback;
            this.mainHandler = mainHandler;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        final float progress = (float) written / total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress);
                            }
                        });
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
