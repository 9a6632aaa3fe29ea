/*
 * Shows a list of text rows built at show time, one per name, and passes taps on to a caller's
 * listener. The layout is set in onCreate, which super.show triggers on the first show, so show
 * can fill the item container right after it. Every tap, on a row or on the root view, dismisses
 * the dialog first; a row tap then reaches the listener with the tapped TextView, whose tag holds
 * its index.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.assistant.R;

public class ContextMenuDialog extends Dialog implements View.OnClickListener {

    Context context;
    View.OnClickListener itemClickListener;
    /**
     * Assigned at construction and never replaced here, so onClick dismisses the dialog on each
     * click.
     */
    DismissListener dismissCallback = new DismissListener() {

        @Override
        public void onDismiss() {
            dismiss();
        }
    };
    String[] itemNames;

    public ContextMenuDialog(Context context, String[] itemNames, View.OnClickListener listener) {
        super(context, R.style.customerDialog);
        this.context = context;
        this.itemClickListener = listener;
        this.itemNames = itemNames;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.context_menu_dialog);
    }

    @Override
    public void show() {
        super.show();
        // With a null or empty array no rows are built and the root view gets no click handler.
        if (itemNames != null && itemNames.length > 0) {
            showItems(itemNames, itemClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        // A tap on common_root, outside the rows, only closes the dialog.
        switch (v.getId()) {
            case R.id.common_root:
                break;
            default:
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * 填充item
     * 
     * @param itemNames item文字
     * @param listener item监听器
     */
    public void showItems(final String[] itemNames, View.OnClickListener listener) {
        this.itemClickListener = listener;
        final LinearLayout parent = (LinearLayout) findViewById(R.id.dialog_item_layout);
        // Clearing first keeps repeated show calls from stacking duplicate rows.
        parent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (itemNames != null) {
            for (int i = 0; i < itemNames.length; i++) {
                View view = inflater.inflate(R.layout.common_popu_view_item, null);
                TextView tv = (TextView) view.findViewById(R.id.popu_view_item);
                tv.setText(itemNames[i]);
                // The tag is the boxed row index, for example 0 for the first name, so one
                // listener can tell the rows apart.
                tv.setTag(i);
                tv.setOnClickListener(this);
                parent.addView(view);
            }
        }
        findViewById(R.id.common_root).setOnClickListener(this);
    }

    public interface DismissListener {
        void onDismiss();
    }

}
