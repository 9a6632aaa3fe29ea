/*
 * App-wide constants: a fixed debug flag and an APK folder path under external storage.
 */
package com.galvavex.assistant.data;

import android.os.Environment;

public class Keys {
    public static final boolean DEBUG = false;
    /**
     * Built once when the class loads by appending a folder ending in a slash to the storage root,
     * so file names can be concatenated directly.
     */
    public static final String APK_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/assistant/apk/";
}
