/*
 * Lists department notices, showing each notice's text and its formatted add time. setNotices
 * keeps the caller's list and refreshes, and getView reuses rows by keeping a holder of their two
 * text views in the row tag.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.DepartInfo;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private Context context;
    private List<DepartInfo.DepNotice> notices;

    public NoticeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list as is and redraws; passing null empties the list view.
     */
    public void setNotices(List<DepartInfo.DepNotice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows while no notices are held.
        return notices == null ? 0 : notices.size();
    }

    @Override
    public DepartInfo.DepNotice getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;

        // New rows are inflated without a parent and their views cached; recycled rows get the
        // cached holder back from the tag.
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_placard_list, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_placard);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        DepartInfo.DepNotice notice = getItem(position);
        holder.titleView.setText(notice.getNotice());
        // Shows the time string supplied with each notice rather than formatting a timestamp here.
        holder.timeView.setText(notice.getAdd_time_str());

        return convertView;
    }

    /**
     * Caches the title and time views of one row.
     */
    class NoticeViewHolder {
        private TextView titleView;
        private TextView timeView;
    }
}
