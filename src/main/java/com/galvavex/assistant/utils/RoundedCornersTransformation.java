/*
 * Glide transformation that paints the source bitmap with rounded corners at its own size,
 * ignoring the requested output size.
 */
package com.galvavex.assistant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 变换：圆角，半径以 dp 计（默认 5dp）
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final int DEFAULT_RADIUS_DP = 5;

    /**
     * radiusDp is kept for the cache id, and radius holds the pixel value.
     */
    private final int radiusDp;
    private final float radius;

    public RoundedCornersTransformation(Context context) {
        this(context, DEFAULT_RADIUS_DP);
    }

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context);
        this.radiusDp = radiusDp;
        // The radius is converted once at construction: 5dp on a density-2 screen gives 10px.
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source at the origin, and the round rectangle covers the whole
        // bitmap, so only the corners are cut away.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Including the radius stops Glide from reusing a cached result made with a different
        // radius.
        return "com.galvavex.assistant.utils.RoundedCornersTransformation(" + radiusDp + ")";
    }
}
