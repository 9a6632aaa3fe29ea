/*
 * Two-choice callback with one method each for confirm and cancel.
 */
package com.galvavex.assistant.handler;

public interface OnConfirmListener {
    void onConfirm();
    void onCancel();
}
