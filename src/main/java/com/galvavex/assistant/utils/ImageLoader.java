/*
 * Loads a path into an ImageView through Glide, showing the same drawable while loading and when
 * loading fails.
 */
package com.galvavex.assistant.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用 Glide 加载图片，加载中和失败时显示占位图
 */
public class ImageLoader {

    public static void loadImagePlaceholder(Context context, String path, ImageView imageView, int placeholderResId) {
        Glide.with(context).load(path).placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }
}
