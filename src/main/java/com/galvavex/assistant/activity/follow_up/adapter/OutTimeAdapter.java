/*
 * Lists department staff out-time entries, showing each entry's nickname, title and out-time text.
 * setItems keeps the caller's list and refreshes, and getView fills a cached holder for each row,
 * showing a fixed fallback text when an entry has no out time.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.DepartInfo;

import java.util.List;

public class OutTimeAdapter extends BaseAdapter {

    private Context context;
    private List<DepartInfo.OutTime> items;

    public OutTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list directly and redraws; null gives zero rows.
     */
    public void setItems(List<DepartInfo.OutTime> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until a non-null list is set.
        return items == null ? 0 : items.size();
    }

    @Override
    public DepartInfo.OutTime getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OutTimeViewHolder holder;

        // Fresh rows are inflated with a null parent and their three text views cached; reused
        // rows take the holder from the tag.
        if (convertView == null) {
            holder = new OutTimeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .item_outtime_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (OutTimeViewHolder) convertView.getTag();
        }

        DepartInfo.OutTime outTime = getItem(position);
        holder.nameView.setText(outTime.getNickname());
        // The position text is written only when the entry's title is non-empty.
        if (!TextUtils.isEmpty(outTime.getTitle())) {
            holder.positionView.setText(outTime.getTitle());
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fallback
        // text instead of a blank.
        if (TextUtils.isEmpty(outTime.getOut_time())) {
            holder.descView.setText("无");
        } else {
            holder.descView.setText(outTime.getOut_time());
        }

        return convertView;
    }

    /**
     * Caches the name, position and out-time views of one row.
     */
    class OutTimeViewHolder {
        private TextView nameView;
        private TextView positionView;
        private TextView descView;
    }
}
