/*
 * Handles page file requests that arrive through the openFileChooser overloads, which take a
 * single-Uri callback. The two shorter overloads forward to the three-argument one with empty
 * strings. That method saves the callback and opens a system chooser for images. onActivityResult
 * later answers the saved callback once, then clears it.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import java.io.Serializable;

/**
 * WebChromeClient 默认版本实现
 * <p/>
 * 处理 H5 js 文件选择时跳起文件管理器
 */

public class DefaultWebChromeClient extends BaseWebChromeClient implements Serializable {

    /**
     * Used to launch the chooser, so the result comes back to this activity.
     */
    private Activity activity;

    /**
     * 上传的回调
     */
    private ValueCallback<Uri> uploadCallback;

    public DefaultWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param uploadMsg 上传信息
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    /**
     * @param uploadMsg  上传信息
     * @param acceptType 上传类型
     */
    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    /**
     * 核心方法，其它重写的是对应系统使用此重写的简化
     *
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Replaces any earlier callback that was never answered.
        this.uploadCallback = uploadMsg;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Always images only; acceptType and capture do not affect the request.
        intent.setType("image/*");

        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * @param resultCode  结果码
     * @param intent      意图
     */
    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        if (uploadCallback == null) return;
        // A cancelled pick or missing data gives null, which tells the page that no file was
        // chosen.
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            // Cleared so that a repeated or stray result cannot answer the same request twice.
            uploadCallback = null;
        }
    }
}
