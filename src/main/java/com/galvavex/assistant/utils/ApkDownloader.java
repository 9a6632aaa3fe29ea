/*
 * Downloads an APK file into a given path through the xUtils HTTP client and reports progress in a
 * modal dialog and a notification. On success it sets the IS_DOWNLOAD_SUCCESS preference flag and
 * broadcasts the saved path. Failures are retried from a Runnable on the caller's Handler. All
 * state is static, so only one download is tracked at a time. download() has to run first: it
 * stores the context, URL and path that showProgressDialog, broadcastDownloadDone and the retry
 * read. showProgressDialog creates the view fields that onLoading writes into, and it runs on
 * onStarted before any progress arrives.
 */
package com.galvavex.assistant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;

/**
 * Apk下载
 *
 */
public class ApkDownloader {

    /**
     * Kept so that a new download, or the dialog's cancel button, can stop the running request.
     */
    public static Callback.Cancelable downloadTask;
    /**
     * Holds the context passed to download; the dialogs and toasts are built on it.
     */
    private static Context appContext;
    private static String downloadUrl;// 下载链接地址
    /**
     * Total size in MB as text, computed only while empty, so the first total reported is reused
     * for later updates.
     */
    private static String totalSizeText;
    private static String savePath;
    private static TextView contentTipView;
    private static TextView progressTitleView;
    private static ProgressBar progressBar;
    private static AlertDialog progressDialog;
    //已重试的次数及最大重试次数
    private static int retryCount = 0;
    /**
     * Counts runs of the retry Runnable, not HTTP attempts; the client's own retry count is set
     * separately below.
     */
    private static int maxRetries = 5;
    //重新下载的时间间隔(1秒)
    private static long retryDelayMillis = 1 * 1000;
    /**
     * Two decimals, for example 5.0 becomes "5.00".
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("######0.00");
    private static DownloadNotifier progressNotifier = new DownloadNotifier();

    /**
     * 软件下载
     */
    public static void download(final Context context, final String downloadUrl, final String savePath, boolean isRetry, final Handler handler) {
        // A fresh call starts the retry budget at zero; calls from the retry Runnable pass true
        // and keep the count.
        if (!isRetry) retryCount = 0;
        // Any running request is cancelled first, so its callbacks cannot overlap with the new
        // one.
        if (downloadTask != null) downloadTask.cancel();

        // 记录下来
        ApkDownloader.appContext = context;
        ApkDownloader.downloadUrl = downloadUrl;
        ApkDownloader.savePath = savePath;

        final String sdState = Environment.getExternalStorageState();
        // Only proceeds when external storage is mounted; otherwise it shows a toast and no
        // request is made.
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {

            RequestParams params = new RequestParams(ApkDownloader.downloadUrl);
            params.setSaveFilePath(ApkDownloader.savePath);
            params.setAutoRename(false);//如果参数false,如果存在该文件,则文件存在,下载文件会是覆盖该文件
            // The client's internal retries, separate from the Runnable-based retries in onError.
            params.setMaxRetryCount(5);
            params.setPriority(Priority.BG_TOP);

            //表示当前请求数据的缓存时效，即cacheMaxAge毫秒内有效(1分钟)
            params.setCacheMaxAge(1000 * 60);
            //表示缓存的总大小（1MB）
            params.setCacheSize(1024 * 1024);

            downloadTask = org.xutils.x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onStarted() {
                    LogUtils.logDefault("apk下载--onStarted");
                    //重置标记,表示尚未下载成功
                    SpUtils.put(GalvaVexApp.getInstance().getPreferences(), "IS_DOWNLOAD_SUCCESS", false);
                    // Creates the dialog views before onLoading uses them.
                    ApkDownloader.showProgressDialog();
                    progressNotifier.showNotification(appContext);
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                    // Whole percent from bytes: with total 20,971,520 and current 5,242,880,
                    // 524,288,000 / 20,971,520 gives 25.
                    int progress = (int) ((current * 100) / total);

                    if (progress == 0) {
                        contentTipView.setText("开始下载...");
                    } else {
                        contentTipView.setText(progress + "%");
                    }
                    progressBar.setProgress(progress);

                    // Bytes to MB: 5,242,880 / 1024 / 1024 = 5.0, shown as "5.00M/20.00M".
                    double currentSizeDouble = (double) current / 1024 / 1024;
                    if (TextUtils.isEmpty(totalSizeText)) {
                        double totalSizeDouble = (double) total / 1024 / 1024;
                        totalSizeText = sizeFormat.format(totalSizeDouble);
                    }
                    String currentSizeText = sizeFormat.format(currentSizeDouble);
                    progressTitleView.setText(currentSizeText + "M/" + totalSizeText + "M");

                    progressNotifier.updateNotification(appContext, progress);
                }

                @Override
                public void onSuccess(final File result) {
                    //打开标记,表示下载成功
                    SpUtils.put(GalvaVexApp.getInstance().getPreferences(), "IS_DOWNLOAD_SUCCESS", true);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    broadcastDownloadDone();
                    progressNotifier.cancelNotification();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logDefault("apk下载--onError--" + ex.getMessage());
                    progressNotifier.cancelNotification();
                    // Every retry decision is deferred by retryDelayMillis on the caller's
                    // Handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each run adds one. With the network up, runs 1 to 4 restart the
                            // download; run 5 reaches maxRetries and gives up.
                            retryCount++;
                            // 首先判断当前网络是否可用
                            boolean isNetEnable = ScreenUtils.isNetworkAvailable(appContext);
                            if (isNetEnable && retryCount < maxRetries) {
                                // Restarts with isRetry true, keeping retryCount; a later error
                                // posts a new Runnable.
                                download(appContext, ApkDownloader.downloadUrl, ApkDownloader.savePath, true, handler);
                                handler.removeCallbacks(this);
                                return;
                            }

                            // Giving up closes the progress dialog and shows a network error
                            // toast.
                            if (retryCount >= maxRetries) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                Toast.makeText(appContext, "您的网络出现异常", Toast.LENGTH_SHORT).show();
                                handler.removeCallbacks(this);
                                return;
                            }

                            // With no network and the budget not used up, it checks again a second
                            // later, so about five seconds offline ends the retries.
                            handler.postDelayed(this, retryDelayMillis);
                        }
                    }, retryDelayMillis);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogUtils.logDefault("apk下载--onCancelled");
                    progressNotifier.cancelNotification();
                }

                @Override
                public void onFinished() {
                    LogUtils.logDefault("apk下载--onFinished");
                }
            });
        } else {
            // No request is made without mounted storage.
            Toast.makeText(appContext, "请插入sd卡", Toast.LENGTH_SHORT).show();
        }
    }

    //发送广播通知apk下载完成
    public static void broadcastDownloadDone() {
        // Receivers in this app get the saved file path under "DataBody".
        Intent broadcastIntent = new Intent("galvavex.common.action");
        broadcastIntent.setPackage(appContext.getPackageName());
        broadcastIntent.putExtra("DataBody", savePath);
        broadcastIntent.putExtra("BroadCast_Type_Key", "APK_HAS_DOENLOAD");
        appContext.sendBroadcast(broadcastIntent);
    }

    public static void showProgressDialog() {
        // A dialog that is still showing is reused across retries, so each onStarted does not
        // stack a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            View downloadView = View.inflate(appContext, R.layout.common_progress_dialog, null);
            progressTitleView = (TextView) downloadView.findViewById(R.id.progress_title);
            contentTipView = (TextView) downloadView.findViewById(R.id.content_tip);
            progressBar = (ProgressBar) downloadView.findViewById(R.id.pb_progressBar);
            progressBar.setProgress(0);
            contentTipView.setText("开始下载...");

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            Button okButton = (Button) downloadView.findViewById(R.id.btn_ok);
            Button cancelButton = (Button) downloadView.findViewById(R.id.btn_cancel);
            builder.setView(downloadView);
            progressDialog = builder.create();
            // Back and outside touches cannot close it; only the two buttons can.
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides the dialog; the download and its notification continue.
                    progressDialog.cancel();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.cancel();
                    // Also stops the request, which leads to onCancelled and removes the
                    // notification.
                    downloadTask.cancel();
                }
            });
        }
    }

    /**
     * 显示安装对话框
     *
     * @param context 上下文
     * @param path    apk 文件路径
     */
    public static void showInstallDialog(final Context context, final String path) {
        //程序下载成功
        View completView = View.inflate(context, R.layout.apkdownload_dialog_complete, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout backView = (LinearLayout) View.inflate(context, R.layout.dialog_common_button, null);
        RelativeLayout contentView = (RelativeLayout) backView.findViewById(R.id.rt_view);

        contentView.addView(completView);
        TextView okButton = (TextView) backView.findViewById(R.id.tv_confirm);
        okButton.setText("立即安装");
        TextView cancelButton = (TextView) backView.findViewById(R.id.tv_cancel);
        cancelButton.setText("取消");
        builder.setView(backView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // 立即执行安装
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.installApk(context, new File(path));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
