/*
 * Handles page file requests through onShowFileChooser, which expects an array of Uris. It saves
 * the callback and opens a chooser for any file type. When the activity forwards the result, it
 * builds the Uri array, answers the callback once and clears it.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * WebChromeClient 自定义版本实现
 * <p/>
 * 通过 onShowFileChooser 处理 H5 js 文件选择时跳起文件管理器
 */

public class WebChromeClientAboveFive extends BaseWebChromeClient implements Serializable {

    private Activity activity;

    /**
     * 上传的回调
     */
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientAboveFive(Activity activity) {
        this.activity = activity;
    }

    /**
     * H5 js 文件选择的回调
     *
     * @param webView           网络
     * @param filePathCallback  文件路径回调
     * @param fileChooserParams 文件选择的参数
     * @return true
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Replaces any earlier callback that was never answered.
        this.filePathCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type; the page's fileChooserParams are not read.
        intent.setType("*/*");

        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);

        // True commits this client to calling filePathCallback, which onActivityResult does.
        return true;
    }

    /**
     * Intent 的回调
     */
    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        if (filePathCallback == null) return;

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            if (clipData != null) {
                // Multiple picks come as ClipData, one Uri per item.
                results = new Uri[clipData.getItemCount()];

                for (int i = 0; i < clipData.getItemCount(); i++)
                    results[i] = clipData.getItemAt(i).getUri();
            }

            // A single data Uri overrides the clip results, so a reply that carries both 3 clip
            // items and a data string gives an array of 1.
            if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
        }

        // Null is passed when the pick was cancelled or returned nothing.
        filePathCallback.onReceiveValue(results);
        // Cleared so the next file request can be taken and an old result cannot answer it.
        filePathCallback = null;
    }
}
