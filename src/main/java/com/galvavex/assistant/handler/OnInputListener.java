/*
 * Callback that reports either a selected position or entered text.
 */
package com.galvavex.assistant.handler;

public interface OnInputListener {
    void onSelect(int position);
    void onInput(String text);
}
