/*
 * Single no-argument callback signalling that something was dismissed.
 */
package com.galvavex.assistant.handler;

public interface OnDismissListener {
    void onDismiss();
}
