/*
 * Feeds a ListView with search-history strings, newest first, and lets each row delete its own
 * entry. setHistory keeps the caller's list and reverses it in place, so the caller sees both the
 * new order and any later deletions.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;

import java.util.Collections;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private List<String> history;

    private Context context;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * For example, a list of a, b, c is shown as c, b, a; a null or empty list skips the reversal.
     */
    public void setHistory(List<String> history) {
        this.history = history;
        if (this.history != null && history.size() > 0) {
            Collections.reverse(this.history);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return history == null ? 0 : history.size();
    }

    public String getItemAt(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HistoryViewHolder holder = null;
        // Rows are recycled: a new view stores its holder as its tag and a reused view gets the
        // holder back, so the child lookups happen once per view.
        if (view == null) {
            holder = new HistoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_history_list, null);
            holder.labelView = (TextView) view.findViewById(R.id.tv_label);
            holder.deleteView = (ImageView) view.findViewById(R.id.iv_del);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }
        holder.labelView.setText(getItemAt(position));

        // The listener is reset on every bind because a reused view may now show another position;
        // the removal changes the shared list.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                history.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    class HistoryViewHolder {
        private TextView labelView;
        private ImageView deleteView;
    }
}
