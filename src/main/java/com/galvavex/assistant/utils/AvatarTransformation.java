/*
 * Rounded-corner avatar transformation using the parent's default 5dp radius.
 */
package com.galvavex.assistant.utils;

import android.content.Context;

/**
 * 患者头像的 Glide 变换：与聊天中患者头像一样为圆角
 */
public class AvatarTransformation extends RoundedCornersTransformation {

    public AvatarTransformation(Context context) {
        super(context);
    }
}
