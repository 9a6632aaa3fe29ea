/*
 * Callback for updating an item with a marked time, or removing it.
 */
package com.galvavex.assistant.handler;

public interface OnItemChangeListener {
    void onItemUpdate(int caseItemPosition, long markedTime);
    void onItemRemove(int casePosition);
}
