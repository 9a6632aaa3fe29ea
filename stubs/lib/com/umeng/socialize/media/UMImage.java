package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's image attachment; the stand-in share sends nothing.
 */
public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
