/*
 * Rebuilds its children from an Adapter each time the adapter reports a change, and wires each
 * tag's click to the position callback. FlowLayout then wraps the tags into at most maxRows rows.
 * After every layout, the overflow flag that FlowLayout set while measuring is posted to the
 * overflow listener, but only when it differs from the last value reported. No tags show until
 * setAdapter is given an adapter; the listeners can be set before or after that.
 */
package com.galvavex.assistant.view.CloudTag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.galvavex.assistant.view.FlowLayout;

/**
 * Shows an adapter's views as tags that wrap into rows, at most maxLines rows; tags past the last
 * row are hidden and the overflow listener is told whether any are. The tags are rebuilt whenever
 * the adapter's data changes.
 */
public class TagCloudLayout extends FlowLayout {
    private Adapter adapter;
    private OnTagClickListener itemClickListener;
    private OnOverflowListener overflowListener;
    /**
     * The last overflow value sent to the listener. Null means nothing has been sent yet, so the
     * first layout always reports.
     */
    private Boolean reportedOverflow;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTags();
        }

        @Override
        public void onInvalidated() {
            rebuildTags();
        }
    };

    public TagCloudLayout(Context context) {
        super(context);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagCloudLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    public interface OnOverflowListener {
        void onOverflowChanged(boolean overflow);
    }

    public void setItemClickListener(OnTagClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Rebuilds so the new listener is attached to every existing tag; null leaves the tags
        // without click handlers.
        if (adapter != null) {
            rebuildTags();
        }
    }

    public void setListener(OnOverflowListener overflowListener) {
        this.overflowListener = overflowListener;
        // Forgets the last report, so the new listener hears the current state at the next layout
        // even if it has not changed.
        reportedOverflow = null;
    }

    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, Integer.MAX_VALUE);
    }

    public void setAdapter(Adapter adapter, int maxLines) {
        // Detaches from the previous adapter so its later changes no longer rebuild this layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        this.maxRows = maxLines;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildTags();
    }

    private void rebuildTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView means every rebuild gets fresh views from the adapter; the old
            // ones were removed above.
            View tag = adapter.getView(i, null, this);
            if (itemClickListener != null) {
                final int position = i;
                tag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read at click time, not when the handler was made.
                        if (itemClickListener != null) {
                            itemClickListener.onTagClick(position);
                        }
                    }
                });
            }
            addView(tag);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so that overflow holds the result of the measure pass just done.
        notifyOverflow();
    }

    /**
     * Posted, as the listener may change other views' visibility while this layout pass runs.
     */
    private void notifyOverflow() {
        if (overflowListener == null || (reportedOverflow != null && reportedOverflow == overflow)) {
            return;
        }
        reportedOverflow = overflow;
        final boolean value = overflow;
        post(new Runnable() {
            @Override
            public void run() {
                if (overflowListener != null) {
                    overflowListener.onOverflowChanged(value);
                }
            }
        });
    }
}
