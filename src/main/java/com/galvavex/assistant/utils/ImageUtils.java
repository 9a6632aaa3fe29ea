/*
 * Image helpers that read pixel dimensions without decoding, map a gallery Uri to a file path, and
 * launch the system crop screen for a square result.
 */
package com.galvavex.assistant.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片的尺寸、路径与裁剪
 */
public class ImageUtils {

    /** 本地图片的 {宽, 高}，不是图片时为 {0, 0} */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves both sizes at -1, which is clamped to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** 相册返回的 Uri 对应的文件路径 */
    public static String getImagePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris and bare paths already hold the path; only other schemes need a MediaStore
        // lookup.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        // Falls back to the Uri's own path when the provider returns no cursor or no row.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return uri.getPath();
        } finally {
            // The cursor is closed on every path, including the early returns above.
            cursor.close();
        }
    }

    /** 打开系统裁剪，把 source 裁成 outputX×outputY 写入 output，结果回到 onActivityResult(requestCode) */
    public static void cropImage(Activity activity, Uri source, Uri output, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio is fixed at 1:1 whatever outputX and outputY are.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // return-data false makes the crop app write to output instead of returning the bitmap
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // These grants let the crop app read source and write output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
