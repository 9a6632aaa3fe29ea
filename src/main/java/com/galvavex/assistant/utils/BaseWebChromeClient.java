/*
 * Defines the file-chooser contract that WebView pages use. The request code is passed to
 * startActivityForResult by the subclasses. The hosting activity has to forward resultCode and
 * data to onActivityResult so that the pending callback gets an answer. The openFileChooser
 * overloads are empty hooks; subclasses override the ones they handle.
 */
package com.galvavex.assistant.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * WebView 文件选择的基类，子类按需重写对应的方法
 */


public class BaseWebChromeClient extends WebChromeClient implements Serializable {

    /**
     * 打开文件请求值
     */
    public static final int FILECHOOSER_RESULTCODE = 10000;

    /**
     * @param uploadMsg 上传信息
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    /**
     * @param uploadMsg  上传信息
     * @param acceptType 上传类型
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    }

    /**
     * @param uploadMsg     上传信息
     * @param acceptType    上传类型
     * @param capture       上传捕获
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    /**
     * @param webView            网络
     * @param filePathCallback   文件路径
     * @param fileChooserParams  文件选择参数
     * @return true
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this client has taken the callback and will answer
        // it; subclasses do that.
        return true;
    }

    /**
     * @param resultCode     结果码
     * @param intent         意图
     */
    public void onActivityResult(int resultCode, Intent intent) {
    }
}
