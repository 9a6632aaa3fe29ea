/*
 * Prepares files for upload. It resolves a Uri to a File by its path, extracts file names, and
 * shrinks oversized images into JPEG copies in the cache directory. Whenever decoding or writing
 * fails, it falls back to the original file.
 */
package com.galvavex.assistant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galvavex.assistant.GalvaVexApp;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前的文件处理
 */
public class FileHelper {

    /** 图片长边超过此值时压缩 */
    private static final int MAX_IMAGE_SIDE = 1280;

    public static File getFile(Uri uri) {
        return new File(uri.getPath());
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 大图缩小后以 JPEG 存入缓存目录并返回该文件；小图和非图片文件（如语音）原样返回
     */
    public static File compressLargeImage(Uri uri) {
        File file = getFile(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A bounds-only decode reads the size without loading pixels; for a non-image, outWidth
        // and outHeight stay -1, so the file passes the check below unchanged.
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= MAX_IMAGE_SIDE) {
            return file;
        }
        int sampleSize = 1;
        // Picks the largest power of two that keeps the long side at least 1280: 5000 gives 2 and
        // decodes to 2500, while 2559 gives 1, so that image is only re-encoded.
        while (side / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        File out = new File(GalvaVexApp.getInstance().getCacheDir(), "compress_" + file.getName());
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } finally {
                stream.close();
            }
            return out;
        } catch (Exception e) {
            LogUtils.logError("FileHelper", "压缩图片失败: " + e.getMessage());
            return file;
        } finally {
            bitmap.recycle();
        }
    }
}
