/*
 * Callback with no arguments, fired when something has finished.
 */
package com.galvavex.assistant.handler;

public interface OnCompleteListener {
    void onComplete();
}
