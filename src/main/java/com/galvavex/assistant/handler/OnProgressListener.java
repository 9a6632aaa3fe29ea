/*
 * Callback that receives an integer progress value.
 */
package com.galvavex.assistant.handler;

public interface OnProgressListener {
    void onProgress(int pro);
}
