/*
 * Returns a file's length in bytes; directories and missing paths give 0.
 */
package com.galvavex.assistant.utils;

import java.io.File;

/**
 * 文件大小
 */
public class FileUtils2 {

    /** 字节数，文件不存在时为 0 */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
