/*
 * Callback for short and long clicks, passing the view and its position.
 */
package com.galvavex.assistant.handler;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View item, int position);
    void onItemLongClick(View item, int position);
}
